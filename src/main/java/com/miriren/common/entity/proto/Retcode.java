/*
 * Holds a fixed list of numbered status constants, numbered 0 through 45, as a Java enum tied to a
 * protobuf enum descriptor. forNumber turns an integer into a constant and returns null for
 * numbers outside the list, while getNumber turns a constant back into its number. valueOf turns a
 * reflection descriptor into a constant by its position. The outer class builds its file
 * descriptor once, in a static initializer, from a serialized descriptor array, and the enum
 * reaches its own descriptor through it, so the first descriptor call on the enum also initializes
 * the outer class. Two lookups go by position, so the constants must be declared in the same order
 * as the values in the descriptor.
 */
package com.miriren.common.entity.proto;

/**
 * Outer holder that is never instantiated; it owns the RetCode enum, the shared file descriptor
 * and the extension registration hooks, all reached through static members.
 */
public final class Retcode {

    /**
     * Each listed constant carries its wire number in value, and the constants are declared in
     * ascending number order with no gaps, so for every listed constant the ordinal equals the
     * number; UNRECOGNIZED comes last. Implementing ProtocolMessageEnum lets the protobuf runtime
     * read numbers and descriptors from any constant.
     */
    public enum RetCode
            implements com.google.protobuf.ProtocolMessageEnum {/**
         * <pre>
         * 应答码
         * </pre>
         * <p>
         * <code>RET_OK = 0;</code>
         */
        RET_OK(0),
        /**
         * <pre>
         * 通用等待应答
         * </pre>
         * <p>
         * <code>RET_Wait = 1;</code>
         */
        RET_Wait(1),
        /**
         * <code>RET_Dialog_OK = 2;</code>
         */
        RET_Dialog_OK(2),
        /**
         * <code>RET_Msg_Decode_Err = 3;</code>
         */
        RET_Msg_Decode_Err(3),
        /**
         * <code>RET_Dialog_WaitKey = 4;</code>
         */
        RET_Dialog_WaitKey(4),
        /**
         * <code>RET_Dialog_Opt_Self = 5;</code>
         */
        RET_Dialog_Opt_Self(5),
        /**
         * <code>RET_Dialog_Call_Self = 6;</code>
         */
        RET_Dialog_Call_Self(6),
        /**
         * <code>RET_System_Error = 7;</code>
         */
        RET_System_Error(7),
        /**
         * <code>RET_Dialog_Self_Info = 8;</code>
         */
        RET_Dialog_Self_Info(8),
        /**
         * <code>RET_Dialog_Target_Info = 9;</code>
         */
        RET_Dialog_Target_Info(9),
        /**
         * <code>RET_Dialog_Self_Login = 10;</code>
         */
        RET_Dialog_Self_Login(10),
        /**
         * <code>RET_Dialog_Target_Login = 11;</code>
         */
        RET_Dialog_Target_Login(11),
        /**
         * <code>RET_Dialog_AnchorID_Info = 12;</code>
         */
        RET_Dialog_AnchorID_Info(12),
        /**
         * <pre>
         * 未找到对应频道
         * </pre>
         * <p>
         * <code>RET_NFind_Channel = 13;</code>
         */
        RET_NFind_Channel(13),
        /**
         * <pre>
         * 普通终端用户人数超过2人
         * </pre>
         * <p>
         * <code>RET_Channel_User_More2 = 14;</code>
         */
        RET_Channel_User_More2(14),
        /**
         * <pre>
         * 终端抢线遇主播方加入时报的错
         * </pre>
         * <p>
         * <code>RET_Channel_Must_Anchor = 15;</code>
         */
        RET_Channel_Must_Anchor(15),
        /**
         * <pre>
         * 禁止使用频道id
         * </pre>
         * <p>
         * <code>RET_Channel_Not_Allowed = 16;</code>
         */
        RET_Channel_Not_Allowed(16),
        /**
         * <pre>
         * 频道内未找到对端
         * </pre>
         * <p>
         * <code>RET_Channel_NFind_User = 17;</code>
         */
        RET_Channel_NFind_User(17),
        /**
         * <pre>
         * 未找到要会话的对端
         * </pre>
         * <p>
         * <code>RET_Dialog_Target_NNone = 18;</code>
         */
        RET_Dialog_Target_NNone(18),
        /**
         * <pre>
         * 绑定频道对端字段失败
         * </pre>
         * <p>
         * <code>RET_Channel_Media_Filed = 19;</code>
         */
        RET_Channel_Media_Filed(19),
        /**
         * <pre>
         * 会话状态为CS_Term_Status_Normal
         * </pre>
         * <p>
         * <code>RET_Call_Term_Status_Normal = 20;</code>
         */
        RET_Call_Term_Status_Normal(20),
        /**
         * <pre>
         * 会话状态为CS_Term_Status_Busy
         * </pre>
         * <p>
         * <code>RET_Call_Term_Status_Busy = 21;</code>
         */
        RET_Call_Term_Status_Busy(21),
        /**
         * <pre>
         * 会话状态为CS_Term_Status_Decline
         * </pre>
         * <p>
         * <code>RET_Call_Term_Status_Decline = 22;</code>
         */
        RET_Call_Term_Status_Decline(22),
        /**
         * <pre>
         * 用户状态一致
         * </pre>
         * <p>
         * <code>RET_Channel_User_Status_Same = 23;</code>
         */
        RET_Channel_User_Status_Same(23),
        /**
         * <pre>
         * 用户状态在before到after的过程中收到前端报告的状态
         * </pre>
         * <p>
         * <code>RET_Channel_User_Front_Status = 24;</code>
         */
        RET_Channel_User_Front_Status(24),
        /**
         * <pre>
         * 回收超时
         * </pre>
         * <p>
         * <code>RET_Channel_Close_TimeOut = 25;</code>
         */
        RET_Channel_Close_TimeOut(25),
        /**
         * <pre>
         * 企业id为空
         * </pre>
         * <p>
         * <code>RET_Dialog_Company_ID_None = 26;</code>
         */
        RET_Dialog_Company_ID_None(26),
        /**
         * <pre>
         * 企业已到人数上线
         * </pre>
         * <p>
         * <code>RET_Dialog_Company_Limit = 27;</code>
         */
        RET_Dialog_Company_Limit(27),
        /**
         * <pre>
         * 企业员工限制
         * </pre>
         * <p>
         * <code>RET_Dialog_Company_User_Limit = 28;</code>
         */
        RET_Dialog_Company_User_Limit(28),
        /**
         * <pre>
         * 超过指定时间加入
         * </pre>
         * <p>
         * <code>RET_Dialog_Join_TimeOut = 29;</code>
         */
        RET_Dialog_Join_TimeOut(29),
        /**
         * <pre>
         * 会议超时
         * </pre>
         * <p>
         * <code>RET_Dialog_Meeting_TimeOut = 30;</code>
         */
        RET_Dialog_Meeting_TimeOut(30),
        /**
         * <pre>
         * 多次出错
         * </pre>
         * <p>
         * <code>RET_Mark_Channel_Multi_Errors = 31;</code>
         */
        RET_Mark_Channel_Multi_Errors(31),
        /**
         * <pre>
         * 要标记频道，调用者需要是所有者
         * </pre>
         * <p>
         * <code>RET_Mark_Channel_Need_Owner = 32;</code>
         */
        RET_Mark_Channel_Need_Owner(32),
        /**
         * <pre>
         * 标记频道所有者不匹配
         * </pre>
         * <p>
         * <code>RET_Mark_Channel_Not_Owner = 33;</code>
         */
        RET_Mark_Channel_Not_Owner(33),
        /**
         * <pre>
         * 互斥标记
         * </pre>
         * <p>
         * <code>RET_Mark_Channel_Mutual_Exclusion = 34;</code>
         */
        RET_Mark_Channel_Mutual_Exclusion(34),
        /**
         * <pre>
         * 录制无法接通
         * </pre>
         * <p>
         * <code>RET_Record_Host_Unreachable = 35;</code>
         */
        RET_Record_Host_Unreachable(35),
        /**
         * <pre>
         * 请求类型不支持
         * </pre>
         * <p>
         * <code>RET_Record_Type_Not_Support = 36;</code>
         */
        RET_Record_Type_Not_Support(36),
        /**
         * <pre>
         * mongo 会话为nil
         * </pre>
         * <p>
         * <code>RET_DB_Mongo_Session_Nil = 37;</code>
         */
        RET_DB_Mongo_Session_Nil(37),
        /**
         * <pre>
         * mongo 查询出错
         * </pre>
         * <p>
         * <code>RET_DB_Mongo_Query_Err = 38;</code>
         */
        RET_DB_Mongo_Query_Err(38),
        /**
         * <pre>
         * 录制找不到缩写
         * </pre>
         * <p>
         * <code>RET_Record_Not_Find = 39;</code>
         */
        RET_Record_Not_Find(39),
        /**
         * <pre>
         * 已存在录制
         * </pre>
         * <p>
         * <code>RET_Record_Has_Find = 40;</code>
         */
        RET_Record_Has_Find(40),
        /**
         * <pre>
         * 推送对象为nil
         * </pre>
         * <p>
         * <code>RET_Push_Is_Nil = 41;</code>
         */
        RET_Push_Is_Nil(41),
        /**
         * <pre>
         * Gate is nil 无用户id
         * </pre>
         * <p>
         * <code>RET_Gate_Is_Nil = 42;</code>
         */
        RET_Gate_Is_Nil(42),
        /**
         * <pre>
         * Gate RET_Gate_User_Aimed to ident
         * </pre>
         * <p>
         * <code>RET_Gate_User_Aimed = 43;</code>
         */
        RET_Gate_User_Aimed(43),
        /**
         * <pre>
         * Gate not  registe user ident to anchor
         * </pre>
         * <p>
         * <code>RET_Gate_User_Aim_Fail = 44;</code>
         */
        RET_Gate_User_Aim_Fail(44),
        /**
         * <code>RET_Channel_User_Was_Removed = 45;</code>
         */
        RET_Channel_User_Was_Removed(45),
        /**
         * Stands for a number that this enum does not list. Its -1 is never handed out: getNumber
         * throws for it, forNumber returns null rather than this constant, and only valueOf with a
         * descriptor index of -1 yields it.
         */
        UNRECOGNIZED(-1),
        ;

        /**
         * <pre>
         * 应答码
         * </pre>
         * <p>
         * <code>RET_OK = 0;</code>
         */
        public static final int RET_OK_VALUE = 0;
        /**
         * <pre>
         * 通用等待应答
         * </pre>
         * <p>
         * <code>RET_Wait = 1;</code>
         */
        public static final int RET_Wait_VALUE = 1;
        /**
         * <code>RET_Dialog_OK = 2;</code>
         */
        public static final int RET_Dialog_OK_VALUE = 2;
        /**
         * <code>RET_Msg_Decode_Err = 3;</code>
         */
        public static final int RET_Msg_Decode_Err_VALUE = 3;
        /**
         * <code>RET_Dialog_WaitKey = 4;</code>
         */
        public static final int RET_Dialog_WaitKey_VALUE = 4;
        /**
         * <code>RET_Dialog_Opt_Self = 5;</code>
         */
        public static final int RET_Dialog_Opt_Self_VALUE = 5;
        /**
         * <code>RET_Dialog_Call_Self = 6;</code>
         */
        public static final int RET_Dialog_Call_Self_VALUE = 6;
        /**
         * <code>RET_System_Error = 7;</code>
         */
        public static final int RET_System_Error_VALUE = 7;
        /**
         * <code>RET_Dialog_Self_Info = 8;</code>
         */
        public static final int RET_Dialog_Self_Info_VALUE = 8;
        /**
         * <code>RET_Dialog_Target_Info = 9;</code>
         */
        public static final int RET_Dialog_Target_Info_VALUE = 9;
        /**
         * <code>RET_Dialog_Self_Login = 10;</code>
         */
        public static final int RET_Dialog_Self_Login_VALUE = 10;
        /**
         * <code>RET_Dialog_Target_Login = 11;</code>
         */
        public static final int RET_Dialog_Target_Login_VALUE = 11;
        /**
         * <code>RET_Dialog_AnchorID_Info = 12;</code>
         */
        public static final int RET_Dialog_AnchorID_Info_VALUE = 12;
        /**
         * <pre>
         * 未找到对应频道
         * </pre>
         * <p>
         * <code>RET_NFind_Channel = 13;</code>
         */
        public static final int RET_NFind_Channel_VALUE = 13;
        /**
         * <pre>
         * 普通终端用户人数超过2人
         * </pre>
         * <p>
         * <code>RET_Channel_User_More2 = 14;</code>
         */
        public static final int RET_Channel_User_More2_VALUE = 14;
        /**
         * <pre>
         * 终端抢线遇主播方加入时报的错
         * </pre>
         * <p>
         * <code>RET_Channel_Must_Anchor = 15;</code>
         */
        public static final int RET_Channel_Must_Anchor_VALUE = 15;
        /**
         * <pre>
         * 禁止使用频道id
         * </pre>
         * <p>
         * <code>RET_Channel_Not_Allowed = 16;</code>
         */
        public static final int RET_Channel_Not_Allowed_VALUE = 16;
        /**
         * <pre>
         * 频道内未找到对端
         * </pre>
         * <p>
         * <code>RET_Channel_NFind_User = 17;</code>
         */
        public static final int RET_Channel_NFind_User_VALUE = 17;
        /**
         * <pre>
         * 未找到要会话的对端
         * </pre>
         * <p>
         * <code>RET_Dialog_Target_NNone = 18;</code>
         */
        public static final int RET_Dialog_Target_NNone_VALUE = 18;
        /**
         * <pre>
         * 绑定频道对端字段失败
         * </pre>
         * <p>
         * <code>RET_Channel_Media_Filed = 19;</code>
         */
        public static final int RET_Channel_Media_Filed_VALUE = 19;
        /**
         * <pre>
         * 会话状态为CS_Term_Status_Normal
         * </pre>
         * <p>
         * <code>RET_Call_Term_Status_Normal = 20;</code>
         */
        public static final int RET_Call_Term_Status_Normal_VALUE = 20;
        /**
         * <pre>
         * 会话状态为CS_Term_Status_Busy
         * </pre>
         * <p>
         * <code>RET_Call_Term_Status_Busy = 21;</code>
         */
        public static final int RET_Call_Term_Status_Busy_VALUE = 21;
        /**
         * <pre>
         * 会话状态为CS_Term_Status_Decline
         * </pre>
         * <p>
         * <code>RET_Call_Term_Status_Decline = 22;</code>
         */
        public static final int RET_Call_Term_Status_Decline_VALUE = 22;
        /**
         * <pre>
         * 用户状态一致
         * </pre>
         * <p>
         * <code>RET_Channel_User_Status_Same = 23;</code>
         */
        public static final int RET_Channel_User_Status_Same_VALUE = 23;
        /**
         * <pre>
         * 用户状态在before到after的过程中收到前端报告的状态
         * </pre>
         * <p>
         * <code>RET_Channel_User_Front_Status = 24;</code>
         */
        public static final int RET_Channel_User_Front_Status_VALUE = 24;
        /**
         * <pre>
         * 回收超时
         * </pre>
         * <p>
         * <code>RET_Channel_Close_TimeOut = 25;</code>
         */
        public static final int RET_Channel_Close_TimeOut_VALUE = 25;
        /**
         * <pre>
         * 企业id为空
         * </pre>
         * <p>
         * <code>RET_Dialog_Company_ID_None = 26;</code>
         */
        public static final int RET_Dialog_Company_ID_None_VALUE = 26;
        /**
         * <pre>
         * 企业已到人数上线
         * </pre>
         * <p>
         * <code>RET_Dialog_Company_Limit = 27;</code>
         */
        public static final int RET_Dialog_Company_Limit_VALUE = 27;
        /**
         * <pre>
         * 企业员工限制
         * </pre>
         * <p>
         * <code>RET_Dialog_Company_User_Limit = 28;</code>
         */
        public static final int RET_Dialog_Company_User_Limit_VALUE = 28;
        /**
         * <pre>
         * 超过指定时间加入
         * </pre>
         * <p>
         * <code>RET_Dialog_Join_TimeOut = 29;</code>
         */
        public static final int RET_Dialog_Join_TimeOut_VALUE = 29;
        /**
         * <pre>
         * 会议超时
         * </pre>
         * <p>
         * <code>RET_Dialog_Meeting_TimeOut = 30;</code>
         */
        public static final int RET_Dialog_Meeting_TimeOut_VALUE = 30;
        /**
         * <pre>
         * 多次出错
         * </pre>
         * <p>
         * <code>RET_Mark_Channel_Multi_Errors = 31;</code>
         */
        public static final int RET_Mark_Channel_Multi_Errors_VALUE = 31;
        /**
         * <pre>
         * 要标记频道，调用者需要是所有者
         * </pre>
         * <p>
         * <code>RET_Mark_Channel_Need_Owner = 32;</code>
         */
        public static final int RET_Mark_Channel_Need_Owner_VALUE = 32;
        /**
         * <pre>
         * 标记频道所有者不匹配
         * </pre>
         * <p>
         * <code>RET_Mark_Channel_Not_Owner = 33;</code>
         */
        public static final int RET_Mark_Channel_Not_Owner_VALUE = 33;
        /**
         * <pre>
         * 互斥标记
         * </pre>
         * <p>
         * <code>RET_Mark_Channel_Mutual_Exclusion = 34;</code>
         */
        public static final int RET_Mark_Channel_Mutual_Exclusion_VALUE = 34;
        /**
         * <pre>
         * 录制无法接通
         * </pre>
         * <p>
         * <code>RET_Record_Host_Unreachable = 35;</code>
         */
        public static final int RET_Record_Host_Unreachable_VALUE = 35;
        /**
         * <pre>
         * 请求类型不支持
         * </pre>
         * <p>
         * <code>RET_Record_Type_Not_Support = 36;</code>
         */
        public static final int RET_Record_Type_Not_Support_VALUE = 36;
        /**
         * <pre>
         * mongo 会话为nil
         * </pre>
         * <p>
         * <code>RET_DB_Mongo_Session_Nil = 37;</code>
         */
        public static final int RET_DB_Mongo_Session_Nil_VALUE = 37;
        /**
         * <pre>
         * mongo 查询出错
         * </pre>
         * <p>
         * <code>RET_DB_Mongo_Query_Err = 38;</code>
         */
        public static final int RET_DB_Mongo_Query_Err_VALUE = 38;
        /**
         * <pre>
         * 录制找不到缩写
         * </pre>
         * <p>
         * <code>RET_Record_Not_Find = 39;</code>
         */
        public static final int RET_Record_Not_Find_VALUE = 39;
        /**
         * <pre>
         * 已存在录制
         * </pre>
         * <p>
         * <code>RET_Record_Has_Find = 40;</code>
         */
        public static final int RET_Record_Has_Find_VALUE = 40;
        /**
         * <pre>
         * 推送对象为nil
         * </pre>
         * <p>
         * <code>RET_Push_Is_Nil = 41;</code>
         */
        public static final int RET_Push_Is_Nil_VALUE = 41;
        /**
         * <pre>
         * Gate is nil 无用户id
         * </pre>
         * <p>
         * <code>RET_Gate_Is_Nil = 42;</code>
         */
        public static final int RET_Gate_Is_Nil_VALUE = 42;
        /**
         * <pre>
         * Gate RET_Gate_User_Aimed to ident
         * </pre>
         * <p>
         * <code>RET_Gate_User_Aimed = 43;</code>
         */
        public static final int RET_Gate_User_Aimed_VALUE = 43;
        /**
         * <pre>
         * Gate not  registe user ident to anchor
         * </pre>
         * <p>
         * <code>RET_Gate_User_Aim_Fail = 44;</code>
         */
        public static final int RET_Gate_User_Aim_Fail_VALUE = 44;
        /**
         * <code>RET_Channel_User_Was_Removed = 45;</code>
         */
        public static final int RET_Channel_User_Was_Removed_VALUE = 45;

        /**
         * Shared lookup object given to the protobuf runtime through internalGetValueMap; one
         * instance serves every caller, and it keeps no state of its own, only delegating to
         * forNumber.
         */
        private static final com.google.protobuf.Internal.EnumLiteMap<
                RetCode> internalValueMap =
                new com.google.protobuf.Internal.EnumLiteMap<RetCode>() {
                    // Called with a number read from input; the result is a listed constant or
                    // null, never UNRECOGNIZED.
                    public RetCode findValueByNumber(int number) {
                        // Delegating keeps one source of truth: adding a case to the switch in
                        // forNumber is enough for this map to see the new number.
                        return RetCode.forNumber(number);
                    }
                };

        /**
         * Returns the number a constant was built with; for listed constants this equals both its
         * *_VALUE field and its ordinal, so RET_Wait gives 1.
         */
        public final int getNumber() {
            // UNRECOGNIZED holds -1, which is not a number in this list, so it is refused rather
            // than returned as if it were one.
            if (this == UNRECOGNIZED) {
                // Callers holding a constant that may be UNRECOGNIZED must check for it before
                // calling this, or catch this exception.
                throw new java.lang.IllegalArgumentException(
                        "Can't get the number of an unknown enum value.");
            }
            // Value set once by the constructor and never changed afterwards.
            return value;
        }

        /**
         * @deprecated Use {@link #forNumber(int)} instead.
         */
        @java.lang.Deprecated
        public static RetCode valueOf(int value) {
            // Same result as forNumber, including null for unknown numbers, under the older name.
            return forNumber(value);
        }

        /**
         * Maps an integer to its constant by exact match. Example: 14 returns
         * RET_Channel_User_More2, while 46 and -1 both return null, so -1 does not give
         * UNRECOGNIZED. Callers must handle null for any number outside 0 through 45.
         */
        public static RetCode forNumber(int value) {
            // Cases run 0 through 45 in declaration order; a new constant needs a matching case
            // here, or both forNumber and the value map will treat its number as unknown.
            switch (value) {
                case 0:
                    return RET_OK;
                case 1:
                    return RET_Wait;
                case 2:
                    return RET_Dialog_OK;
                case 3:
                    return RET_Msg_Decode_Err;
                case 4:
                    return RET_Dialog_WaitKey;
                case 5:
                    return RET_Dialog_Opt_Self;
                case 6:
                    return RET_Dialog_Call_Self;
                case 7:
                    return RET_System_Error;
                case 8:
                    return RET_Dialog_Self_Info;
                case 9:
                    return RET_Dialog_Target_Info;
                case 10:
                    return RET_Dialog_Self_Login;
                case 11:
                    return RET_Dialog_Target_Login;
                case 12:
                    return RET_Dialog_AnchorID_Info;
                case 13:
                    return RET_NFind_Channel;
                case 14:
                    return RET_Channel_User_More2;
                case 15:
                    return RET_Channel_Must_Anchor;
                case 16:
                    return RET_Channel_Not_Allowed;
                case 17:
                    return RET_Channel_NFind_User;
                case 18:
                    return RET_Dialog_Target_NNone;
                case 19:
                    return RET_Channel_Media_Filed;
                case 20:
                    return RET_Call_Term_Status_Normal;
                case 21:
                    return RET_Call_Term_Status_Busy;
                case 22:
                    return RET_Call_Term_Status_Decline;
                case 23:
                    return RET_Channel_User_Status_Same;
                case 24:
                    return RET_Channel_User_Front_Status;
                case 25:
                    return RET_Channel_Close_TimeOut;
                case 26:
                    return RET_Dialog_Company_ID_None;
                case 27:
                    return RET_Dialog_Company_Limit;
                case 28:
                    return RET_Dialog_Company_User_Limit;
                case 29:
                    return RET_Dialog_Join_TimeOut;
                case 30:
                    return RET_Dialog_Meeting_TimeOut;
                case 31:
                    return RET_Mark_Channel_Multi_Errors;
                case 32:
                    return RET_Mark_Channel_Need_Owner;
                case 33:
                    return RET_Mark_Channel_Not_Owner;
                case 34:
                    return RET_Mark_Channel_Mutual_Exclusion;
                case 35:
                    return RET_Record_Host_Unreachable;
                case 36:
                    return RET_Record_Type_Not_Support;
                case 37:
                    return RET_DB_Mongo_Session_Nil;
                case 38:
                    return RET_DB_Mongo_Query_Err;
                case 39:
                    return RET_Record_Not_Find;
                case 40:
                    return RET_Record_Has_Find;
                case 41:
                    return RET_Push_Is_Nil;
                case 42:
                    return RET_Gate_Is_Nil;
                case 43:
                    return RET_Gate_User_Aimed;
                case 44:
                    return RET_Gate_User_Aim_Fail;
                case 45:
                    return RET_Channel_User_Was_Removed;
                // Any number without a case, whether negative or above 45, falls through to null.
                default:
                    return null;
            }
        }

        /**
         * Exposes the shared map above so the runtime can turn numbers into constants through the
         * EnumLiteMap interface alone.
         */
        public static com.google.protobuf.Internal.EnumLiteMap<RetCode>
        internalGetValueMap() {
            return internalValueMap;
        }

        ;

        /**
         * Looks up this constant's descriptor by ordinal, so it depends on the constants being
         * declared in the same order as the descriptor's values; for example RET_NFind_Channel,
         * ordinal 13, gets value entry 13.
         */
        public final com.google.protobuf.Descriptors.EnumValueDescriptor
        getValueDescriptor() {
            return getDescriptor().getValues().get(ordinal());
        }

        /**
         * Instance form of getDescriptor required by ProtocolMessageEnum; every constant returns
         * the same enum descriptor.
         */
        public final com.google.protobuf.Descriptors.EnumDescriptor
        getDescriptorForType() {
            return getDescriptor();
        }

        /**
         * Takes the first enum type from the file descriptor, so index 0 holds only while this
         * enum stays first in that file. Calling Retcode.getDescriptor here forces the outer
         * class's static initializer to run if it has not run yet.
         */
        public static final com.google.protobuf.Descriptors.EnumDescriptor
        getDescriptor() {
            return com.miriren.common.entity.proto.Retcode.getDescriptor().getEnumTypes().get(0);
        }

        /**
         * Cached once at class setup because values() builds a new array on each call; valueOf
         * with a descriptor indexes into this copy instead.
         */
        private static final RetCode[] VALUES = values();

        /**
         * Maps a reflection descriptor to its constant by the descriptor's index, the reverse of
         * getValueDescriptor.
         */
        public static RetCode valueOf(
                com.google.protobuf.Descriptors.EnumValueDescriptor desc) {
            // Compared by identity, so a value descriptor from any other enum is rejected even
            // when its index would fall inside VALUES.
            if (desc.getType() != getDescriptor()) {
                throw new java.lang.IllegalArgumentException(
                        "EnumValueDescriptor is not for this type.");
            }
            // Index -1 is read as a value this enum does not list and maps to UNRECOGNIZED instead
            // of indexing the array.
            if (desc.getIndex() == -1) {
                return UNRECOGNIZED;
            }
            // Index i returns the constant with ordinal i; for example index 13 gives
            // RET_NFind_Channel, whose number is also 13.
            return VALUES[desc.getIndex()];
        }

        /**
         * Wire number for this constant; it is -1 only for UNRECOGNIZED.
         */
        private final int value;

        /**
         * Enum constructors are private by language rule; each constant passes its number here
         * once, when the enum class is set up.
         */
        private RetCode(int value) {
            this.value = value;
        }
    }
    /**
     * Private so the holder is never instantiated; every member it exposes is static.
     */
    private Retcode() {
    }

    /**
     * Takes a lite registry and adds nothing to it, so calling it leaves the registry unchanged.
     */
    public static void registerAllExtensions(
            com.google.protobuf.ExtensionRegistryLite registry) {
    }

    /**
     * Full-registry overload that forwards to the lite form above.
     */
    public static void registerAllExtensions(
            com.google.protobuf.ExtensionRegistry registry) {
        // The cast selects the ExtensionRegistryLite overload; without it the call would resolve
        // to this same method and recurse without end.
        registerAllExtensions(
                (com.google.protobuf.ExtensionRegistryLite) registry);
    }

    /**
     * Invoking this static method first triggers the static block below, so once class
     * initialization completes the returned descriptor is set.
     */
    public static com.google.protobuf.Descriptors.FileDescriptor
    getDescriptor() {
        return descriptor;
    }

    /**
     * Not final because it is written inside the assigner callback rather than directly by the
     * initializer; it stays null until the static block has run that callback.
     */
    private static com.google.protobuf.Descriptors.FileDescriptor
            descriptor;

    static {
        // Serialized form of the descriptor, split into concatenated string literals and read only
        // by the protobuf runtime. It must describe the same values in the same order as the
        // constants above, because getValueDescriptor and valueOf index by position.
        java.lang.String[] descriptorData = {
                "\n\024client/retcode.proto\022\005proto*\234\n\n\007RetC" +
                        "ode\022\n\n\006RET_OK\020\000\022\014\n\010RET_Wait\020\001\022\021\n\rRET_Dia" +
                        "log_OK\020\002\022\026\n\022RET_Msg_Decode_Err\020\003\022\026\n\022RET" +
                        "_Dialog_WaitKey\020\004\022\027\n\023RET_Dialog_Opt_Sel" +
                        "f\020\005\022\030\n\024RET_Dialog_Call_Self\020\006\022\024\n\020RET_Sys" +
                        "tem_Error\020\007\022\030\n\024RET_Dialog_Self_Info\020\010\022\032" +
                        "\n\026RET_Dialog_Target_Info\020\t\022\031\n\025RET_Dialog" +
                        "_Self_Login\020\n\022\033\n\027RET_Dialog_Target_Login" +
                        "\020\013\022\034\n\030RET_Dialog_AnchorID_Info\020\014\022\025\n\021RET_" +
                        "NFind_Channel\020\r\022\032\n\026RET_Channel_User_More" +
                        "2\020\016\022\033\n\027RET_Channel_Must_Anchor\020\017\022\033\n\027RET_" +
                        "Channel_Not_Allowed\020\020\022\032\n\026RET_Channel_NF" +
                        "ind_User\020\021\022\033\n\027RET_Dialog_Target_NNone\020\022\022" +
                        "\033\n\027RET_Channel_Media_Filed\020\023\022\037\n\033RET_Call" +
                        "_Term_Status_Normal\020\024\022\035\n\031RET_Call_Term_" +
                        "Status_Busy\020\025\022 \n\034RET_Call_Term_Status_D" +
                        "ecline\020\026\022 \n\034RET_Channel_User_Status_Same" +
                        "\020\027\022!\n\035RET_Channel_User_Front_Status\020\030\022\035\n" +
                        "\031RET_Channel_Close_TimeOut\020\031\022\036\n\032RET_Dial" +
                        "og_Company_ID_None\020\032\022\034\n\030RET_Dialog_Comp" +
                        "any_Limit\020\033\022!\n\035RET_Dialog_Company_User_L" +
                        "imit\020\034\022\033\n\027RET_Dialog_Join_TimeOut\020\035\022\036\n\032R" +
                        "ET_Dialog_Meeting_TimeOut\020\036\022!\n\035RET_Mark_" +
                        "Channel_Multi_Errors\020\037\022\037\n\033RET_Mark_Chan" +
                        "nel_Need_Owner\020 \022\036\n\032RET_Mark_Channel_Not" +
                        "_Owner\020!\022%\n!RET_Mark_Channel_Mutual_Excl" +
                        "usion\020\"\022\037\n\033RET_Record_Host_Unreachable\020#" +
                        "\022\037\n\033RET_Record_Type_Not_Support\020$\022\034\n\030RET" +
                        "_DB_Mongo_Session_Nil\020%\022\032\n\026RET_DB_Mongo" +
                        "_Query_Err\020&\022\027\n\023RET_Record_Not_Find\020\'\022\027" +
                        "\n\023RET_Record_Has_Find\020(\022\023\n\017RET_Push_Is_Ni" +
                        "l\020)\022\023\n\017RET_Gate_Is_Nil\020*\022\027\n\023RET_Gate_Us" +
                        "er_Aimed\020+\022\032\n\026RET_Gate_User_Aim_Fail\020,\022 " +
                        "\n\034RET_Channel_User_Was_Removed\020-B\003\370\001\001b\006pr" +
                        "oto3"
        };
        // Callback the runtime invokes with the built descriptor; it is the only place the
        // descriptor field is assigned.
        com.google.protobuf.Descriptors.FileDescriptor.InternalDescriptorAssigner assigner =
                new com.google.protobuf.Descriptors.FileDescriptor.InternalDescriptorAssigner() {
                    // Receives the fully built file descriptor as root.
                    public com.google.protobuf.ExtensionRegistry assignDescriptors(
                            com.google.protobuf.Descriptors.FileDescriptor root) {
                        // Publishes the built descriptor for getDescriptor and, through it, for
                        // the enum's descriptor methods.
                        descriptor = root;
                        // Returning null hands back no extension registry to use with this file.
                        return null;
                    }
                };
        // Parses the serialized data, links it against the dependency array, which is empty here,
        // and passes the result to the assigner above; this runs once, when the outer class is
        // initialized.
        com.google.protobuf.Descriptors.FileDescriptor
                .internalBuildGeneratedFileFrom(descriptorData,
                        new com.google.protobuf.Descriptors.FileDescriptor[]{
                        }, assigner);
    }

}
