package com.drasarex.inspection_module.core;

import com.drasarex.inspection_module.bean.AppConfig;
import com.drasarex.inspection_module.bean.InspectRecord;
import com.drasarex.inspection_module.bean.Topic;
import com.drasarex.inspection_module.bean.UserInfo;

/**
 * State of the inspection module shared by its screens: the user, the server configuration, the
 * chosen topic and the record being made.
 */
public class Constants {
    /**
     * Plain static fields with no synchronization. They are null again whenever the process starts
     * anew.
     */
    public static UserInfo userInfo;
    public static AppConfig appConfig;
    public static Topic CURRENT_TOPIC;
    public static InspectRecord CURRENT_RECORD;
}
