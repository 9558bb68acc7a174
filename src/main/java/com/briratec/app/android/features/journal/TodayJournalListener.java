/*
 * Callback that receives today's value for the journal type named by getType.
 */
package com.briratec.app.android.features.journal;

interface TodayJournalListener {
    JournalType getType();

    void onNewValueAvailable(int value);
}
