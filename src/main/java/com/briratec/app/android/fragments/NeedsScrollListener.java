/*
 * Callback for a view that can be asked to scroll up.
 */
package com.briratec.app.android.fragments;

public interface NeedsScrollListener {
    public void scrollUp();
}
