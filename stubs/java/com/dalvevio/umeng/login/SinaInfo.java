// Stands in for the Weibo account that the Umeng sign-in (not served) hands back.
package com.dalvevio.umeng.login;

public class SinaInfo {
    public String accessToken;
}
