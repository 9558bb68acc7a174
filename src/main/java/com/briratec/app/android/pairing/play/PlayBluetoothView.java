/*
 * Pairing step that gets Bluetooth turned on before a Play device is connected. On creation it
 * inflates the activate-Bluetooth layout and starts a scan. The connect button then either warns
 * that Bluetooth is off or shows a reminder dialog, whose positive button asks the listener to
 * show peripherals. The help link opens a web dialog, back leads to the charge step and next leads
 * to the connecting step.
 */
package com.briratec.app.android.pairing.play;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;

import com.briratec.app.android.R;
import com.briratec.app.android.dialogs.BriratecInfoDialog;
import com.briratec.app.android.dialogs.BriratecWebDialog;
import com.briratec.app.android.pairing.PairingView;
import com.briratec.app.util.BluetoothUtil;

@SuppressLint("ViewConstructor")
public class PlayBluetoothView extends PairingView {

    public PlayBluetoothView(Context context, OnPairingAction listener) {
        super(context, listener);
    }

    @Override
    public void onViewCreation(Integer... args) {
        super.onViewCreation();

        addView(R.layout.play_config_activate_bluetooth);
        // Scanning starts as soon as the step is shown, before the user presses connect.
        startScan();
    }

    @Override
    protected void setClickables() {
        // Keeps the base class handlers, then adds the two buttons of this layout.
        super.setClickables();

        findViewById(R.id.having_trouble).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BriratecWebDialog.show(getContext(), getResources().getString(R.string.play_help_url));
            }
        });
        findViewById(R.id.connect_device).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // user is ready to scan, either Bluetooth is already on, or ask the user to turn it on
                if (BluetoothUtil.isBluetoothOn()) {
                    showReminderDialog();
                } else {
                    showTurnOnBluetoothDialog();
                }
            }
        });
    }

    /**
     * The dialog only informs, and no button handler is set here, so the user stays on this step
     * and must press connect again after turning Bluetooth on.
     */
    private void showTurnOnBluetoothDialog() {
        BriratecInfoDialog turnOnDialog = new BriratecInfoDialog(getContext());
        turnOnDialog.setWarningMode();
        turnOnDialog.setMessage(R.string.error_bluetooth_off);
        turnOnDialog.show();
    }

    private void showReminderDialog() {
        // Declared final so the positive-button listener can dismiss this same dialog.
        final BriratecInfoDialog reminderDialog = new BriratecInfoDialog(getContext());
        reminderDialog.setTitle(R.string.PAIRING_POPUP_CONNECT_TITLE);
        reminderDialog.setMessage(R.string.PAIRING_POPUP_CONNECT_MESSAGE);
        reminderDialog.setPositiveButton(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismisses before notifying, so the dialog is closed whatever the listener does
                // next.
                reminderDialog.dismiss();
                notifyShowPeripherals();
            }
        });
        reminderDialog.show();
    }

    @Override
    public PairingView getBackView() {
        return new PlayChargeView(getContext(), getListener());
    }

    @Override
    public PairingView getNextView() {
        return new PlayConnectingView(getContext(), getListener());
    }

}
