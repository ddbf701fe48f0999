/*
 * Empty base type for the pay module the registry hands out.
 */
package com.dalvevio.library.module;

public abstract class PayModule {
}
