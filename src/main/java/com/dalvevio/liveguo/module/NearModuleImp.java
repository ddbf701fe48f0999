/*
 * Uses NearModule's behaviour unchanged; it adds and overrides nothing.
 */
package com.dalvevio.liveguo.module;

import com.dalvevio.library.module.NearModule;

public class NearModuleImp extends NearModule {
}
