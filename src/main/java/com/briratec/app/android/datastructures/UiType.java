/*
 * Two UI variants, default and ACER.
 */
package com.briratec.app.android.datastructures;

public enum UiType {
    DEFAULT,
    ACER
}
