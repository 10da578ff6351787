// Stand-in for the vendor SDK's Account bean: the login saved on the phone.
package com.talvefen.sdk.bean;

public class Account {
    private String userName;
    private String passwd;
    private String token;
    private String openId;
    private String digst;
    private String isLogin;

    public Account(String userName, String passwd, String token, String openId, String digst, String isLogin) {
        this.userName = userName;
        this.passwd = passwd;
        this.token = token;
        this.openId = openId;
        this.digst = digst;
        this.isLogin = isLogin;
    }

    public String getUserName() {
        return userName;
    }

    public String getPasswd() {
        return passwd;
    }

    public String getToken() {
        return token;
    }

    public String getOpenId() {
        return openId;
    }

    public String getDigst() {
        return digst;
    }

    public String getIsLogin() {
        return isLogin;
    }

    public boolean isLogin() {
        return "true".equals(isLogin) && token != null && token.length() > 0;
    }
}
