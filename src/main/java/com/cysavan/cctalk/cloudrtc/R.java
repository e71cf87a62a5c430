package com.cysavan.cctalk.cloudrtc;

public final class R {
    private R() {
    }

    public static final class string {
        private string() {
        }

        public static final int rtc_permission_cancel_text = 2131886879;
        public static final int rtc_permission_deny_text = 2131886880;
        public static final int rtc_permission_setting_text = 2131886881;
        public static final int rtc_permission_sure_text = 2131886882;
    }
}
