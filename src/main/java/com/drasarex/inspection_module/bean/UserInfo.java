package com.drasarex.inspection_module.bean;

/**
 * The signed-in user as the inspection server knows it.
 */
public class UserInfo {
    private String userId;
    private String userName;
    private String token;

    public String getUserName() {
        return userName;
    }

    /**
     * The token goes back to the server as the token query value of logout, loginCheck and
     * checkPermission.
     */
    public String getToken() {
        return token;
    }
}
