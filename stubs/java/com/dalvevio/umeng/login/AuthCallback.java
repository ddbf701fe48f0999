// Stands in for the Umeng social sign-in callback (not served).
package com.dalvevio.umeng.login;

public interface AuthCallback<T> {
    void onComplete(int platform, T info);

    void onCancel(int platform);

    void onError(int platform, Throwable throwable);
}
