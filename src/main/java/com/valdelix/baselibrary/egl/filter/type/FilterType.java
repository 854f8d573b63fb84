/*
 * Enum with a single constant, SOURCE, and no fields or methods.
 */
package com.valdelix.baselibrary.egl.filter.type;

public enum FilterType {
    SOURCE
}
