/*
 * Uses MessageModule's behaviour unchanged; it adds and overrides nothing.
 */
package com.dalvevio.liveguo.module;

import com.dalvevio.library.module.MessageModule;

public class MessageModuleImp extends MessageModule {
}
