/*
 * Uses VideoModule's behaviour unchanged; it adds and overrides nothing.
 */
package com.dalvevio.liveguo.module;

import com.dalvevio.library.module.VideoModule;

public class VideoModuleImp extends VideoModule {
}
