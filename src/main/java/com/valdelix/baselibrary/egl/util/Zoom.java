/*
 * Enum with a single constant, CENTER_VARIABLE, and no fields or behaviour.
 */
package com.valdelix.baselibrary.egl.util;

public enum Zoom {
    CENTER_VARIABLE
}
