package com.briratec.app.android.chat;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Offers ready-made chat messages under a greeting; the one picked goes to the listener.
 */
public class CannedMessagesDialog extends DialogFragment {
    private static final String TAG = "CannedMessagesDialog";
    private static final String ARG_HEADER = "header";
    private static final String ARG_MESSAGES = "messages";

    private OnClickCannedMessageListener listener;

    public interface OnClickCannedMessageListener {
        void onClick(String message);
    }

    public static CannedMessagesDialog newInstance(String header, List<String> messages) {
        Bundle args = new Bundle();
        args.putString(ARG_HEADER, header);
        args.putStringArrayList(ARG_MESSAGES, new ArrayList<>(messages));
        CannedMessagesDialog dialog = new CannedMessagesDialog();
        dialog.setArguments(args);
        return dialog;
    }

    public void setOnClickCannedMessageListener(OnClickCannedMessageListener listener) {
        this.listener = listener;
    }

    public void show(FragmentManager manager) {
        show(manager, TAG);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final ArrayList<String> messages = getArguments().getStringArrayList(ARG_MESSAGES);
        return new AlertDialog.Builder(getActivity())
                .setTitle(getArguments().getString(ARG_HEADER))
                .setItems(messages.toArray(new String[0]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onClick(messages.get(which));
                        }
                    }
                })
                .create();
    }
}
