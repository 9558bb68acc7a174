package com.briratec.app.feedback;

import android.content.Context;

import com.briratec.app.model.User;

import java.util.Map;

/**
 * Contract for a feedback/support channel. Callers pair init with end around its use.
 */
public interface Feedback {
    /**
     * Opportunity for the implementor to set up its feedback channel, log in users, etc.
     *
     * @param activityContext
     * @param me
     */
    public void init(Context activityContext, User me);

    /**
     * Opportunity for the implementor to release what it set up in init.
     *
     * @param activityContext
     */
    public void end(Context activityContext);

    /**
     * If there are tips to display, then the implementor should display them on the UI,
     * and return true here.
     *
     * @param activityContext
     * @return if the implementor has tips to show on the UI.
     */
    public boolean showTips(Context activityContext);

    /**
     * Add a string key and string value to the feedback data collection.
     *
     * @param key
     * @param value
     */
    public void addCustomData(String key, String value);

    /**
     * show the support section
     *
     * @param activityContext
     * @param me
     */
    public void showSupport(Context activityContext, User me);

    /**
     * Same as showSupport, with extra key/value lines. Null is treated as no extra data.
     */
    public void showSupport(Context activityContext, User me, Map<String, String> customData);

    /**
     * Show the feedback screen.
     *
     * @param activityContext
     * @param me
     * @param customData
     */
    public void showFeedback(Context activityContext, User me, Map<String, String> customData);
}
