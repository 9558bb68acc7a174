/*
 * Callback for handing over heart-rate result data and a bundle of primitives.
 */
package com.briratec.app.android.receivers;

import android.os.Bundle;

public interface HeartRateReceiver {

    public void onReceiveHeartRateData(Bundle resultData, Bundle primitives);
}
