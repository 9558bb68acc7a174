/*
 * Callback that SafeHandler hands each received Message to.
 */
package com.briratec.app.android.handler;

import android.os.Message;

public interface SafeHandlerListener {

    void handleMessage(Message message);

}
