/*
 * Holder for login and register input. The copy constructor takes only type, user and password,
 * leaving code and phone null, and a null source gives the defaults.
 */
package com.sysaro.sdk.login2;

public class LoginParams {

    public int type = 0;
    public String user = null;
    public String password = null;
    public String code = null;
    public String phone = null;

    public LoginParams() {

    }

    protected LoginParams(LoginParams src) {
        if (src == null) return;
        type = src.type;
        user = src.user;
        password = src.password;
    }

}
