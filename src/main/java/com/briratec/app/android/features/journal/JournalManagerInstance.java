package com.briratec.app.android.features.journal;

import android.content.Context;

import com.briratec.app.model.User;

/**
 * Lazily created static holder that lets code without DependencyInjector access reach the
 * JournalManager.
 */
public class JournalManagerInstance {
    // This is kind of an abuse of an instance since the journal manager will still live after the activity is destroyed
    // but this time slice that this will be null is very small so we can just be careful if we want to use it in a place
    // where it won't be caught by Dependency Injector.
    private JournalManager journalManager;
    private static JournalManagerInstance instance;

    public void setJournalManager(JournalManager journalManager) {
        this.journalManager = journalManager;
    }

    /**
     * Not synchronized; meant for main-thread use.
     */
    public static JournalManagerInstance getInstance() {
        if (instance == null) {
            instance = new JournalManagerInstance();
        }
        return instance;
    }

    public void notifyDataSetChanged(Context context, User user) {
        // The manager may not be set yet or may be gone; in that case the call does nothing.
        if (journalManager != null) {
            journalManager.notifyDataSetChanged(context, user);
        }
    }
}
