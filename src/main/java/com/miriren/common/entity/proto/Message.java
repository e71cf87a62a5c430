package com.miriren.common.entity.proto;

import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistry;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.Internal;
import com.google.protobuf.ProtocolMessageEnum;

public final class Message {
  private Message() {}

  public static void registerAllExtensions(
      ExtensionRegistryLite registry) {
  }

  public static void registerAllExtensions(
      ExtensionRegistry registry) {
    registerAllExtensions(
        (ExtensionRegistryLite) registry);
  }

  /**
   * Protobuf enum {@code proto.MessageIds}
   */
  public enum MessageIds
      implements ProtocolMessageEnum {
    /**
     * <code>MSG_DEFINE_NONE = 0;</code>
     */
    MSG_DEFINE_NONE(0),
    /**
     * <code>MSG_DEFINE_RESULT = 102;</code>
     */
    MSG_DEFINE_RESULT(102),
    /**
     * <code>MSG_TRANS_MESSAGE = 1101;</code>
     */
    MSG_TRANS_MESSAGE(1101),
    /**
     * <code>MSG_CHAT_REQUEST = 2001;</code>
     */
    MSG_CHAT_REQUEST(2001),
    /**
     * <code>MSG_CHAT_RESPONSE = 2002;</code>
     */
    MSG_CHAT_RESPONSE(2002),
    /**
     * <code>MSG_CHAT_SYNCGATE = 2003;</code>
     */
    MSG_CHAT_SYNCGATE(2003),
    /**
     * <code>MSG_CHANNEL_CREATNOTIFY = 2004;</code>
     */
    MSG_CHANNEL_CREATNOTIFY(2004),
    /**
     * <code>MSG_CHANNEL_CLOSENOTIFY = 2005;</code>
     */
    MSG_CHANNEL_CLOSENOTIFY(2005),
    /**
     * <code>MSG_CHANNEL_JOINREQUEST = 2006;</code>
     */
    MSG_CHANNEL_JOINREQUEST(2006),
    /**
     * <code>MSG_CHANNEL_JOINRESPONSE = 2007;</code>
     */
    MSG_CHANNEL_JOINRESPONSE(2007),
    /**
     * <code>MSG_CHANNEL_SYNCUCTRLREQ = 2010;</code>
     */
    MSG_CHANNEL_SYNCUCTRLREQ(2010),
    /**
     * <code>MSG_CHANNEL_SYNCUCTRLRSP = 2011;</code>
     */
    MSG_CHANNEL_SYNCUCTRLRSP(2011),
    /**
     * <code>MSG_CHANNEL_SYNCCCTRLREQ = 2012;</code>
     */
    MSG_CHANNEL_SYNCCCTRLREQ(2012),
    /**
     * <code>MSG_CHANNEL_SYNCCCTRLRSP = 2013;</code>
     */
    MSG_CHANNEL_SYNCCCTRLRSP(2013),
    /**
     * <code>MSG_DIALOG_REQUEST = 2014;</code>
     */
    MSG_DIALOG_REQUEST(2014),
    /**
     * <code>MSG_DIALOG_RESPONSE = 2015;</code>
     */
    MSG_DIALOG_RESPONSE(2015),
    /**
     * <code>MSG_DIALOG_RELAYREQUEST = 2016;</code>
     */
    MSG_DIALOG_RELAYREQUEST(2016),
    /**
     * <code>MSG_DIALOG_RELAYRESPONSE = 2017;</code>
     */
    MSG_DIALOG_RELAYRESPONSE(2017),
    /**
     * <code>MSG_CHANNEL_CLOSEREQUEST = 2018;</code>
     */
    MSG_CHANNEL_CLOSEREQUEST(2018),
    /**
     * <code>MSG_CHANNEL_CLOSERESPONSE = 2019;</code>
     */
    MSG_CHANNEL_CLOSERESPONSE(2019),
    /**
     * <code>MSG_CHANNEL_USERNOTIFY = 2020;</code>
     */
    MSG_CHANNEL_USERNOTIFY(2020),
    /**
     * <code>MSG_CHANNEL_STALKREQUEST = 2021;</code>
     */
    MSG_CHANNEL_STALKREQUEST(2021),
    /**
     * <code>MSG_CHANNEL_STALKRESPONSE = 2022;</code>
     */
    MSG_CHANNEL_STALKRESPONSE(2022),
    /**
     * <code>MSG_CHANNEL_INVITEREQUEST = 2024;</code>
     */
    MSG_CHANNEL_INVITEREQUEST(2024),
    /**
     * <code>MSG_CHANNEL_INVITERESPONSE = 2025;</code>
     */
    MSG_CHANNEL_INVITERESPONSE(2025),
    /**
     * <code>MSG_CHANNEL_REPULSEREQUEST = 2026;</code>
     */
    MSG_CHANNEL_REPULSEREQUEST(2026),
    /**
     * <code>MSG_CHANNEL_REPULSERESPONSE = 2027;</code>
     */
    MSG_CHANNEL_REPULSERESPONSE(2027),
    /**
     * <code>MSG_CHANNEL_CHANNELCHANGENOTIFY = 2028;</code>
     */
    MSG_CHANNEL_CHANNELCHANGENOTIFY(2028),
    /**
     * <code>MSG_CHANNEL_CHANNELINFOREQ = 2029;</code>
     */
    MSG_CHANNEL_CHANNELINFOREQ(2029),
    /**
     * <code>MSG_CHANNEL_CHANNELINFORSP = 2030;</code>
     */
    MSG_CHANNEL_CHANNELINFORSP(2030),
    /**
     * <code>MSG_CHANNEL_CHANNELMSGSENDREQ = 5003;</code>
     */
    MSG_CHANNEL_CHANNELMSGSENDREQ(5003),
    /**
     * <code>MSG_CHANNEL_CHANNELMSGSENDRSP = 2032;</code>
     */
    MSG_CHANNEL_CHANNELMSGSENDRSP(2032),
    /**
     * <code>MSG_CHANNEL_CHANNELMSGRELAYNTY = 5004;</code>
     */
    MSG_CHANNEL_CHANNELMSGRELAYNTY(5004),
    /**
     * <code>MSG_GATE_TRANSREQUEST = 2101;</code>
     */
    MSG_GATE_TRANSREQUEST(2101),
    /**
     * <code>MSG_GATE_SETAIMSRV = 2102;</code>
     */
    MSG_GATE_SETAIMSRV(2102),
    /**
     * <code>MSG_GATE_TICKREQ = 2103;</code>
     */
    MSG_GATE_TICKREQ(2103),
    /**
     * <code>MSG_GATE_TICKRSP = 2104;</code>
     */
    MSG_GATE_TICKRSP(2104),
    /**
     * <code>MSG_GATE_C2CBUFFERREQ = 2105;</code>
     */
    MSG_GATE_C2CBUFFERREQ(2105),
    /**
     * <code>MSG_GATE_C2CBUFFERNOTIFY = 2106;</code>
     */
    MSG_GATE_C2CBUFFERNOTIFY(2106),
    /**
     * <code>MSG_GATE_C2CBUFFERSDREQ = 2107;</code>
     */
    MSG_GATE_C2CBUFFERSDREQ(2107),
    /**
     * <code>MSG_GATE_SETAIMRSP = 2108;</code>
     */
    MSG_GATE_SETAIMRSP(2108),
    /**
     * <code>MSG_GATE_OFFGATEREQ = 2109;</code>
     */
    MSG_GATE_OFFGATEREQ(2109),
    /**
     * <code>MSG_GATE_C2CBUFFERRSP = 2110;</code>
     */
    MSG_GATE_C2CBUFFERRSP(2110),
    /**
     * <code>MSG_GATE_C2CBUFFERRECIPT = 2111;</code>
     */
    MSG_GATE_C2CBUFFERRECIPT(2111),
    /**
     * <code>MSG_USER_STATEREQ = 2201;</code>
     */
    MSG_USER_STATEREQ(2201),
    /**
     * <code>MSG_USER_STATERSP = 2202;</code>
     */
    MSG_USER_STATERSP(2202),
    /**
     * <code>MSG_TICK_REQUEST = 2203;</code>
     */
    MSG_TICK_REQUEST(2203),
    /**
     * <code>MSG_TICK_RESPONSE = 2204;</code>
     */
    MSG_TICK_RESPONSE(2204),
    /**
     * <code>MSG_USER_ONLINEREQ = 2205;</code>
     */
    MSG_USER_ONLINEREQ(2205),
    /**
     * <code>MSG_USER_RELOADREQ = 2206;</code>
     */
    MSG_USER_RELOADREQ(2206),
    /**
     * <code>MSG_USER_OFFLINEREQ = 2207;</code>
     */
    MSG_USER_OFFLINEREQ(2207),
    /**
     * <code>MSG_USER_GETUSERTALKINGCHANNELREQ = 2208;</code>
     */
    MSG_USER_GETUSERTALKINGCHANNELREQ(2208),
    /**
     * <code>MSG_USER_GETUSERTALKINGCHANNELRSP = 2209;</code>
     */
    MSG_USER_GETUSERTALKINGCHANNELRSP(2209),
    /**
     * <code>MSG_USER_USERLASTSTATUSNOTIFY = 2210;</code>
     */
    MSG_USER_USERLASTSTATUSNOTIFY(2210),
    /**
     * <code>MSG_USER_ONLINERSP = 2211;</code>
     */
    MSG_USER_ONLINERSP(2211),
    /**
     * <code>MSG_CONFIG_REQ = 2301;</code>
     */
    MSG_CONFIG_REQ(2301),
    /**
     * <code>MSG_CONFIG_RSP = 2302;</code>
     */
    MSG_CONFIG_RSP(2302),
    /**
     * <code>MSG_CSYNC_NOTIFY = 2401;</code>
     */
    MSG_CSYNC_NOTIFY(2401),
    /**
     * <code>MSG_CSYNC_SYNCMARKNOTIFY = 2402;</code>
     */
    MSG_CSYNC_SYNCMARKNOTIFY(2402),
    /**
     * <code>MSG_CSYNC_FREEZENOTIFY = 2403;</code>
     */
    MSG_CSYNC_FREEZENOTIFY(2403),
    /**
     * <code>MSG_CSYNC_DRAWDATANOTIFY = 2404;</code>
     */
    MSG_CSYNC_DRAWDATANOTIFY(2404),
    /**
     * <code>MSG_CSYNC_CAMERAZOOMNOTIFY = 2405;</code>
     */
    MSG_CSYNC_CAMERAZOOMNOTIFY(2405),
    /**
     * <code>MSG_CSYNC_CAMERAFOCUSNOTIFY = 2406;</code>
     */
    MSG_CSYNC_CAMERAFOCUSNOTIFY(2406),
    /**
     * <code>MSG_CSYNC_DRAWREVOKENOTIFY = 2407;</code>
     */
    MSG_CSYNC_DRAWREVOKENOTIFY(2407),
    /**
     * <code>MSG_CSYNC_DRAWCLEARNOTIFY = 2408;</code>
     */
    MSG_CSYNC_DRAWCLEARNOTIFY(2408),
    /**
     * <code>MSG_CSYNC_WHITEBOARDIMAGENOTIFY = 2409;</code>
     */
    MSG_CSYNC_WHITEBOARDIMAGENOTIFY(2409),
    /**
     * <code>MSG_CSYNC_DRAWDATAWEBNOTIFY = 2410;</code>
     */
    MSG_CSYNC_DRAWDATAWEBNOTIFY(2410),
    /**
     * <code>MSG_CSYNC_WEBDATA = 2411;</code>
     */
    MSG_CSYNC_WEBDATA(2411),
    /**
     * <code>MSG_CSYNC_REMOTECONTROL = 2412;</code>
     */
    MSG_CSYNC_REMOTECONTROL(2412),
    /**
     * <code>MSG_CSYNC_TRACKDATANOFITY = 2413;</code>
     */
    MSG_CSYNC_TRACKDATANOFITY(2413),
    /**
     * <code>MSG_CHANNELMARKDATA_FREEZEDATA = 2414;</code>
     */
    MSG_CHANNELMARKDATA_FREEZEDATA(2414),
    /**
     * <code>MSG_CHANNELMARKDATA_MARKDATA = 2415;</code>
     */
    MSG_CHANNELMARKDATA_MARKDATA(2415),
    /**
     * <code>MSG_CSYNC_PORTALDATANOTIFY = 2417;</code>
     */
    MSG_CSYNC_PORTALDATANOTIFY(2417),
    /**
     * <code>MSG_CSYNC_DRAWDATAARRAYNOTIFY = 2418;</code>
     */
    MSG_CSYNC_DRAWDATAARRAYNOTIFY(2418),
    /**
     * <code>MSG_RECORD_CREATEREQUEST = 2501;</code>
     */
    MSG_RECORD_CREATEREQUEST(2501),
    /**
     * <code>MSG_RECORD_CREATERESPONSE = 2502;</code>
     */
    MSG_RECORD_CREATERESPONSE(2502),
    /**
     * <code>MSG_RECORD_REMOVEREQUEST = 2503;</code>
     */
    MSG_RECORD_REMOVEREQUEST(2503),
    /**
     * <code>MSG_RECORD_REMOVERESPONSE = 2504;</code>
     */
    MSG_RECORD_REMOVERESPONSE(2504),
    /**
     * <code>MSG_RECORD_QUERYREQUEST = 2505;</code>
     */
    MSG_RECORD_QUERYREQUEST(2505),
    /**
     * <code>MSG_RECORD_QUERYRESPONSE = 2506;</code>
     */
    MSG_RECORD_QUERYRESPONSE(2506),
    /**
     * <code>MSG_GRECORD_URLREQUEST = 2507;</code>
     */
    MSG_GRECORD_URLREQUEST(2507),
    /**
     * <code>MSG_GRECORD_URLRESPONSE = 2508;</code>
     */
    MSG_GRECORD_URLRESPONSE(2508),
    /**
     * <code>MSG_GRECORD_EVENTREQUEST = 2509;</code>
     */
    MSG_GRECORD_EVENTREQUEST(2509),
    /**
     * <code>MSG_GRECORD_EVENTRESPONSE = 2510;</code>
     */
    MSG_GRECORD_EVENTRESPONSE(2510),
    /**
     * <code>MSG_CALLLOG_REQUEST = 2511;</code>
     */
    MSG_CALLLOG_REQUEST(2511),
    /**
     * <code>MSG_CALLLOG_RESPONSE = 2512;</code>
     */
    MSG_CALLLOG_RESPONSE(2512),
    /**
     * <code>MSG_PUSH_TOKENREPORT = 2601;</code>
     */
    MSG_PUSH_TOKENREPORT(2601),
    /**
     * <code>MSG_PUSH_PUSHREQUEST = 2602;</code>
     */
    MSG_PUSH_PUSHREQUEST(2602),
    /**
     * <code>MSG_PUSH_TOKENREPEAL = 2603;</code>
     */
    MSG_PUSH_TOKENREPEAL(2603),
    /**
     * <code>MSG_PUSH_DEVICEREPEAL = 2604;</code>
     */
    MSG_PUSH_DEVICEREPEAL(2604),
    /**
     * <code>MSG_PUSH_CLIENTLOGNTY = 2605;</code>
     */
    MSG_PUSH_CLIENTLOGNTY(2605),
    /**
     * <code>MSG_PUSH_STARTLIVINGPUSHNOTIFY = 2606;</code>
     */
    MSG_PUSH_STARTLIVINGPUSHNOTIFY(2606),
    /**
     * <code>MSG_FOUNDATION_TEXT = 2701;</code>
     */
    MSG_FOUNDATION_TEXT(2701),
    /**
     * <code>MSG_FOUNDATION_IMAGE = 2702;</code>
     */
    MSG_FOUNDATION_IMAGE(2702),
    /**
     * <code>MSG_DEFINE_ERROR = 3001;</code>
     */
    MSG_DEFINE_ERROR(3001),
    /**
     * <code>MSG_IM_KEEPLIVEREQ = 4001;</code>
     */
    MSG_IM_KEEPLIVEREQ(4001),
    /**
     * <code>MSG_IM_KEEPLIVERSP = 4002;</code>
     */
    MSG_IM_KEEPLIVERSP(4002),
    /**
     * <code>MSG_IM_ACCESSIMREQ = 4003;</code>
     */
    MSG_IM_ACCESSIMREQ(4003),
    /**
     * <code>MSG_IM_ACCESSIMRSP = 4004;</code>
     */
    MSG_IM_ACCESSIMRSP(4004),
    /**
     * <code>MSG_IM_EXITIMNTY = 4005;</code>
     */
    MSG_IM_EXITIMNTY(4005),
    /**
     * <code>MSG_IM_GROUPCHECKINREQ = 4006;</code>
     */
    MSG_IM_GROUPCHECKINREQ(4006),
    /**
     * <code>MSG_IM_GROUPCHECKINRSP = 4007;</code>
     */
    MSG_IM_GROUPCHECKINRSP(4007),
    /**
     * <code>MSG_IM_GROUPRECENTOFFLINEMSGSNTY = 4008;</code>
     */
    MSG_IM_GROUPRECENTOFFLINEMSGSNTY(4008),
    /**
     * <code>MSG_IM_GROUPMSGSENDREQ = 4009;</code>
     */
    MSG_IM_GROUPMSGSENDREQ(4009),
    /**
     * <code>MSG_IM_GROUPMSGSENDRSP = 4010;</code>
     */
    MSG_IM_GROUPMSGSENDRSP(4010),
    /**
     * <code>MSG_IM_GROUPMSGRELAYNTY = 4011;</code>
     */
    MSG_IM_GROUPMSGRELAYNTY(4011),
    /**
     * <code>MSG_IM_GROUPMSGRELAYRECEIPT = 4012;</code>
     */
    MSG_IM_GROUPMSGRELAYRECEIPT(4012),
    /**
     * <code>MSG_IM_GROUPMSGRECEIPTACK = 4013;</code>
     */
    MSG_IM_GROUPMSGRECEIPTACK(4013),
    /**
     * <code>MSG_IM_GROUPSTATUSCHANGENTY = 4014;</code>
     */
    MSG_IM_GROUPSTATUSCHANGENTY(4014),
    /**
     * <code>MSG_IM_USERSESSIONCTRLNTY = 4015;</code>
     */
    MSG_IM_USERSESSIONCTRLNTY(4015),
    /**
     * <code>MSG_IM_USERSTATUSCHANGENTY = 4016;</code>
     */
    MSG_IM_USERSTATUSCHANGENTY(4016),
    /**
     * <code>MSG_IM_GETUSERSTATUSREQ = 4017;</code>
     */
    MSG_IM_GETUSERSTATUSREQ(4017),
    /**
     * <code>MSG_IM_GETUSERSTATUSRSP = 4018;</code>
     */
    MSG_IM_GETUSERSTATUSRSP(4018),
    /**
     * <code>MSG_IM_SYNCGROUPMSGTODBNTY = 4019;</code>
     */
    MSG_IM_SYNCGROUPMSGTODBNTY(4019),
    /**
     * <code>MSG_IM_SYNCGROUPMSGRECEIPTTODBNTY = 4020;</code>
     */
    MSG_IM_SYNCGROUPMSGRECEIPTTODBNTY(4020),
    /**
     * <code>MSG_IM_GETGROUPMSGSFROMDBREQ = 4021;</code>
     */
    MSG_IM_GETGROUPMSGSFROMDBREQ(4021),
    /**
     * <code>MSG_IM_GETGROUPMSGSFROMDBRSP = 4022;</code>
     */
    MSG_IM_GETGROUPMSGSFROMDBRSP(4022),
    /**
     * <code>MSG_IM_LIVESTATUSREPORTREQ = 4023;</code>
     */
    MSG_IM_LIVESTATUSREPORTREQ(4023),
    /**
     * <code>MSG_IM_LIVESTATUSREPORTRSP = 4024;</code>
     */
    MSG_IM_LIVESTATUSREPORTRSP(4024),
    /**
     * <code>MSG_HISRTC_CREATECHANNELEVENTNTY = 5001;</code>
     */
    MSG_HISRTC_CREATECHANNELEVENTNTY(5001),
    /**
     * <code>MSG_HISRTC_DELETECHANNELEVENTNTY = 5002;</code>
     */
    MSG_HISRTC_DELETECHANNELEVENTNTY(5002),
    /**
     * <code>MSG_HISRTC_JOINCHANNELEVENTNTY = 5009;</code>
     */
    MSG_HISRTC_JOINCHANNELEVENTNTY(5009),
    /**
     * <code>MSG_HISRTC_LEAVECHANNELEVENTNTY = 5010;</code>
     */
    MSG_HISRTC_LEAVECHANNELEVENTNTY(5010),
    /**
     * <code>MSG_HISRTC_DEVICECTRLEVENTNTY = 5005;</code>
     */
    MSG_HISRTC_DEVICECTRLEVENTNTY(5005),
    /**
     * <code>MSG_HISRTC_WHITEBOARDEVENTNTY = 5006;</code>
     */
    MSG_HISRTC_WHITEBOARDEVENTNTY(5006),
    /**
     * <code>MSG_HISRTC_MARKNOTIFYEVENTNTY = 5007;</code>
     */
    MSG_HISRTC_MARKNOTIFYEVENTNTY(5007),
    /**
     * <code>MSG_HISRTC_GRAFFITIEVENTNTY = 5008;</code>
     */
    MSG_HISRTC_GRAFFITIEVENTNTY(5008),
    UNRECOGNIZED(-1),
    ;

    /**
     * <code>MSG_DEFINE_NONE = 0;</code>
     */
    public static final int MSG_DEFINE_NONE_VALUE = 0;
    /**
     * <code>MSG_DEFINE_RESULT = 102;</code>
     */
    public static final int MSG_DEFINE_RESULT_VALUE = 102;
    /**
     * <code>MSG_TRANS_MESSAGE = 1101;</code>
     */
    public static final int MSG_TRANS_MESSAGE_VALUE = 1101;
    /**
     * <code>MSG_CHAT_REQUEST = 2001;</code>
     */
    public static final int MSG_CHAT_REQUEST_VALUE = 2001;
    /**
     * <code>MSG_CHAT_RESPONSE = 2002;</code>
     */
    public static final int MSG_CHAT_RESPONSE_VALUE = 2002;
    /**
     * <code>MSG_CHAT_SYNCGATE = 2003;</code>
     */
    public static final int MSG_CHAT_SYNCGATE_VALUE = 2003;
    /**
     * <code>MSG_CHANNEL_CREATNOTIFY = 2004;</code>
     */
    public static final int MSG_CHANNEL_CREATNOTIFY_VALUE = 2004;
    /**
     * <code>MSG_CHANNEL_CLOSENOTIFY = 2005;</code>
     */
    public static final int MSG_CHANNEL_CLOSENOTIFY_VALUE = 2005;
    /**
     * <code>MSG_CHANNEL_JOINREQUEST = 2006;</code>
     */
    public static final int MSG_CHANNEL_JOINREQUEST_VALUE = 2006;
    /**
     * <code>MSG_CHANNEL_JOINRESPONSE = 2007;</code>
     */
    public static final int MSG_CHANNEL_JOINRESPONSE_VALUE = 2007;
    /**
     * <code>MSG_CHANNEL_SYNCUCTRLREQ = 2010;</code>
     */
    public static final int MSG_CHANNEL_SYNCUCTRLREQ_VALUE = 2010;
    /**
     * <code>MSG_CHANNEL_SYNCUCTRLRSP = 2011;</code>
     */
    public static final int MSG_CHANNEL_SYNCUCTRLRSP_VALUE = 2011;
    /**
     * <code>MSG_CHANNEL_SYNCCCTRLREQ = 2012;</code>
     */
    public static final int MSG_CHANNEL_SYNCCCTRLREQ_VALUE = 2012;
    /**
     * <code>MSG_CHANNEL_SYNCCCTRLRSP = 2013;</code>
     */
    public static final int MSG_CHANNEL_SYNCCCTRLRSP_VALUE = 2013;
    /**
     * <code>MSG_DIALOG_REQUEST = 2014;</code>
     */
    public static final int MSG_DIALOG_REQUEST_VALUE = 2014;
    /**
     * <code>MSG_DIALOG_RESPONSE = 2015;</code>
     */
    public static final int MSG_DIALOG_RESPONSE_VALUE = 2015;
    /**
     * <code>MSG_DIALOG_RELAYREQUEST = 2016;</code>
     */
    public static final int MSG_DIALOG_RELAYREQUEST_VALUE = 2016;
    /**
     * <code>MSG_DIALOG_RELAYRESPONSE = 2017;</code>
     */
    public static final int MSG_DIALOG_RELAYRESPONSE_VALUE = 2017;
    /**
     * <code>MSG_CHANNEL_CLOSEREQUEST = 2018;</code>
     */
    public static final int MSG_CHANNEL_CLOSEREQUEST_VALUE = 2018;
    /**
     * <code>MSG_CHANNEL_CLOSERESPONSE = 2019;</code>
     */
    public static final int MSG_CHANNEL_CLOSERESPONSE_VALUE = 2019;
    /**
     * <code>MSG_CHANNEL_USERNOTIFY = 2020;</code>
     */
    public static final int MSG_CHANNEL_USERNOTIFY_VALUE = 2020;
    /**
     * <code>MSG_CHANNEL_STALKREQUEST = 2021;</code>
     */
    public static final int MSG_CHANNEL_STALKREQUEST_VALUE = 2021;
    /**
     * <code>MSG_CHANNEL_STALKRESPONSE = 2022;</code>
     */
    public static final int MSG_CHANNEL_STALKRESPONSE_VALUE = 2022;
    /**
     * <code>MSG_CHANNEL_INVITEREQUEST = 2024;</code>
     */
    public static final int MSG_CHANNEL_INVITEREQUEST_VALUE = 2024;
    /**
     * <code>MSG_CHANNEL_INVITERESPONSE = 2025;</code>
     */
    public static final int MSG_CHANNEL_INVITERESPONSE_VALUE = 2025;
    /**
     * <code>MSG_CHANNEL_REPULSEREQUEST = 2026;</code>
     */
    public static final int MSG_CHANNEL_REPULSEREQUEST_VALUE = 2026;
    /**
     * <code>MSG_CHANNEL_REPULSERESPONSE = 2027;</code>
     */
    public static final int MSG_CHANNEL_REPULSERESPONSE_VALUE = 2027;
    /**
     * <code>MSG_CHANNEL_CHANNELCHANGENOTIFY = 2028;</code>
     */
    public static final int MSG_CHANNEL_CHANNELCHANGENOTIFY_VALUE = 2028;
    /**
     * <code>MSG_CHANNEL_CHANNELINFOREQ = 2029;</code>
     */
    public static final int MSG_CHANNEL_CHANNELINFOREQ_VALUE = 2029;
    /**
     * <code>MSG_CHANNEL_CHANNELINFORSP = 2030;</code>
     */
    public static final int MSG_CHANNEL_CHANNELINFORSP_VALUE = 2030;
    /**
     * <code>MSG_CHANNEL_CHANNELMSGSENDREQ = 5003;</code>
     */
    public static final int MSG_CHANNEL_CHANNELMSGSENDREQ_VALUE = 5003;
    /**
     * <code>MSG_CHANNEL_CHANNELMSGSENDRSP = 2032;</code>
     */
    public static final int MSG_CHANNEL_CHANNELMSGSENDRSP_VALUE = 2032;
    /**
     * <code>MSG_CHANNEL_CHANNELMSGRELAYNTY = 5004;</code>
     */
    public static final int MSG_CHANNEL_CHANNELMSGRELAYNTY_VALUE = 5004;
    /**
     * <code>MSG_GATE_TRANSREQUEST = 2101;</code>
     */
    public static final int MSG_GATE_TRANSREQUEST_VALUE = 2101;
    /**
     * <code>MSG_GATE_SETAIMSRV = 2102;</code>
     */
    public static final int MSG_GATE_SETAIMSRV_VALUE = 2102;
    /**
     * <code>MSG_GATE_TICKREQ = 2103;</code>
     */
    public static final int MSG_GATE_TICKREQ_VALUE = 2103;
    /**
     * <code>MSG_GATE_TICKRSP = 2104;</code>
     */
    public static final int MSG_GATE_TICKRSP_VALUE = 2104;
    /**
     * <code>MSG_GATE_C2CBUFFERREQ = 2105;</code>
     */
    public static final int MSG_GATE_C2CBUFFERREQ_VALUE = 2105;
    /**
     * <code>MSG_GATE_C2CBUFFERNOTIFY = 2106;</code>
     */
    public static final int MSG_GATE_C2CBUFFERNOTIFY_VALUE = 2106;
    /**
     * <code>MSG_GATE_C2CBUFFERSDREQ = 2107;</code>
     */
    public static final int MSG_GATE_C2CBUFFERSDREQ_VALUE = 2107;
    /**
     * <code>MSG_GATE_SETAIMRSP = 2108;</code>
     */
    public static final int MSG_GATE_SETAIMRSP_VALUE = 2108;
    /**
     * <code>MSG_GATE_OFFGATEREQ = 2109;</code>
     */
    public static final int MSG_GATE_OFFGATEREQ_VALUE = 2109;
    /**
     * <code>MSG_GATE_C2CBUFFERRSP = 2110;</code>
     */
    public static final int MSG_GATE_C2CBUFFERRSP_VALUE = 2110;
    /**
     * <code>MSG_GATE_C2CBUFFERRECIPT = 2111;</code>
     */
    public static final int MSG_GATE_C2CBUFFERRECIPT_VALUE = 2111;
    /**
     * <code>MSG_USER_STATEREQ = 2201;</code>
     */
    public static final int MSG_USER_STATEREQ_VALUE = 2201;
    /**
     * <code>MSG_USER_STATERSP = 2202;</code>
     */
    public static final int MSG_USER_STATERSP_VALUE = 2202;
    /**
     * <code>MSG_TICK_REQUEST = 2203;</code>
     */
    public static final int MSG_TICK_REQUEST_VALUE = 2203;
    /**
     * <code>MSG_TICK_RESPONSE = 2204;</code>
     */
    public static final int MSG_TICK_RESPONSE_VALUE = 2204;
    /**
     * <code>MSG_USER_ONLINEREQ = 2205;</code>
     */
    public static final int MSG_USER_ONLINEREQ_VALUE = 2205;
    /**
     * <code>MSG_USER_RELOADREQ = 2206;</code>
     */
    public static final int MSG_USER_RELOADREQ_VALUE = 2206;
    /**
     * <code>MSG_USER_OFFLINEREQ = 2207;</code>
     */
    public static final int MSG_USER_OFFLINEREQ_VALUE = 2207;
    /**
     * <code>MSG_USER_GETUSERTALKINGCHANNELREQ = 2208;</code>
     */
    public static final int MSG_USER_GETUSERTALKINGCHANNELREQ_VALUE = 2208;
    /**
     * <code>MSG_USER_GETUSERTALKINGCHANNELRSP = 2209;</code>
     */
    public static final int MSG_USER_GETUSERTALKINGCHANNELRSP_VALUE = 2209;
    /**
     * <code>MSG_USER_USERLASTSTATUSNOTIFY = 2210;</code>
     */
    public static final int MSG_USER_USERLASTSTATUSNOTIFY_VALUE = 2210;
    /**
     * <code>MSG_USER_ONLINERSP = 2211;</code>
     */
    public static final int MSG_USER_ONLINERSP_VALUE = 2211;
    /**
     * <code>MSG_CONFIG_REQ = 2301;</code>
     */
    public static final int MSG_CONFIG_REQ_VALUE = 2301;
    /**
     * <code>MSG_CONFIG_RSP = 2302;</code>
     */
    public static final int MSG_CONFIG_RSP_VALUE = 2302;
    /**
     * <code>MSG_CSYNC_NOTIFY = 2401;</code>
     */
    public static final int MSG_CSYNC_NOTIFY_VALUE = 2401;
    /**
     * <code>MSG_CSYNC_SYNCMARKNOTIFY = 2402;</code>
     */
    public static final int MSG_CSYNC_SYNCMARKNOTIFY_VALUE = 2402;
    /**
     * <code>MSG_CSYNC_FREEZENOTIFY = 2403;</code>
     */
    public static final int MSG_CSYNC_FREEZENOTIFY_VALUE = 2403;
    /**
     * <code>MSG_CSYNC_DRAWDATANOTIFY = 2404;</code>
     */
    public static final int MSG_CSYNC_DRAWDATANOTIFY_VALUE = 2404;
    /**
     * <code>MSG_CSYNC_CAMERAZOOMNOTIFY = 2405;</code>
     */
    public static final int MSG_CSYNC_CAMERAZOOMNOTIFY_VALUE = 2405;
    /**
     * <code>MSG_CSYNC_CAMERAFOCUSNOTIFY = 2406;</code>
     */
    public static final int MSG_CSYNC_CAMERAFOCUSNOTIFY_VALUE = 2406;
    /**
     * <code>MSG_CSYNC_DRAWREVOKENOTIFY = 2407;</code>
     */
    public static final int MSG_CSYNC_DRAWREVOKENOTIFY_VALUE = 2407;
    /**
     * <code>MSG_CSYNC_DRAWCLEARNOTIFY = 2408;</code>
     */
    public static final int MSG_CSYNC_DRAWCLEARNOTIFY_VALUE = 2408;
    /**
     * <code>MSG_CSYNC_WHITEBOARDIMAGENOTIFY = 2409;</code>
     */
    public static final int MSG_CSYNC_WHITEBOARDIMAGENOTIFY_VALUE = 2409;
    /**
     * <code>MSG_CSYNC_DRAWDATAWEBNOTIFY = 2410;</code>
     */
    public static final int MSG_CSYNC_DRAWDATAWEBNOTIFY_VALUE = 2410;
    /**
     * <code>MSG_CSYNC_WEBDATA = 2411;</code>
     */
    public static final int MSG_CSYNC_WEBDATA_VALUE = 2411;
    /**
     * <code>MSG_CSYNC_REMOTECONTROL = 2412;</code>
     */
    public static final int MSG_CSYNC_REMOTECONTROL_VALUE = 2412;
    /**
     * <code>MSG_CSYNC_TRACKDATANOFITY = 2413;</code>
     */
    public static final int MSG_CSYNC_TRACKDATANOFITY_VALUE = 2413;
    /**
     * <code>MSG_CHANNELMARKDATA_FREEZEDATA = 2414;</code>
     */
    public static final int MSG_CHANNELMARKDATA_FREEZEDATA_VALUE = 2414;
    /**
     * <code>MSG_CHANNELMARKDATA_MARKDATA = 2415;</code>
     */
    public static final int MSG_CHANNELMARKDATA_MARKDATA_VALUE = 2415;
    /**
     * <code>MSG_CSYNC_PORTALDATANOTIFY = 2417;</code>
     */
    public static final int MSG_CSYNC_PORTALDATANOTIFY_VALUE = 2417;
    /**
     * <code>MSG_CSYNC_DRAWDATAARRAYNOTIFY = 2418;</code>
     */
    public static final int MSG_CSYNC_DRAWDATAARRAYNOTIFY_VALUE = 2418;
    /**
     * <code>MSG_RECORD_CREATEREQUEST = 2501;</code>
     */
    public static final int MSG_RECORD_CREATEREQUEST_VALUE = 2501;
    /**
     * <code>MSG_RECORD_CREATERESPONSE = 2502;</code>
     */
    public static final int MSG_RECORD_CREATERESPONSE_VALUE = 2502;
    /**
     * <code>MSG_RECORD_REMOVEREQUEST = 2503;</code>
     */
    public static final int MSG_RECORD_REMOVEREQUEST_VALUE = 2503;
    /**
     * <code>MSG_RECORD_REMOVERESPONSE = 2504;</code>
     */
    public static final int MSG_RECORD_REMOVERESPONSE_VALUE = 2504;
    /**
     * <code>MSG_RECORD_QUERYREQUEST = 2505;</code>
     */
    public static final int MSG_RECORD_QUERYREQUEST_VALUE = 2505;
    /**
     * <code>MSG_RECORD_QUERYRESPONSE = 2506;</code>
     */
    public static final int MSG_RECORD_QUERYRESPONSE_VALUE = 2506;
    /**
     * <code>MSG_GRECORD_URLREQUEST = 2507;</code>
     */
    public static final int MSG_GRECORD_URLREQUEST_VALUE = 2507;
    /**
     * <code>MSG_GRECORD_URLRESPONSE = 2508;</code>
     */
    public static final int MSG_GRECORD_URLRESPONSE_VALUE = 2508;
    /**
     * <code>MSG_GRECORD_EVENTREQUEST = 2509;</code>
     */
    public static final int MSG_GRECORD_EVENTREQUEST_VALUE = 2509;
    /**
     * <code>MSG_GRECORD_EVENTRESPONSE = 2510;</code>
     */
    public static final int MSG_GRECORD_EVENTRESPONSE_VALUE = 2510;
    /**
     * <code>MSG_CALLLOG_REQUEST = 2511;</code>
     */
    public static final int MSG_CALLLOG_REQUEST_VALUE = 2511;
    /**
     * <code>MSG_CALLLOG_RESPONSE = 2512;</code>
     */
    public static final int MSG_CALLLOG_RESPONSE_VALUE = 2512;
    /**
     * <code>MSG_PUSH_TOKENREPORT = 2601;</code>
     */
    public static final int MSG_PUSH_TOKENREPORT_VALUE = 2601;
    /**
     * <code>MSG_PUSH_PUSHREQUEST = 2602;</code>
     */
    public static final int MSG_PUSH_PUSHREQUEST_VALUE = 2602;
    /**
     * <code>MSG_PUSH_TOKENREPEAL = 2603;</code>
     */
    public static final int MSG_PUSH_TOKENREPEAL_VALUE = 2603;
    /**
     * <code>MSG_PUSH_DEVICEREPEAL = 2604;</code>
     */
    public static final int MSG_PUSH_DEVICEREPEAL_VALUE = 2604;
    /**
     * <code>MSG_PUSH_CLIENTLOGNTY = 2605;</code>
     */
    public static final int MSG_PUSH_CLIENTLOGNTY_VALUE = 2605;
    /**
     * <code>MSG_PUSH_STARTLIVINGPUSHNOTIFY = 2606;</code>
     */
    public static final int MSG_PUSH_STARTLIVINGPUSHNOTIFY_VALUE = 2606;
    /**
     * <code>MSG_FOUNDATION_TEXT = 2701;</code>
     */
    public static final int MSG_FOUNDATION_TEXT_VALUE = 2701;
    /**
     * <code>MSG_FOUNDATION_IMAGE = 2702;</code>
     */
    public static final int MSG_FOUNDATION_IMAGE_VALUE = 2702;
    /**
     * <code>MSG_DEFINE_ERROR = 3001;</code>
     */
    public static final int MSG_DEFINE_ERROR_VALUE = 3001;
    /**
     * <code>MSG_IM_KEEPLIVEREQ = 4001;</code>
     */
    public static final int MSG_IM_KEEPLIVEREQ_VALUE = 4001;
    /**
     * <code>MSG_IM_KEEPLIVERSP = 4002;</code>
     */
    public static final int MSG_IM_KEEPLIVERSP_VALUE = 4002;
    /**
     * <code>MSG_IM_ACCESSIMREQ = 4003;</code>
     */
    public static final int MSG_IM_ACCESSIMREQ_VALUE = 4003;
    /**
     * <code>MSG_IM_ACCESSIMRSP = 4004;</code>
     */
    public static final int MSG_IM_ACCESSIMRSP_VALUE = 4004;
    /**
     * <code>MSG_IM_EXITIMNTY = 4005;</code>
     */
    public static final int MSG_IM_EXITIMNTY_VALUE = 4005;
    /**
     * <code>MSG_IM_GROUPCHECKINREQ = 4006;</code>
     */
    public static final int MSG_IM_GROUPCHECKINREQ_VALUE = 4006;
    /**
     * <code>MSG_IM_GROUPCHECKINRSP = 4007;</code>
     */
    public static final int MSG_IM_GROUPCHECKINRSP_VALUE = 4007;
    /**
     * <code>MSG_IM_GROUPRECENTOFFLINEMSGSNTY = 4008;</code>
     */
    public static final int MSG_IM_GROUPRECENTOFFLINEMSGSNTY_VALUE = 4008;
    /**
     * <code>MSG_IM_GROUPMSGSENDREQ = 4009;</code>
     */
    public static final int MSG_IM_GROUPMSGSENDREQ_VALUE = 4009;
    /**
     * <code>MSG_IM_GROUPMSGSENDRSP = 4010;</code>
     */
    public static final int MSG_IM_GROUPMSGSENDRSP_VALUE = 4010;
    /**
     * <code>MSG_IM_GROUPMSGRELAYNTY = 4011;</code>
     */
    public static final int MSG_IM_GROUPMSGRELAYNTY_VALUE = 4011;
    /**
     * <code>MSG_IM_GROUPMSGRELAYRECEIPT = 4012;</code>
     */
    public static final int MSG_IM_GROUPMSGRELAYRECEIPT_VALUE = 4012;
    /**
     * <code>MSG_IM_GROUPMSGRECEIPTACK = 4013;</code>
     */
    public static final int MSG_IM_GROUPMSGRECEIPTACK_VALUE = 4013;
    /**
     * <code>MSG_IM_GROUPSTATUSCHANGENTY = 4014;</code>
     */
    public static final int MSG_IM_GROUPSTATUSCHANGENTY_VALUE = 4014;
    /**
     * <code>MSG_IM_USERSESSIONCTRLNTY = 4015;</code>
     */
    public static final int MSG_IM_USERSESSIONCTRLNTY_VALUE = 4015;
    /**
     * <code>MSG_IM_USERSTATUSCHANGENTY = 4016;</code>
     */
    public static final int MSG_IM_USERSTATUSCHANGENTY_VALUE = 4016;
    /**
     * <code>MSG_IM_GETUSERSTATUSREQ = 4017;</code>
     */
    public static final int MSG_IM_GETUSERSTATUSREQ_VALUE = 4017;
    /**
     * <code>MSG_IM_GETUSERSTATUSRSP = 4018;</code>
     */
    public static final int MSG_IM_GETUSERSTATUSRSP_VALUE = 4018;
    /**
     * <code>MSG_IM_SYNCGROUPMSGTODBNTY = 4019;</code>
     */
    public static final int MSG_IM_SYNCGROUPMSGTODBNTY_VALUE = 4019;
    /**
     * <code>MSG_IM_SYNCGROUPMSGRECEIPTTODBNTY = 4020;</code>
     */
    public static final int MSG_IM_SYNCGROUPMSGRECEIPTTODBNTY_VALUE = 4020;
    /**
     * <code>MSG_IM_GETGROUPMSGSFROMDBREQ = 4021;</code>
     */
    public static final int MSG_IM_GETGROUPMSGSFROMDBREQ_VALUE = 4021;
    /**
     * <code>MSG_IM_GETGROUPMSGSFROMDBRSP = 4022;</code>
     */
    public static final int MSG_IM_GETGROUPMSGSFROMDBRSP_VALUE = 4022;
    /**
     * <code>MSG_IM_LIVESTATUSREPORTREQ = 4023;</code>
     */
    public static final int MSG_IM_LIVESTATUSREPORTREQ_VALUE = 4023;
    /**
     * <code>MSG_IM_LIVESTATUSREPORTRSP = 4024;</code>
     */
    public static final int MSG_IM_LIVESTATUSREPORTRSP_VALUE = 4024;
    /**
     * <code>MSG_HISRTC_CREATECHANNELEVENTNTY = 5001;</code>
     */
    public static final int MSG_HISRTC_CREATECHANNELEVENTNTY_VALUE = 5001;
    /**
     * <code>MSG_HISRTC_DELETECHANNELEVENTNTY = 5002;</code>
     */
    public static final int MSG_HISRTC_DELETECHANNELEVENTNTY_VALUE = 5002;
    /**
     * <code>MSG_HISRTC_JOINCHANNELEVENTNTY = 5009;</code>
     */
    public static final int MSG_HISRTC_JOINCHANNELEVENTNTY_VALUE = 5009;
    /**
     * <code>MSG_HISRTC_LEAVECHANNELEVENTNTY = 5010;</code>
     */
    public static final int MSG_HISRTC_LEAVECHANNELEVENTNTY_VALUE = 5010;
    /**
     * <code>MSG_HISRTC_DEVICECTRLEVENTNTY = 5005;</code>
     */
    public static final int MSG_HISRTC_DEVICECTRLEVENTNTY_VALUE = 5005;
    /**
     * <code>MSG_HISRTC_WHITEBOARDEVENTNTY = 5006;</code>
     */
    public static final int MSG_HISRTC_WHITEBOARDEVENTNTY_VALUE = 5006;
    /**
     * <code>MSG_HISRTC_MARKNOTIFYEVENTNTY = 5007;</code>
     */
    public static final int MSG_HISRTC_MARKNOTIFYEVENTNTY_VALUE = 5007;
    /**
     * <code>MSG_HISRTC_GRAFFITIEVENTNTY = 5008;</code>
     */
    public static final int MSG_HISRTC_GRAFFITIEVENTNTY_VALUE = 5008;


    public final int getNumber() {
      if (this == UNRECOGNIZED) {
        throw new java.lang.IllegalArgumentException(
            "Can't get the number of an unknown enum value.");
      }
      return value;
    }

    /**
     * @deprecated Use {@link #forNumber(int)} instead.
     */
    @java.lang.Deprecated
    public static MessageIds valueOf(int value) {
      return forNumber(value);
    }

    public static MessageIds forNumber(int value) {
      switch (value) {
        case 0: return MSG_DEFINE_NONE;
        case 102: return MSG_DEFINE_RESULT;
        case 1101: return MSG_TRANS_MESSAGE;
        case 2001: return MSG_CHAT_REQUEST;
        case 2002: return MSG_CHAT_RESPONSE;
        case 2003: return MSG_CHAT_SYNCGATE;
        case 2004: return MSG_CHANNEL_CREATNOTIFY;
        case 2005: return MSG_CHANNEL_CLOSENOTIFY;
        case 2006: return MSG_CHANNEL_JOINREQUEST;
        case 2007: return MSG_CHANNEL_JOINRESPONSE;
        case 2010: return MSG_CHANNEL_SYNCUCTRLREQ;
        case 2011: return MSG_CHANNEL_SYNCUCTRLRSP;
        case 2012: return MSG_CHANNEL_SYNCCCTRLREQ;
        case 2013: return MSG_CHANNEL_SYNCCCTRLRSP;
        case 2014: return MSG_DIALOG_REQUEST;
        case 2015: return MSG_DIALOG_RESPONSE;
        case 2016: return MSG_DIALOG_RELAYREQUEST;
        case 2017: return MSG_DIALOG_RELAYRESPONSE;
        case 2018: return MSG_CHANNEL_CLOSEREQUEST;
        case 2019: return MSG_CHANNEL_CLOSERESPONSE;
        case 2020: return MSG_CHANNEL_USERNOTIFY;
        case 2021: return MSG_CHANNEL_STALKREQUEST;
        case 2022: return MSG_CHANNEL_STALKRESPONSE;
        case 2024: return MSG_CHANNEL_INVITEREQUEST;
        case 2025: return MSG_CHANNEL_INVITERESPONSE;
        case 2026: return MSG_CHANNEL_REPULSEREQUEST;
        case 2027: return MSG_CHANNEL_REPULSERESPONSE;
        case 2028: return MSG_CHANNEL_CHANNELCHANGENOTIFY;
        case 2029: return MSG_CHANNEL_CHANNELINFOREQ;
        case 2030: return MSG_CHANNEL_CHANNELINFORSP;
        case 5003: return MSG_CHANNEL_CHANNELMSGSENDREQ;
        case 2032: return MSG_CHANNEL_CHANNELMSGSENDRSP;
        case 5004: return MSG_CHANNEL_CHANNELMSGRELAYNTY;
        case 2101: return MSG_GATE_TRANSREQUEST;
        case 2102: return MSG_GATE_SETAIMSRV;
        case 2103: return MSG_GATE_TICKREQ;
        case 2104: return MSG_GATE_TICKRSP;
        case 2105: return MSG_GATE_C2CBUFFERREQ;
        case 2106: return MSG_GATE_C2CBUFFERNOTIFY;
        case 2107: return MSG_GATE_C2CBUFFERSDREQ;
        case 2108: return MSG_GATE_SETAIMRSP;
        case 2109: return MSG_GATE_OFFGATEREQ;
        case 2110: return MSG_GATE_C2CBUFFERRSP;
        case 2111: return MSG_GATE_C2CBUFFERRECIPT;
        case 2201: return MSG_USER_STATEREQ;
        case 2202: return MSG_USER_STATERSP;
        case 2203: return MSG_TICK_REQUEST;
        case 2204: return MSG_TICK_RESPONSE;
        case 2205: return MSG_USER_ONLINEREQ;
        case 2206: return MSG_USER_RELOADREQ;
        case 2207: return MSG_USER_OFFLINEREQ;
        case 2208: return MSG_USER_GETUSERTALKINGCHANNELREQ;
        case 2209: return MSG_USER_GETUSERTALKINGCHANNELRSP;
        case 2210: return MSG_USER_USERLASTSTATUSNOTIFY;
        case 2211: return MSG_USER_ONLINERSP;
        case 2301: return MSG_CONFIG_REQ;
        case 2302: return MSG_CONFIG_RSP;
        case 2401: return MSG_CSYNC_NOTIFY;
        case 2402: return MSG_CSYNC_SYNCMARKNOTIFY;
        case 2403: return MSG_CSYNC_FREEZENOTIFY;
        case 2404: return MSG_CSYNC_DRAWDATANOTIFY;
        case 2405: return MSG_CSYNC_CAMERAZOOMNOTIFY;
        case 2406: return MSG_CSYNC_CAMERAFOCUSNOTIFY;
        case 2407: return MSG_CSYNC_DRAWREVOKENOTIFY;
        case 2408: return MSG_CSYNC_DRAWCLEARNOTIFY;
        case 2409: return MSG_CSYNC_WHITEBOARDIMAGENOTIFY;
        case 2410: return MSG_CSYNC_DRAWDATAWEBNOTIFY;
        case 2411: return MSG_CSYNC_WEBDATA;
        case 2412: return MSG_CSYNC_REMOTECONTROL;
        case 2413: return MSG_CSYNC_TRACKDATANOFITY;
        case 2414: return MSG_CHANNELMARKDATA_FREEZEDATA;
        case 2415: return MSG_CHANNELMARKDATA_MARKDATA;
        case 2417: return MSG_CSYNC_PORTALDATANOTIFY;
        case 2418: return MSG_CSYNC_DRAWDATAARRAYNOTIFY;
        case 2501: return MSG_RECORD_CREATEREQUEST;
        case 2502: return MSG_RECORD_CREATERESPONSE;
        case 2503: return MSG_RECORD_REMOVEREQUEST;
        case 2504: return MSG_RECORD_REMOVERESPONSE;
        case 2505: return MSG_RECORD_QUERYREQUEST;
        case 2506: return MSG_RECORD_QUERYRESPONSE;
        case 2507: return MSG_GRECORD_URLREQUEST;
        case 2508: return MSG_GRECORD_URLRESPONSE;
        case 2509: return MSG_GRECORD_EVENTREQUEST;
        case 2510: return MSG_GRECORD_EVENTRESPONSE;
        case 2511: return MSG_CALLLOG_REQUEST;
        case 2512: return MSG_CALLLOG_RESPONSE;
        case 2601: return MSG_PUSH_TOKENREPORT;
        case 2602: return MSG_PUSH_PUSHREQUEST;
        case 2603: return MSG_PUSH_TOKENREPEAL;
        case 2604: return MSG_PUSH_DEVICEREPEAL;
        case 2605: return MSG_PUSH_CLIENTLOGNTY;
        case 2606: return MSG_PUSH_STARTLIVINGPUSHNOTIFY;
        case 2701: return MSG_FOUNDATION_TEXT;
        case 2702: return MSG_FOUNDATION_IMAGE;
        case 3001: return MSG_DEFINE_ERROR;
        case 4001: return MSG_IM_KEEPLIVEREQ;
        case 4002: return MSG_IM_KEEPLIVERSP;
        case 4003: return MSG_IM_ACCESSIMREQ;
        case 4004: return MSG_IM_ACCESSIMRSP;
        case 4005: return MSG_IM_EXITIMNTY;
        case 4006: return MSG_IM_GROUPCHECKINREQ;
        case 4007: return MSG_IM_GROUPCHECKINRSP;
        case 4008: return MSG_IM_GROUPRECENTOFFLINEMSGSNTY;
        case 4009: return MSG_IM_GROUPMSGSENDREQ;
        case 4010: return MSG_IM_GROUPMSGSENDRSP;
        case 4011: return MSG_IM_GROUPMSGRELAYNTY;
        case 4012: return MSG_IM_GROUPMSGRELAYRECEIPT;
        case 4013: return MSG_IM_GROUPMSGRECEIPTACK;
        case 4014: return MSG_IM_GROUPSTATUSCHANGENTY;
        case 4015: return MSG_IM_USERSESSIONCTRLNTY;
        case 4016: return MSG_IM_USERSTATUSCHANGENTY;
        case 4017: return MSG_IM_GETUSERSTATUSREQ;
        case 4018: return MSG_IM_GETUSERSTATUSRSP;
        case 4019: return MSG_IM_SYNCGROUPMSGTODBNTY;
        case 4020: return MSG_IM_SYNCGROUPMSGRECEIPTTODBNTY;
        case 4021: return MSG_IM_GETGROUPMSGSFROMDBREQ;
        case 4022: return MSG_IM_GETGROUPMSGSFROMDBRSP;
        case 4023: return MSG_IM_LIVESTATUSREPORTREQ;
        case 4024: return MSG_IM_LIVESTATUSREPORTRSP;
        case 5001: return MSG_HISRTC_CREATECHANNELEVENTNTY;
        case 5002: return MSG_HISRTC_DELETECHANNELEVENTNTY;
        case 5009: return MSG_HISRTC_JOINCHANNELEVENTNTY;
        case 5010: return MSG_HISRTC_LEAVECHANNELEVENTNTY;
        case 5005: return MSG_HISRTC_DEVICECTRLEVENTNTY;
        case 5006: return MSG_HISRTC_WHITEBOARDEVENTNTY;
        case 5007: return MSG_HISRTC_MARKNOTIFYEVENTNTY;
        case 5008: return MSG_HISRTC_GRAFFITIEVENTNTY;
        default: return null;
      }
    }

    public static Internal.EnumLiteMap<MessageIds>
        internalGetValueMap() {
      return internalValueMap;
    }
    private static final Internal.EnumLiteMap<
        MessageIds> internalValueMap =
          new Internal.EnumLiteMap<MessageIds>() {
            public MessageIds findValueByNumber(int number) {
              return MessageIds.forNumber(number);
            }
          };

    public final Descriptors.EnumValueDescriptor
        getValueDescriptor() {
      return getDescriptor().getValues().get(ordinal());
    }
    public final Descriptors.EnumDescriptor
        getDescriptorForType() {
      return getDescriptor();
    }
    public static final Descriptors.EnumDescriptor
        getDescriptor() {
      return com.miriren.common.entity.proto.Message.getDescriptor().getEnumTypes().get(0);
    }

    private static final MessageIds[] VALUES = values();

    public static MessageIds valueOf(
        Descriptors.EnumValueDescriptor desc) {
      if (desc.getType() != getDescriptor()) {
        throw new java.lang.IllegalArgumentException(
          "EnumValueDescriptor is not for this type.");
      }
      if (desc.getIndex() == -1) {
        return UNRECOGNIZED;
      }
      return VALUES[desc.getIndex()];
    }

    private final int value;

    private MessageIds(int value) {
      this.value = value;
    }

    // @@protoc_insertion_point(enum_scope:proto.MessageIds)
  }


  public static Descriptors.FileDescriptor
      getDescriptor() {
    return descriptor;
  }
  private static Descriptors.FileDescriptor
      descriptor;
  static {
    java.lang.String[] descriptorData = {
      "\n\u0014client/message.proto\u0012\u0005proto*\u008e\u001e\n\nMessageIds\u0012\u0013\n\u000fMSG_DEFINE_NONE\u0010\0\u0012\u0015\n\u0011MSG_DEFINE_RESULT\u0010f\u0012\u0016\n\u0011MSG_TRANS_MESSAGE\u0010\u00cd\b\u0012\u0015\n\u0010MSG_CHAT_REQUEST\u0010\u00d1\u000f\u0012\u0016\n\u0011MSG_CHAT_RESPONSE\u0010\u00d2\u000f\u0012\u0016\n\u0011MSG_CHAT_SYNCGATE\u0010\u00d3\u000f\u0012\u001c\n\u0017MSG_CHANNEL_CREATNOTIFY\u0010\u00d4\u000f\u0012\u001c\n\u0017MSG_CHANNEL_CLOSENOTIFY\u0010\u00d5\u000f\u0012\u001c\n\u0017MSG_CHANNEL_JOINREQUEST\u0010\u00d6\u000f\u0012\u001d\n\u0018MSG_CHANNEL_JOINRESPONSE\u0010\u00d7\u000f\u0012\u001d\n\u0018MSG_CHANNEL_SYNCUCTRLREQ\u0010\u00da\u000f\u0012\u001d\n\u0018MSG_CHANNEL_SYNCUCTRLRSP\u0010\u00db\u000f\u0012\u001d\n\u0018MSG_CHANNEL_SYNCCCTRLREQ\u0010\u00dc\u000f\u0012\u001d\n",
      "\u0018MSG_CHANNEL_SYNCCCTRLRSP\u0010\u00dd\u000f\u0012\u0017\n\u0012MSG_DIALOG_REQUEST\u0010\u00de\u000f\u0012\u0018\n\u0013MSG_DIALOG_RESPONSE\u0010\u00df\u000f\u0012\u001c\n\u0017MSG_DIALOG_RELAYREQUEST\u0010\u00e0\u000f\u0012\u001d\n\u0018MSG_DIALOG_RELAYRESPONSE\u0010\u00e1\u000f\u0012\u001d\n\u0018MSG_CHANNEL_CLOSEREQUEST\u0010\u00e2\u000f\u0012\u001e\n\u0019MSG_CHANNEL_CLOSERESPONSE\u0010\u00e3\u000f\u0012\u001b\n\u0016MSG_CHANNEL_USERNOTIFY\u0010\u00e4\u000f\u0012\u001d\n\u0018MSG_CHANNEL_STALKREQUEST\u0010\u00e5\u000f\u0012\u001e\n\u0019MSG_CHANNEL_STALKRESPONSE\u0010\u00e6\u000f\u0012\u001e\n\u0019MSG_CHANNEL_INVITEREQUEST\u0010\u00e8\u000f\u0012\u001f\n\u001aMSG_CHANNEL_INVITERESPONSE\u0010\u00e9\u000f\u0012\u001f\n\u001aMSG_CHANNEL_REPULSEREQUEST\u0010\u00ea\u000f\u0012 \n\u001bMSG",
      "_CHANNEL_REPULSERESPONSE\u0010\u00eb\u000f\u0012$\n\u001fMSG_CHANNEL_CHANNELCHANGENOTIFY\u0010\u00ec\u000f\u0012\u001f\n\u001aMSG_CHANNEL_CHANNELINFOREQ\u0010\u00ed\u000f\u0012\u001f\n\u001aMSG_CHANNEL_CHANNELINFORSP\u0010\u00ee\u000f\u0012\"\n\u001dMSG_CHANNEL_CHANNELMSGSENDREQ\u0010\u008b'\u0012\"\n\u001dMSG_CHANNEL_CHANNELMSGSENDRSP\u0010\u00f0\u000f\u0012#\n\u001eMSG_CHANNEL_CHANNELMSGRELAYNTY\u0010\u008c'\u0012\u001a\n\u0015MSG_GATE_TRANSREQUEST\u0010\u00b5\u0010\u0012\u0017\n\u0012MSG_GATE_SETAIMSRV\u0010\u00b6\u0010\u0012\u0015\n\u0010MSG_GATE_TICKREQ\u0010\u00b7\u0010\u0012\u0015\n\u0010MSG_GATE_TICKRSP\u0010\u00b8\u0010\u0012\u001a\n\u0015MSG_GATE_C2CBUFFERREQ\u0010\u00b9\u0010\u0012\u001d\n\u0018MSG_GATE_C2CBUFFERNOTIFY\u0010\u00ba\u0010\u0012\u001c",
      "\n\u0017MSG_GATE_C2CBUFFERSDREQ\u0010\u00bb\u0010\u0012\u0017\n\u0012MSG_GATE_SETAIMRSP\u0010\u00bc\u0010\u0012\u0018\n\u0013MSG_GATE_OFFGATEREQ\u0010\u00bd\u0010\u0012\u001a\n\u0015MSG_GATE_C2CBUFFERRSP\u0010\u00be\u0010\u0012\u001d\n\u0018MSG_GATE_C2CBUFFERRECIPT\u0010\u00bf\u0010\u0012\u0016\n\u0011MSG_USER_STATEREQ\u0010\u0099\u0011\u0012\u0016\n\u0011MSG_USER_STATERSP\u0010\u009a\u0011\u0012\u0015\n\u0010MSG_TICK_REQUEST\u0010\u009b\u0011\u0012\u0016\n\u0011MSG_TICK_RESPONSE\u0010\u009c\u0011\u0012\u0017\n\u0012MSG_USER_ONLINEREQ\u0010\u009d\u0011\u0012\u0017\n\u0012MSG_USER_RELOADREQ\u0010\u009e\u0011\u0012\u0018\n\u0013MSG_USER_OFFLINEREQ\u0010\u009f\u0011\u0012&\n!MSG_USER_GETUSERTALKINGCHANNELREQ\u0010\u00a0\u0011\u0012&\n!MSG_USER_GETUSERTALKINGCHANNELRSP\u0010\u00a1\u0011\u0012\"\n\u001dMSG_USE",
      "R_USERLASTSTATUSNOTIFY\u0010\u00a2\u0011\u0012\u0017\n\u0012MSG_USER_ONLINERSP\u0010\u00a3\u0011\u0012\u0013\n\u000eMSG_CONFIG_REQ\u0010\u00fd\u0011\u0012\u0013\n\u000eMSG_CONFIG_RSP\u0010\u00fe\u0011\u0012\u0015\n\u0010MSG_CSYNC_NOTIFY\u0010\u00e1\u0012\u0012\u001d\n\u0018MSG_CSYNC_SYNCMARKNOTIFY\u0010\u00e2\u0012\u0012\u001b\n\u0016MSG_CSYNC_FREEZENOTIFY\u0010\u00e3\u0012\u0012\u001d\n\u0018MSG_CSYNC_DRAWDATANOTIFY\u0010\u00e4\u0012\u0012\u001f\n\u001aMSG_CSYNC_CAMERAZOOMNOTIFY\u0010\u00e5\u0012\u0012 \n\u001bMSG_CSYNC_CAMERAFOCUSNOTIFY\u0010\u00e6\u0012\u0012\u001f\n\u001aMSG_CSYNC_DRAWREVOKENOTIFY\u0010\u00e7\u0012\u0012\u001e\n\u0019MSG_CSYNC_DRAWCLEARNOTIFY\u0010\u00e8\u0012\u0012$\n\u001fMSG_CSYNC_WHITEBOARDIMAGENOTIFY\u0010\u00e9\u0012\u0012 \n\u001bMSG_CSYNC_DRAWDATAWE",
      "BNOTIFY\u0010\u00ea\u0012\u0012\u0016\n\u0011MSG_CSYNC_WEBDATA\u0010\u00eb\u0012\u0012\u001c\n\u0017MSG_CSYNC_REMOTECONTROL\u0010\u00ec\u0012\u0012\u001e\n\u0019MSG_CSYNC_TRACKDATANOFITY\u0010\u00ed\u0012\u0012#\n\u001eMSG_CHANNELMARKDATA_FREEZEDATA\u0010\u00ee\u0012\u0012!\n\u001cMSG_CHANNELMARKDATA_MARKDATA\u0010\u00ef\u0012\u0012\u001f\n\u001aMSG_CSYNC_PORTALDATANOTIFY\u0010\u00f1\u0012\u0012\"\n\u001dMSG_CSYNC_DRAWDATAARRAYNOTIFY\u0010\u00f2\u0012\u0012\u001d\n\u0018MSG_RECORD_CREATEREQUEST\u0010\u00c5\u0013\u0012\u001e\n\u0019MSG_RECORD_CREATERESPONSE\u0010\u00c6\u0013\u0012\u001d\n\u0018MSG_RECORD_REMOVEREQUEST\u0010\u00c7\u0013\u0012\u001e\n\u0019MSG_RECORD_REMOVERESPONSE\u0010\u00c8\u0013\u0012\u001c\n\u0017MSG_RECORD_QUERYREQUEST\u0010\u00c9\u0013\u0012\u001d\n\u0018MSG",
      "_RECORD_QUERYRESPONSE\u0010\u00ca\u0013\u0012\u001b\n\u0016MSG_GRECORD_URLREQUEST\u0010\u00cb\u0013\u0012\u001c\n\u0017MSG_GRECORD_URLRESPONSE\u0010\u00cc\u0013\u0012\u001d\n\u0018MSG_GRECORD_EVENTREQUEST\u0010\u00cd\u0013\u0012\u001e\n\u0019MSG_GRECORD_EVENTRESPONSE\u0010\u00ce\u0013\u0012\u0018\n\u0013MSG_CALLLOG_REQUEST\u0010\u00cf\u0013\u0012\u0019\n\u0014MSG_CALLLOG_RESPONSE\u0010\u00d0\u0013\u0012\u0019\n\u0014MSG_PUSH_TOKENREPORT\u0010\u00a9\u0014\u0012\u0019\n\u0014MSG_PUSH_PUSHREQUEST\u0010\u00aa\u0014\u0012\u0019\n\u0014MSG_PUSH_TOKENREPEAL\u0010\u00ab\u0014\u0012\u001a\n\u0015MSG_PUSH_DEVICEREPEAL\u0010\u00ac\u0014\u0012\u001a\n\u0015MSG_PUSH_CLIENTLOGNTY\u0010\u00ad\u0014\u0012#\n\u001eMSG_PUSH_STARTLIVINGPUSHNOTIFY\u0010\u00ae\u0014\u0012\u0018\n\u0013MSG_FOUNDATION_TEXT\u0010\u008d\u0015\u0012",
      "\u0019\n\u0014MSG_FOUNDATION_IMAGE\u0010\u008e\u0015\u0012\u0015\n\u0010MSG_DEFINE_ERROR\u0010\u00b9\u0017\u0012\u0017\n\u0012MSG_IM_KEEPLIVEREQ\u0010\u00a1\u001f\u0012\u0017\n\u0012MSG_IM_KEEPLIVERSP\u0010\u00a2\u001f\u0012\u0017\n\u0012MSG_IM_ACCESSIMREQ\u0010\u00a3\u001f\u0012\u0017\n\u0012MSG_IM_ACCESSIMRSP\u0010\u00a4\u001f\u0012\u0015\n\u0010MSG_IM_EXITIMNTY\u0010\u00a5\u001f\u0012\u001b\n\u0016MSG_IM_GROUPCHECKINREQ\u0010\u00a6\u001f\u0012\u001b\n\u0016MSG_IM_GROUPCHECKINRSP\u0010\u00a7\u001f\u0012%\n MSG_IM_GROUPRECENTOFFLINEMSGSNTY\u0010\u00a8\u001f\u0012\u001b\n\u0016MSG_IM_GROUPMSGSENDREQ\u0010\u00a9\u001f\u0012\u001b\n\u0016MSG_IM_GROUPMSGSENDRSP\u0010\u00aa\u001f\u0012\u001c\n\u0017MSG_IM_GROUPMSGRELAYNTY\u0010\u00ab\u001f\u0012 \n\u001bMSG_IM_GROUPMSGRELAYRECEIPT\u0010\u00ac\u001f\u0012\u001e\n\u0019MSG_I",
      "M_GROUPMSGRECEIPTACK\u0010\u00ad\u001f\u0012 \n\u001bMSG_IM_GROUPSTATUSCHANGENTY\u0010\u00ae\u001f\u0012\u001e\n\u0019MSG_IM_USERSESSIONCTRLNTY\u0010\u00af\u001f\u0012\u001f\n\u001aMSG_IM_USERSTATUSCHANGENTY\u0010\u00b0\u001f\u0012\u001c\n\u0017MSG_IM_GETUSERSTATUSREQ\u0010\u00b1\u001f\u0012\u001c\n\u0017MSG_IM_GETUSERSTATUSRSP\u0010\u00b2\u001f\u0012\u001f\n\u001aMSG_IM_SYNCGROUPMSGTODBNTY\u0010\u00b3\u001f\u0012&\n!MSG_IM_SYNCGROUPMSGRECEIPTTODBNTY\u0010\u00b4\u001f\u0012!\n\u001cMSG_IM_GETGROUPMSGSFROMDBREQ\u0010\u00b5\u001f\u0012!\n\u001cMSG_IM_GETGROUPMSGSFROMDBRSP\u0010\u00b6\u001f\u0012\u001f\n\u001aMSG_IM_LIVESTATUSREPORTREQ\u0010\u00b7\u001f\u0012\u001f\n\u001aMSG_IM_LIVESTATUSREPORTRSP\u0010\u00b8\u001f\u0012%\n MSG_H",
      "ISRTC_CREATECHANNELEVENTNTY\u0010\u0089'\u0012%\n MSG_HISRTC_DELETECHANNELEVENTNTY\u0010\u008a'\u0012#\n\u001eMSG_HISRTC_JOINCHANNELEVENTNTY\u0010\u0091'\u0012$\n\u001fMSG_HISRTC_LEAVECHANNELEVENTNTY\u0010\u0092'\u0012\"\n\u001dMSG_HISRTC_DEVICECTRLEVENTNTY\u0010\u008d'\u0012\"\n\u001dMSG_HISRTC_WHITEBOARDEVENTNTY\u0010\u008e'\u0012\"\n\u001dMSG_HISRTC_MARKNOTIFYEVENTNTY\u0010\u008f'\u0012 \n\u001bMSG_HISRTC_GRAFFITIEVENTNTY\u0010\u0090'B\u0003\u00f8\u0001\u0001b\u0006proto3"
    };
    Descriptors.FileDescriptor.InternalDescriptorAssigner assigner =
        new Descriptors.FileDescriptor.InternalDescriptorAssigner() {
          public ExtensionRegistry assignDescriptors(
              Descriptors.FileDescriptor root) {
            descriptor = root;
            return null;
          }
        };
    Descriptors.FileDescriptor
      .internalBuildGeneratedFileFrom(descriptorData,
        new Descriptors.FileDescriptor[] {
        }, assigner);
  }
}
