package com.dalvevio.login;

import com.dalvevio.bean.LoginModel;

/**
 * Posted on EventBus when a login completes.
 */
public class LoginEvent {
    public LoginModel data;
}
