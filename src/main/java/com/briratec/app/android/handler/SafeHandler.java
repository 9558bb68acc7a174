/*
 * Forwards each Message to a SafeHandlerListener held only through a WeakReference, so the handler
 * does not keep the listener alive.
 */
package com.briratec.app.android.handler;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

public class SafeHandler extends Handler {

    private final WeakReference<SafeHandlerListener> safeHandlerListenerWeakReference;

    public SafeHandler(SafeHandlerListener safeHandlerListener) {
        safeHandlerListenerWeakReference = new WeakReference<>(safeHandlerListener);
    }

    @Override
    public final void handleMessage(Message msg) {
        // Once the listener has been collected, messages are dropped silently.
        SafeHandlerListener safeHandlerListener = safeHandlerListenerWeakReference.get();
        if (safeHandlerListener != null) {
            safeHandlerListener.handleMessage(msg);
        }
    }

}
