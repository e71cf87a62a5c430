package com.cysavan.hisrtcengine;

/**
 * Maps the RTC engine's numeric user ids to the app's user ids, the way AlviVanModel does for its
 * engine; here both are 32-bit numbers.
 */
public class HisrtcModel {

    /**
     * The cast keeps the low 32 bits; larger values wrap around.
     */
    public Integer transferUserId(long uid) {
        return (int) uid;
    }
}
