/*
 * Declares an empty final class with no fields, constructors or methods.
 */
package com.normelix.android.utils;

public final class AppUtils$$ExternalSyntheticApiModelOutline0 {
}
