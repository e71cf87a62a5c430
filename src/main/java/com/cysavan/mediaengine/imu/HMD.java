/*
 * Sends newline-terminated text commands over a CDC link and turns the replies into booleans, ints
 * or strings. Each public method builds its command from its own lowercased method name, read from
 * the call stack, followed by space-separated arguments and "\n"; for example, setBright(15) sends
 * "setbright 15\n". After a successful send, receiveCdcData fills a ReceiveResult. The reply
 * counts only when the sent command starts with its first part, and then the second part is read.
 * A failed send or an unmatched reply gives false, null, 0 or BRIGHTNESS_DEFAULT rather than an
 * exception.
 */
package com.cysavan.mediaengine.imu;

import android.util.Log;

public class HMD {
    private static final String TAG = "HMD";
    private static final String OK = "OK";
    private static final String ENTER = "\n";
    private static final String SPACE = " ";
    /**
     * Null only when the constructor got null; every method checks it and then returns its failure
     * value without sending.
     */
    private CDC mCDC = null;

    public HMD(CDC mCDC) {
        if (mCDC == null) {
            // Only logs; the null link is still stored.
            Log.wtf(TAG, "cdc can not be null!!!!");
        }
        this.mCDC = mCDC;
    }

    /**
     * Success needs three things: the send succeeds, the first reply part is a prefix of the
     * command, and the second part contains "OK". The test is a prefix match, so a first part of
     * "setbright" accepts the command "setbright 15\n". If receiveCdcData leaves parts[0] null,
     * startsWith throws NullPointerException.
     */
    private boolean getOKBoolean(final String sendStr) {
        boolean success = false;
        if (mCDC != null && mCDC.sendCdcData(sendStr)) {
            ReceiveResult rc = new ReceiveResult();
            mCDC.receiveCdcData(rc);
            String[] result = rc.parts;
            if (sendStr.startsWith(result[0])) {
                if ((result[1] != null) && (result[1].contains(OK))) {
                    success = true;
                }
            }
        }
        return success;
    }

    private String getString(final String sendStr) {

        // Refuses commands not ending in "\n", although every caller here appends ENTER. Returns
        // the second reply part as received, untrimmed and possibly null.
        boolean isEndwith = sendStr != null && sendStr.endsWith(ENTER);
        if (isEndwith && (mCDC != null) && mCDC.sendCdcData(sendStr)) {
            ReceiveResult rc = new ReceiveResult();
            mCDC.receiveCdcData(rc);
            String[] result = rc.parts;
            if (sendStr.startsWith(result[0])) {
                return result[1];
            }
        }
        return null;
    }


    public boolean clrEdidConf() {
        final String str;
        // On Android, stack frame 2 is this method itself, so the command is "clredidconf\n".
        // Renaming any of these methods changes what it sends, and moving this expression into a
        // helper would pick up the helper's name instead.
        str = Thread.currentThread().getStackTrace()[2].getMethodName().toLowerCase() + ENTER;
        return getOKBoolean(str);
    }

    public boolean clrHSerial() {
        final String str;
        str = Thread.currentThread().getStackTrace()[2].getMethodName().toLowerCase() + ENTER;
        return getOKBoolean(str);
    }

    public boolean clrUData() {
        final String str;
        str = Thread.currentThread().getStackTrace()[2].getMethodName().toLowerCase() + ENTER;
        return getOKBoolean(str);
    }

    public boolean clrUsbConf() {
        final String str;
        str = Thread.currentThread().getStackTrace()[2].getMethodName().toLowerCase() + ENTER;
        return getOKBoolean(str);
    }

    public boolean enableAutoBright(boolean enabled) {
        String str;
        // true is sent as 1 and false as 0, e.g. "enableautobright 1\n".
        final int m = enabled ? 1 : 0;
        str = Thread.currentThread().getStackTrace()[2].getMethodName().toLowerCase()
                + SPACE + m + ENTER;
        return getOKBoolean(str);
    }

    public boolean enableAutoSleep(boolean enabled) {
        final String str;
        final int m = enabled ? 1 : 0;
        str = Thread.currentThread().getStackTrace()[2].getMethodName().toLowerCase()
                + SPACE + m + ENTER;
        return getOKBoolean(str);
    }

    public boolean get2D3D() {
        final String str;
        str = Thread.currentThread().getStackTrace()[2].getMethodName().toLowerCase() + ENTER;
        if ((mCDC != null) && mCDC.sendCdcData(str)) {
            ReceiveResult rc = new ReceiveResult();
            mCDC.receiveCdcData(rc);
            String[] result = rc.parts;
            if (str.startsWith(result[0])) {
                if (result[1] != null) {
                    // indexOf(...) > 0 ignores a digit at position 0: a reply of "= 1" gives true,
                    // but a bare "1" gives false. A '1' after the first character wins over any
                    // '0', and every other outcome, including failures, is false.
                    if (result[1].indexOf("1") > 0) {
                        return true;
                    } else if (result[1].indexOf("0") > 0) {
                        return false;
                    } else {
                        return false;
                    }
                }
            }
        }
        return false;
    }

    public String getASinfo() {
        String str;
        str = Thread.currentThread().getStackTrace()[2].getMethodName().toLowerCase() + ENTER;
        return getString(str);
    }

    public boolean getAutoBright() {
        String str;
        str = Thread.currentThread().getStackTrace()[2].getMethodName().toLowerCase() + ENTER;
        if ((mCDC != null) && mCDC.sendCdcData(str)) {
            ReceiveResult rc = new ReceiveResult();
            mCDC.receiveCdcData(rc);
            String[] result = rc.parts;
            if (str.startsWith(result[0])) {
                if (result[1] != null) {
                    // Same reply test as get2D3D; false also covers a failed send or an unmatched
                    // reply, so "off" and "no answer" look alike.
                    if (result[1].indexOf("1") > 0) {
                        return true;
                    } else if (result[1].indexOf("0") > 0) {
                        return false;
                    } else {
                        return false;
                    }
                }
            }
        }
        return false;
    }

    public boolean getAutoSleep() {
        final String str;
        str = Thread.currentThread().getStackTrace()[2].getMethodName().toLowerCase() + ENTER;
        if ((mCDC != null) && mCDC.sendCdcData(str)) {
            ReceiveResult rc = new ReceiveResult();
            mCDC.receiveCdcData(rc);
            String[] result = rc.parts;
            if (str.startsWith(result[0])) {
                if (result[1] != null) {
                    if (result[1].indexOf("1") > 0) {
                        return true;
                    } else if (result[1].indexOf("0") > 0) {
                        return false;
                    } else {
                        return false;
                    }
                }
            }
        }
        return false;
    }

    public int getBright() {
        final String str;
        str = Thread.currentThread().getStackTrace()[2].getMethodName().toLowerCase() + ENTER;
        if ((mCDC != null) && mCDC.sendCdcData(str)) {
            ReceiveResult rc = new ReceiveResult();
            mCDC.receiveCdcData(rc);
            String[] result = rc.parts;
            if (str.startsWith(result[0])) {
                if (result[1] != null) {
                    // Reads the characters from offset 2 onwards, trimmed. For example, a reply of
                    // "= 15" yields "15". A reply shorter than 2 characters throws
                    // StringIndexOutOfBoundsException, which the NumberFormatException handler
                    // does not catch.
                    result[1] = result[1].substring(0 + 2).trim();
                    try {
                        return Integer.parseInt(result[1]);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                        // This is the same default returned for a failed send, so a real
                        // brightness of 12 and a failure look alike.
                        return BRIGHTNESS_DEFAULT;
                    }

                }
            }
        }
        return BRIGHTNESS_DEFAULT;
    }


    //Gets device state information
    public String getDeviceStat(int value) {
        final String str;
        // The value is appended as decimal text, e.g. getDeviceStat(3) sends "getdevicestat 3\n".
        str = Thread.currentThread().getStackTrace()[2].getMethodName().toLowerCase()
                + SPACE + value + ENTER;
        return getString(str);
    }

    public String getDispTemp() {
        final String str;
        str = Thread.currentThread().getStackTrace()[2].getMethodName().toLowerCase() + ENTER;
        return getString(str);
    }

    public int getDisplayDistance() {
        final String str;
        str = Thread.currentThread().getStackTrace()[2].getMethodName().toLowerCase() + ENTER;
        if ((mCDC != null) && mCDC.sendCdcData(str)) {
            ReceiveResult rc = new ReceiveResult();
            mCDC.receiveCdcData(rc);
            String[] result = rc.parts;
            if (str.startsWith(result[0])) {
                if (result[1] != null) {
                    // A negative distance such as -32 needs three characters, so this
                    // reads everything from offset 2 onwards.
                    result[1] = result[1].substring(0 + 2).trim();
                    try {
                        return Integer.parseInt(result[1]);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                        // 0 is also a distance that setDisplayDistance accepts, so a failure and a
                        // real 0 look alike.
                        return 0;
                    }

                }
            }
        }
        return 0;
    }

    public String getEdidConf() {
        final String str;
        str = Thread.currentThread().getStackTrace()[2].getMethodName().toLowerCase() + ENTER;
        return getString(str);
    }

    public String getFirmver() {
        final String str;
        str = Thread.currentThread().getStackTrace()[2].getMethodName().toLowerCase() + ENTER;
        return getString(str);
    }

    //Gets the device serial number
    public String getHSerial() {
        final String str;
        str = Thread.currentThread().getStackTrace()[2].getMethodName().toLowerCase() + ENTER;
        return getString(str);
    }

    public boolean getMute() {
        final String str;
        str = Thread.currentThread().getStackTrace()[2].getMethodName().toLowerCase() + ENTER;
        if ((mCDC != null) && mCDC.sendCdcData(str)) {
            ReceiveResult rc = new ReceiveResult();
            mCDC.receiveCdcData(rc);
            String[] result = rc.parts;
            if (str.startsWith(result[0])) {
                if (result[1] != null) {
                    // Parsed the same way as get2D3D.
                    if (result[1].indexOf("1") > 0) {
                        return true;
                    } else if (result[1].indexOf("0") > 0) {
                        return false;
                    } else {
                        return false;
                    }
                }

            }
        }
        return false;
    }

    public int getPdmismatch() {
        final String str;
        str = Thread.currentThread().getStackTrace()[2].getMethodName().toLowerCase() + ENTER;
        if ((mCDC != null) && mCDC.sendCdcData(str)) {
            ReceiveResult rc = new ReceiveResult();
            mCDC.receiveCdcData(rc);
            String[] result = rc.parts;
            if (str.startsWith(result[0])) {
                if (result[1] != null) {
                    // Parsed like getBright, including the exception for replies under two
                    // characters; a failure returns 0, the same value as NO_CAPABILITY_MISMATCH.
                    result[1] = result[1].substring(0 + 2).trim();
                    try {
                        return Integer.parseInt(result[1]);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                        return 0;
                    }
                }
            }
        }
        return 0;
    }

    public int getSystemStat() {
        final String str;
        str = Thread.currentThread().getStackTrace()[2].getMethodName().toLowerCase() + ENTER;
        if ((mCDC != null) && mCDC.sendCdcData(str)) {
            ReceiveResult rc = new ReceiveResult();
            mCDC.receiveCdcData(rc);
            String[] result = rc.parts;
            if (str.startsWith(result[0])) {
                if (result[1] != null) {
                    // Same parsing as getBright, but failures return 0.
                    result[1] = result[1].substring(0 + 2).trim();
                    try {
                        return Integer.parseInt(result[1]);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                        return 0;
                    }

                }
            }
        }
        return 0;
    }

    public int getTempMode() {
        final String str;
        str = Thread.currentThread().getStackTrace()[2].getMethodName().toLowerCase() + ENTER;
        if ((mCDC != null) && mCDC.sendCdcData(str)) {
            ReceiveResult rc = new ReceiveResult();
            mCDC.receiveCdcData(rc);
            String[] result = rc.parts;
            if (str.startsWith(result[0])) {

                if (result[1] != null) {
                    // Same parsing as getBright, but failures return 0.
                    result[1] = result[1].substring(0 + 2).trim();
                    try {
                        return Integer.parseInt(result[1]);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                        return 0;
                    }

                }
            }
        }

        return 0;
    }

    public String getUData(String key, int len) {
        final String str;
        str = Thread.currentThread().getStackTrace()[2].getMethodName().toLowerCase()
                + SPACE + key + SPACE + len + ENTER;
        return getString(str);
    }

    public String getUsbConf() {
        final String str;
        str = Thread.currentThread().getStackTrace()[2].getMethodName().toLowerCase() + ENTER;
        return getString(str);
    }

    public boolean getext2Port() {
        final String str;
        str = Thread.currentThread().getStackTrace()[2].getMethodName().toLowerCase() + ENTER;
        if ((mCDC != null) && mCDC.sendCdcData(str)) {
            ReceiveResult rc = new ReceiveResult();
            mCDC.receiveCdcData(rc);
            String[] result = rc.parts;
            if (str.startsWith(result[0])) {
                if (result[1] != null) {
                    // Parsed the same way as get2D3D; the command word is "getext2port".
                    if (result[1].indexOf("1") > 0) {
                        return true;
                    } else if (result[1].indexOf("0") > 0) {
                        return false;
                    } else {
                        return false;
                    }
                }

            }
        }
        return false;
    }

    //set 2d 3d
    public boolean set2D3D(boolean enabled) {
        final String str;
        final int m = enabled ? 1 : 0;
        str = Thread.currentThread().getStackTrace()[2].getMethodName().toLowerCase()
                + SPACE + m + ENTER;
        return getOKBoolean(str);
    }


    public boolean setBright(int m) {
        final String str;
        // The range is inclusive, 0 to 20; anything else returns false without sending.
        // AUTO_BRIGHTNESS (50) lies outside it, so setBright(50) is rejected.
        if ((m < BRIGHTNESS_MIN) || (m > BRIGHTNESS_MAX)) {
            return false;
        }
        str = Thread.currentThread().getStackTrace()[2].getMethodName().toLowerCase()
                + SPACE + m + ENTER;
        return getOKBoolean(str);
    }


    /**
     * 设置显示距离调节,范围 -32 ~ 256, 且为8的整数倍
     */
    public boolean setDisplayDistance(final int dist) {
        // (dist & 7) != 0 rejects values that are not multiples of 8 and also works for negatives
        // in two's complement: -32 & 7 is 0 and passes, while -30 & 7 is 2 and fails. 264 passes
        // the mask but exceeds 256.
        if (dist < DISPLAY_DISTANCE_MIN || dist > DISPLAY_DISTANCE_MAX || (dist & 7) != 0) {
            return false;
        }

        final String sendStr = Thread.currentThread().getStackTrace()[2].getMethodName().toLowerCase()
                + SPACE + dist + ENTER;
        return getOKBoolean(sendStr);
    }

    public boolean setEdidConf(String str1, String str2, int str3, int str4, int str5, String str6) {
        final String str;
        // Arguments go out in order with no checks. String concatenation writes a null argument as
        // the text "null", and a space inside one adds fields.
        str = Thread.currentThread().getStackTrace()[2].getMethodName().toLowerCase()
                + SPACE + str1 + SPACE + str2 + SPACE + str3 + SPACE + str4 + SPACE + str5
                + SPACE + str6 + ENTER;
        return getOKBoolean(str);
    }

    public boolean setHSerial(String str) {
        final String str1;
        // A null serial, or one containing a space, returns false without sending, which keeps the
        // serial a single field of the space-separated command.
        if ((str!=null)&&!str.contains(" ")){
            str1 = Thread.currentThread().getStackTrace()[2].getMethodName().toLowerCase() + SPACE + str + ENTER;
            return getOKBoolean(str1);
        }
        return false;
    }

    public boolean setInitialize() {
        final String str;
        str = Thread.currentThread().getStackTrace()[2].getMethodName().toLowerCase() + ENTER;
        return getOKBoolean(str);
    }
    //if param true  ,it's no sound
    public boolean setMute(boolean m) {
        final String str;
        final int mute = m ? 1 : 0;
        // Sent as 1 or 0, e.g. setMute(true) sends "setmute 1\n".
        str = Thread.currentThread().getStackTrace()[2].getMethodName().toLowerCase() + SPACE + mute + ENTER;
        return getOKBoolean(str);
    }

    public boolean setUData(String str1, String str2) {
        final String str;
        // No checks are made: a space inside str1 or str2 adds fields to the command.
        str = Thread.currentThread().getStackTrace()[2].getMethodName().toLowerCase()
                + SPACE + str1 + SPACE + str2 + ENTER;
        return getOKBoolean(str);
    }

    public boolean setUsbConf(String str1, String str2, String str3, String str4, String str5) {
        final String str;
        str = Thread.currentThread().getStackTrace()[2].getMethodName().toLowerCase()
                + SPACE + str1 + SPACE + str2 + SPACE + str3 + SPACE + str4
                + SPACE + str5 + ENTER;
        return getOKBoolean(str);
    }

    public boolean setext2Port(boolean enabled) {
        final String str;
        final int m = enabled ? 1 : 0;
        str = Thread.currentThread().getStackTrace()[2].getMethodName().toLowerCase()
                + SPACE + m + ENTER;

        return getOKBoolean(str);
    }

    public static final int NO_CAPABILITY_MISMATCH = 0;
    public static final int CAPABILITY_MISMATCH = 1;

    public static final int AUTO_BRIGHTNESS = 50;
    /**
     * Returned by getBright when no number can be read or the exchange fails.
     */
    public static final int BRIGHTNESS_DEFAULT = 12;
    public static final int BRIGHTNESS_MIN = 0;
    public static final int BRIGHTNESS_MAX = 20;

    /**
     * 显示距离, 范围 -32 ~ 256
     */
    public static final int DISPLAY_DISTANCE_MIN = -32;
    public static final int DISPLAY_DISTANCE_MAX = 256;
}
