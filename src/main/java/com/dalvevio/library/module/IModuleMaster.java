/*
 * Lists the modules an app supplies; ModuleMaster implements it by forwarding to the instance the
 * app registers.
 */
package com.dalvevio.library.module;

public interface IModuleMaster {
    AppModule getAppModule();

    LoginModule getLoginModule();

    MessageModule getMessageModule();

    NearModule getNearModule();

    PayModule getPayModule();

    UserModule getUserModule();

    LiveModule getLiveModule();

    VideoModule getVideoModule();

    VerificationModule getVerificationModule();
}
