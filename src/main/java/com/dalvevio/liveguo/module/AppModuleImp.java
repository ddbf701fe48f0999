/*
 * Uses AppModule's behaviour unchanged; it adds and overrides nothing.
 */
package com.dalvevio.liveguo.module;

import com.dalvevio.library.module.AppModule;

public class AppModuleImp extends AppModule {
}
