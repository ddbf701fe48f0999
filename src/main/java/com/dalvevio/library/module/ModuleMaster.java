/*
 * One shared registry that keeps no modules of its own. Each getter reads the registered delegate
 * on every call and forwards to it, so results reflect whichever IModuleMaster was set last.
 * Callers must handle null until the app registers, and a module the delegate returns as null
 * passes through unchanged.
 */
package com.dalvevio.library.module;

/**
 * Module registry: hands out the modules of the IModuleMaster that the app sets, or null before
 * one is set.
 */
public class ModuleMaster implements IModuleMaster {

    private static final ModuleMaster instance = new ModuleMaster();
    /**
     * The app's module holder, replaced as a whole by setModuleMaster rather than merged.
     */
    private IModuleMaster moduleMaster;

    public static ModuleMaster getInstance() {
        return instance;
    }

    /**
     * Passing null makes every getter give null again.
     */
    public void setModuleMaster(IModuleMaster moduleMaster) {
        this.moduleMaster = moduleMaster;
    }

    @Override
    public AppModule getAppModule() {
        // Every getter below follows the same pattern: a null check, then a forward.
        return moduleMaster == null ? null : moduleMaster.getAppModule();
    }

    @Override
    public LoginModule getLoginModule() {
        return moduleMaster == null ? null : moduleMaster.getLoginModule();
    }

    @Override
    public MessageModule getMessageModule() {
        return moduleMaster == null ? null : moduleMaster.getMessageModule();
    }

    @Override
    public NearModule getNearModule() {
        return moduleMaster == null ? null : moduleMaster.getNearModule();
    }

    @Override
    public PayModule getPayModule() {
        return moduleMaster == null ? null : moduleMaster.getPayModule();
    }

    @Override
    public UserModule getUserModule() {
        return moduleMaster == null ? null : moduleMaster.getUserModule();
    }

    @Override
    public LiveModule getLiveModule() {
        return moduleMaster == null ? null : moduleMaster.getLiveModule();
    }

    @Override
    public VideoModule getVideoModule() {
        return moduleMaster == null ? null : moduleMaster.getVideoModule();
    }

    @Override
    public VerificationModule getVerificationModule() {
        return moduleMaster == null ? null : moduleMaster.getVerificationModule();
    }
}
