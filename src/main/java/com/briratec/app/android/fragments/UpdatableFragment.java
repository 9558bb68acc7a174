/*
 * Lets a caller hand an existing fragment a new argument Bundle after creation.
 */
package com.briratec.app.android.fragments;

import android.os.Bundle;

public interface UpdatableFragment {
    void setNewArguments (Bundle newArgument);
}
