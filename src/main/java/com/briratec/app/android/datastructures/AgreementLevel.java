/*
 * Three levels of agreement: none, shown, or required.
 */
package com.briratec.app.android.datastructures;

public enum AgreementLevel {
    NONE,
    SHOW,
    REQUIRE
}
