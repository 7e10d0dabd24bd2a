package com.belravel.common.android.util;

/**
 * A value with its name, as analytics reports it.
 */
public class NamedValue {

    public final String name;
    public final String value;

    public NamedValue(String name, String value) {
        this.name = name;
        this.value = value;
    }

    @Override
    public String toString() {
        return name + "=" + value;
    }
}
