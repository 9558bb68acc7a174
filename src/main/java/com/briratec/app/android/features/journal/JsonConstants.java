/*
 * Key names used for journal JSON objects and their entries within this package.
 */
package com.briratec.app.android.features.journal;

class JsonConstants {
    static final String JOURNALS = "journals";
    static final String TIMESTAMP = "timestamp";
    static final String VALUE = "value";
    static final String ENTRIES = "entries";
    static final String TYPE = "type";
    static final String DATE = "date";
}
