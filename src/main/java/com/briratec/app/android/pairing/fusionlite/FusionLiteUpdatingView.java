/*
 * Runs the step that installs a device update and keeps the view that follows in mNext. Completion
 * stores the connected view and then hands on to the base handler. Failure stores an error view
 * with the message and calls notifyNextClicked itself. getNextView returns mNext only when it
 * holds that error view.
 */
package com.briratec.app.android.pairing.fusionlite;

import android.content.Context;

import com.briratec.app.android.R;
import com.briratec.app.android.pairing.PairingView;
import com.briratec.app.android.pairing.UpdatingView;

public class FusionLiteUpdatingView extends UpdatingView {
    public FusionLiteUpdatingView(Context context, OnPairingAction listener) {
        // getImageId is static so it can run inside the super(...) call; with the literal "sbw" it
        // returns fusion_lite_updating.
        super(context, listener, R.string.briratec, R.string.sh03p, getImageId(), R.drawable.fusion_lite_logo);
    }

    @Override
    protected void onViewCreation(Integer... data) {
        super.onViewCreation(data);
    }

    @Override
    public PairingView getDefaultNextView() {
        // With the literal "sbw" this returns the connected view, the same choice
        // onUpdateCompleted stores.
        switch ("sbw") {
            case "acer":
                return new FusionLiteUpToDateView(getContext(), getListener());
            default:
                return new FusionLiteConnectedView(getContext(), getListener());
        }
    }

    @Override
    public void onUpdateCompleted() {
        // mNext is assigned before super.onUpdateCompleted() runs, so it is already set when the
        // base handler runs; because "sbw" never equals "acer", it holds the connected view.
        switch ("sbw") {
            case "acer":
                mNext = new FusionLiteUpToDateView(getContext(), getListener());
                break;
            default:
                mNext = new FusionLiteConnectedView(getContext(), getListener());
                break;
        }
        super.onUpdateCompleted();
    }

    /**
     * Unlike completion, failure does not call the base handler. It stores the error view and
     * moves on through notifyNextClicked, and getNextView returns this view because it is a
     * FusionLiteUnableToCompleteUpdateView.
     */
    @Override
    public void onUpdateFailed(String error) {
        mNext = new FusionLiteUnableToCompleteUpdateView(getContext(), getListener(), error);
        notifyNextClicked();
    }

    @Override public PairingView getBackView() { return null; }
    /**
     * The failure view set by onUpdateFailed, or else a fixed target, which differs from the
     * default next target and from what onUpdateCompleted sets.
     */
    @Override public PairingView getNextView() { return mNext instanceof FusionLiteUnableToCompleteUpdateView ? mNext : new FusionLiteUpToDateView(getContext(), getListener()); }

    private static int getImageId() {
        switch ("sbw") {
            case "acer":
                return R.drawable.meet_fusion_lite;
            default:
                return R.drawable.fusion_lite_updating;
        }
    }
}
