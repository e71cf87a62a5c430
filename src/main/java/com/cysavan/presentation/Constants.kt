/*
 * Shared string keys and numeric codes for the presentation layer, gathered in one object so that
 * the side that sends an intent, broadcast or message and the side that reads it use the same
 * values. It holds broadcast action names, intent extra keys, request and message codes, size and
 * count limits, error codes and asset path pieces. Every member is a compile-time constant except
 * MAX_CALL_MEMBER, which can be changed while the app runs.
 */
package com.cysavan.presentation

object Constants {

    /**
     * Broadcast action names. Intent filters match an action string exactly, so a receiver only
     * gets a broadcast when the sender uses this very string, punctuation included.
     */
    const val RECEIVE_INCOMING_CALL_ACTION = "miriren.broadcast.receive_incoming_call.action"
    const val RECEIVE_OUTCOMING_CALL_ACTION = "miriren.broadcast.receive_outcoming_call.action"
    const val RECEIVE_END_CALL_ACTION = "miriren.broadcast.receive_end_call.action"

    const val RECEIVE_UPDATE_CORPLIST_ACTION = "miriren.broadcast.receive_update_corplist.action"
    const val RECEIVE_PULL_STREAM_ACTION = "miriren.broadcast.receive_pullstream_notify.action"
    const val RECEIVE_PUSH_STREAM_RTMPDATA_ACTION = "miriren.broadcast.receive_pushstream_rtmpdata.action"

    const val RECEIVE_CONFERENCE_ATTACHMENT_DOWNLOAD_ACTION =
        "miriren.broadcast.receive_conference_attachment_download.action"
    const val RECEIVE_CONFERENCE_ATTACHMENT_UPLOAD_ACTION =
        "miriren.broadcast.receive_conference_attachment_upload.action"
    const val RECEIVE_CONFERENCE_ATTACHMENT_ADD_ACTION =
        "miriren.broadcast.receive_conference_attachment_add.action"

    const val RECEIVE_MODIFY_CONFERENCE_ACTION = "miriren.broadcast.receive_modify_conference.action"
    const val RECEIVE_KICKOFF_ACTION = "miriren.broadcast,receive_kickoff.action"

    const val MIRIREN_SERVICE_URL = "https://www.vendor.example/service-miriren-mobile/"
    const val MIRIREN_PRIVACYPOLICY_URL = "https://www.product-site.example/privacy/miriren.html"
    const val MIRIREN_UNREGISTER_POLICY_URL = "https://www.product-site.example/protocol/miriren-cancellation"
    const val MIRIREN_HELP_URL = "https://help.vendor.example/miriren-user-guide"

    /**
     * Account status codes are plain Ints compared by value. ACCOUNT_EXIT_REASON is an extra key,
     * not a status.
     */
    const val ACCOUNT_STATUS_NOACCOUNT = 0
    const val ACCOUNT_STATUS_NOLOGGED = 2
    const val ACCOUNT_EXIT_REASON = "reason"

    /**
     * Request codes come back unchanged with each result, so a screen that starts several requests
     * can only tell the results apart if their codes differ.
     */
    const val CROP_REQUEST_CODE = 3
    /**
     * Codes 0 to 4 form one set of message kinds. A handler that switches on them tells client,
     * server and download progress, finish and failure apart only by these numbers.
     */
    const val MSG_FROM_CLIENT = 0
    const val MSG_FROM_SERVER = 1
    const val MSG_DOWNLOAD_PROGRESS = 2
    const val MSG_DOWNLOAD_FINISH = 3
    const val MSG_DOWNLOAD_FAIL = 4
    const val DOWNLOAD_APK_NAME = "Heleia.apk"
    const val HIDE_MESSAGE_LIST = 103
    const val SEND_MESSAGE = 102
    const val MESSAGE_NOTIFY_VOLUME = 104
    const val VOLUME_PROGRESS = "volumeProgress"
    /**
     * These hex literals are the Ints 1, 2 and 3.
     */
    const val REQUEST_CODE_SCAN = 0X01
    const val REQUEST_CODE_PHOTO = 0X02
    const val REQUEST_CODE_SEARCH = 0X03

    // 邀请点对点语音
    const val OUTGOING_CALL = 1
    /**
     * Call direction codes: 0 incoming, 1 outgoing, 2 joining an existing call.
     */
    const val INCOMING_CALL = 0
    const val JOIN_CALL = 2
    const val INTENT_CALLING_USERS = "callingUsers"
    /**
     * INTENT_THEME is the extra key, and THEME_DARK or THEME_LIGHT is the string stored under it.
     */
    const val INTENT_THEME = "intentTheme"
    const val THEME_DARK = "themeDark"
    const val THEME_LIGHT = "themeLight"

    /**
     * INTENT_ACTION is the extra key, and the ACTION_* strings below are its values. A receiving
     * screen picks its mode by comparing these exact strings.
     */
    const val INTENT_ACTION = "intentAction"
    const val ACTION_GROUP = "actionGroup"
    const val ACTION_CREATE = "actionCreate"
    const val ACTION_INVITE = "actionInvite"
    const val ACTION_SHARECONTACT = "actionShareContact"
    const val ACTION_ADDRESSBOOK = "actionAddressBook"
    const val ACTION_ADD_CONTACT = "actionAddContact"
    const val ACTION_CORP_ADDRESSBOOK = "actioncollaborationAddressBook"
    const val ACTION_CONFERENCE_ADD_MEMBER = "conferenceAddMember"
    const val ACTION_ADD_MEMBER = "actionAddMember"
    const val ACTION_KICKOUT_MEMBER = "actionKickOutMember"

    const val INTENT_EXTRA_PARAM_IS_SHOW_FLOATVIEW = "isShowFloatView"
    const val INTENT_EXTRA_PARAM_IS_FROM_CONFERENCE = "isFromConference"
    const val ACTIVITY_REQUEST_CODE_SETTING_RESOLUTION = 100
    const val ACTIVITY_REQUEST_CODE_SETTING_CONTACT_VISIBILITY = 101
    const val ACTIVITY_REQUEST_CODE_SELECT_DEPARTMENT = 102
    /**
     * Link keys and action words are matched as written, case included, so loginWithToken and
     * login_call are distinct words.
     */
    const val URL_SCHEME_USERID = "userId"
    const val URL_SCHEME_USERNAME = "username"
    const val URL_SCHEME_PASSWORD = "password"
    const val URL_SCHEME_TOKEN = "token"
    const val URL_SCHEME_ACTION = "action"
    const val URL_SCHEME_CALL = "call"
    const val URL_SCHEME_LOGIN = "login"
    const val URL_SCHEME_LOGIN_CALL = "login_call"
    const val URL_SCHEME_LOGIN_WITH_TOKEN = "loginWithToken"
    const val URL_SCHEME_JOIN_CONFERENCE = "join_conference"
    const val URL_SCHEME_CONFERENCEID = "conferenceId"
    const val INTENT_EXTRA_PARAM_USER_ID = "user_id"
    const val INTENT_EXTRA_PARAM_SESSION_SOURCE="session_source"
    const val INTENT_EXTRA_PARAM_SOURCE_ID = "source_id"
    const val INTENT_EXTRA_PARAM_RTMP_DATA="rtmp_data"
    const val INTENT_EXTRA_PARAM_PUSH_EXTRA = "pushExtra"

    /**
     * Extra keys for call setup. The key string, not the constant name, is what travels in the
     * intent, so both sides must read and write the same constant.
     */
    const val INTENT_EXTRA_PARAM_CALL_ID_LIST = "call_id_list"
    const val INTENT_EXTRA_PARAM_CALL_TYPE = "call_type"
    const val INTENT_EXTRA_PARAM_CALL_USER_ID = "callUserIds"
    const val INTENT_EXTRA_PARAM_INVITED_USER_ID = "inviteUserIds"
    const val INTENT_EXTRA_PARAM_CALL_ROOM_ID = "roomlId"
    const val INTENT_EXTRA_PARAM_CALL_ROOM_KEY = "roomKey"
    const val INTENT_EXTRA_PARAM_GROUP_MEMBER_USER_ID = "groupMemberUserIds"

    const val INTENT_EXTRA_PARAM_IMAGE = "image"
    const val INTENT_EXTRA_PARAM_PATH = "path"

    /**
     * A var rather than a const, so the value is read at runtime. An assignment is seen by every
     * later reader in the process, and the value starts again at 6 when the process restarts.
     */
    var MAX_CALL_MEMBER = 6

    /**
     * Tag limits: up to 100 tags can be added, and at most 5 can be selected.
     */
    const val MAX_TAG_ADD = 100
    const val MAX_TAG_SELECT = 5

    const val INTENT_EXTRA_PARAM_ORGANIZATION_NODE = "NodeList"
    const val INTENT_EXTRA_PARAM_ORGANIZATION_LEAF = "LeafList"
    const val INTENT_EXTRA_PARAM_MEMBER_COUNT = "count"

    const val CHOOSE_PHOTO_REQUEST_CODE = 666
    const val CHOOSE_SLAM_PHOTO_REQUEST_CODE = 667

    const val INTENT_EXTRA_PARAM_PARSE_QRCODE = "parseCode"

    /**
     * 50 * 1024 * 1024 evaluates to 52,428,800, well within the range of Int.
     */
    const val MAX_FILE_SIZE = 50 * 1024 * 1024
    const val CONTENT_TEXT_MAX_LENGTH = 1000
    const val CHOOSE_FILE_REQUEST_CODE = 444
    const val INVITE_REQUEST_CODE = 333

    const val INTENT_EXTRA_PARAM_CONFERENCE_TITLE = "conference_title"
    const val INTENT_EXTRA_PARAM_CONFERENCE_INVITE_COUNT = "conferenceInviteCount"

    /**
     * Numeric error codes, matched against codes reported by network calls.
     */
    const val ERROR_CODE_CURLE_OPERATION_TIMEDOUT = 28
    const val ERROR_CODE_COULDNT_RESOLVE_HOST = 6

    //conference_error_code
    const val ERROR_CODE_ERROR = -2
    /**
     * ERROR_CODE_CONFERENCE_MAX_MEMBER is compared by exact value, so only 22009 counts as hitting
     * the member limit.
     */
    const val ERROR_CODE_CONFERENCE_MAX_MEMBER = 22009

    //conference_role
    const val CONFRENCE_ROLE_NORMAL = 0
    const val CONFRENCE_ROLE_COMPERE = 1
    const val CONFRENCE_ROLE_EXPERT = 2

    /**
     * Request ids are numbered apart from roles: the compere is role 1 and request id 1, but the
     * expert is role 2 and request id 0. Converting between the two needs a mapping, not the same
     * number.
     */
    const val CONFRENCE_ROLE_EXPERT_REQUEST_ID = 0
    const val CONFRENCE_ROLE_COMPERE_REQUEST_ID = 1

    //Medica_Control_Type
    const val MEDIA_CONTROL_RETCODE = "retCode"
    /**
     * Key names for media control results: one holds a return code, the other an open or closed
     * flag.
     */
    const val MEDIA_CONTROL_STATUS = "isOpen"

    const val COLLABORATION_MESSAGE_TYPE_INVITE = 0
    const val COLLABORATION_MESSAGE_TYPE_SHARE = 1

    /**
     * Fragments that callers join into asset paths. For example, the prefix, a name and the suffix
     * give a file name of the form icon_slam_tools_<name>.png.
     */
    const val ASSETS_SLAM_SUB_DIRECTORY = "slam_res/icons_"
    const val ASSETS_IMAGE_PREFIX = "icon_slam_tools_"
    const val ASSETS_IMAGE_SUFFIX = ".png"

    /**
     * Android serves files from the app's assets folder under this file URL prefix. Appending a
     * path relative to assets gives a loadable URL.
     */
    const val ANDROID_ASSETS_FILE_PATH_PREFIX = "file:///android_asset/"

    //add member from ADDED_ERROR_CODE
    const val ADDED_ERROR_CODE = 21009

    /**
     * The action and extra names are qualified with the package name, so they do not clash with
     * names used by other apps.
     */
    const val EXTRA_URL = "com.cysavan.presentation.service.extra.url"
    const val ACTION_DOWNLOAD = "com.cysavan.presentation.service.action.download"

    const val URL_1 = "http://files.filehost.example/v2/teamfile/1ca447a600580cdcb575ab9348536f38/CM10086_android_V4.8.0_20180708_A0001.apk"
    const val URL_2 = "http://files.filehost.example/v2/teamfile/f063d3c2c4a32a8143fc4f36be39cfd9/jtyh.patch"
    const val URL_3 = "http://files.filehost.example/v2/teamfile/482fd8d425d25f3c3fbdb83156a85af1/IMG_20160508_184212.jpg"
    const val URL_4 = "http://files.filehost.example/v2/teamfile/c0ab1e924a99738a268c137f60f3a6db/IMG_20160525_115133.jpg"
    const val URL_5 = "http://files.filehost.example/v2/teamfile/5fe13f1385a0112fb75fceed364088e7/IMG_20180818_132629.jpg"
    const val URL_6 = "http://files.filehost.example/v2/teamfile/da43a96fde668d4c3fd6f89b8da7e20c/5b726910e7bce766b218d0ee.jpg"
    const val URL_7 = "http://files.filehost.example/v2/teamfile/ac43a96d0f21e83cd3967e60e6775d1d/sf_updata.apk"
}
