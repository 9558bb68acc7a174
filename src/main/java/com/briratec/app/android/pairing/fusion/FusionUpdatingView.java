/*
 * Screen shown while a Fusion update runs. It passes the names and images to the shared updating
 * screen and records the follow-up screen in the inherited mNext when the update completes or
 * fails. getNextView reads that field: an error screen is returned as stored, and any other value
 * yields a new FusionUpToDateView. Back returns null.
 */
package com.briratec.app.android.pairing.fusion;

import android.content.Context;

import com.briratec.app.android.R;
import com.briratec.app.android.pairing.PairingView;
import com.briratec.app.android.pairing.UpdatingView;

public class FusionUpdatingView extends UpdatingView {

    public FusionUpdatingView(Context context, PairingView.OnPairingAction action) {
        super(   context
               , action
               , R.string.briratec
               , R.string.fusion
               , getImageId()
               , R.drawable.fusion_logo);
    }

    @Override
    protected void onViewCreation(Integer... args) {
        super.onViewCreation(args);
    }

    @Override
    public PairingView getDefaultNextView() {
        // Each switch here compares the literal "sbw", which matches no case, so the default
        // branch runs; this method always returns a FusionConnectedView.
        switch ("sbw") {
            case "acer": return new FusionUpToDateView(getContext(), getListener());

            default:
                return new FusionConnectedView(getContext(), getListener());
        }
    }

    @Override
    public void onUpdateCompleted() {
        switch ("sbw") {
            case "acer":
                // With the "sbw" key the default branch runs, so completion stores a
                // FusionConnectedView in mNext.
                mNext = new FusionUpToDateView(getContext(), getListener());
                break;

            default:
                mNext = new FusionConnectedView(getContext(), getListener());
                break;
        }
        // mNext is assigned before this call, so it is already in place when the parent's
        // completion handling runs.
        super.onUpdateCompleted();
    }

    @Override
    public void onUpdateFailed(String errorString) {
        // The failure screen is stored first and then the advance is triggered, so getNextView
        // passes it through.
        mNext = new FusionUnableToCompleteUpdateView(getContext(), getListener(), errorString);
        notifyNextClicked();
    }

    @Override
    public PairingView getBackView() {
        return null;
    }

    @Override
    public PairingView getNextView() {
        // Only a failure screen in mNext is returned as it is. Otherwise a new FusionUpToDateView
        // is built, whatever mNext holds.
        if (mNext instanceof FusionUnableToCompleteUpdateView) {
            return mNext;
        }
        return new FusionUpToDateView(getContext(),getListener());
    }

    /**
     * This must be static because it is called inside the constructor's super(...) arguments,
     * before the instance exists. With the "sbw" key it returns image_fusion.
     */
    private static int getImageId() {
        switch ("sbw") {
            case "acer": return R.drawable.meet_fusion;

            default: return R.drawable.image_fusion;
        }
    }
}
