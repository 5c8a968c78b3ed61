/*
 * Four String fields that Global.saveLoginData reads and writes to SharedPreferences under their
 * own keys, together with the phone. Putting null there acts like removing the key, so a field
 * left null reads back through Global as an empty string.
 */
package com.syberen.werow.bean.person;

/**
 * The signed-in user that a log-in returns; Global.saveLoginData keeps it.
 */
public class LoginData {
    /**
     * 用户ID
     */
    private String uId;
    /**
     * 令牌, sent with every SECRET request
     */
    private String uToken;
    /**
     * 昵称
     */
    private String uMaskName;
    /**
     * 头像
     */
    private String uIco;

    public String getuId() {
        return uId;
    }

    public void setuId(String uId) {
        this.uId = uId;
    }

    public String getuToken() {
        return uToken;
    }

    public void setuToken(String uToken) {
        this.uToken = uToken;
    }

    public String getuMaskName() {
        return uMaskName;
    }

    public void setuMaskName(String uMaskName) {
        this.uMaskName = uMaskName;
    }

    public String getuIco() {
        return uIco;
    }

    public void setuIco(String uIco) {
        this.uIco = uIco;
    }
}
