/*
 * Uses PayModule's behaviour unchanged; it adds and overrides nothing.
 */
package com.dalvevio.liveguo.module;

import com.dalvevio.library.module.PayModule;

public class PayModuleImp extends PayModule {
}
