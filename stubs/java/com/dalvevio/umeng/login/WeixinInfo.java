// Stands in for the WeChat account that the Umeng sign-in (not served) hands back.
package com.dalvevio.umeng.login;

public class WeixinInfo {
    public String accessToken;
    public String openid;
}
