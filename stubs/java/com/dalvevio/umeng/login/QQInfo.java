// Stands in for the QQ account that the Umeng sign-in (not served) hands back.
package com.dalvevio.umeng.login;

public class QQInfo {
    public String accessToken;
    public String openid;
}
