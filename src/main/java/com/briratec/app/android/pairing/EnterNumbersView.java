/*
 * Collects a four-character code in four single-character boxes, typed on an in-layout hexadecimal
 * KeyboardView while the system soft keyboard stays hidden. position holds the index of the active
 * box. setPosition highlights that box; when the index leaves 0 to 3, it instead hides the
 * keyboard, clears the highlight and resets position to 0. Box taps, keyboard keys and the show,
 * container and next buttons all work through setPosition, showKeyboard and hideKeyboard. The next
 * button checks the code, the network and Bluetooth in that order, and advances only after the
 * user confirms the code in a dialog.
 */
package com.briratec.app.android.pairing;

import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.briratec.app.android.R;
import com.briratec.app.android.dialogs.BriratecInfoDialog;
import com.briratec.app.util.BluetoothUtil;
import com.briratec.app.util.NetworkUtil;
import com.briratec.app.util.UnicodeUtil;

public abstract class EnterNumbersView extends PairingView {
    /**
     * Key codes sent by the special keys of the hexadecimal keyboard; any other code is treated as
     * a character to type.
     */
    private final int CLEAR = 55005;
    private final int DEL = 55006;
    private final int DONE = 55007;

    private final int FIRST_POSITION = 0;
    private final int LAST_POSITION = 3;

    private EditText[] mEditTexts;
    /**
     * Index of the box the next typed character goes into. It may briefly hold -1 or 4 inside
     * setPosition before hideKeyboard resets it to 0.
     */
    private int position = 0;
    private KeyboardView mKeyboardView;

    public EnterNumbersView(Context context, OnPairingAction listener) {
        super(context, listener);
    }

    @Override
    protected void onViewCreation(Integer... integers) {
        super.onViewCreation();

        OnClickListener onEditTextClickedListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Highlights and records the tapped box before showKeyboard, whose setPosition
                // call then re-selects that same box; an unknown id leaves position unchanged.
                setSelectedBox(v.getId());
                setPositionFrom(v.getId());
                showKeyboard();
            }
        };

        OnTouchListener onEditTextTouchedListener = new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes the touch, so the event is first passed to the box's own
                // onTouchEvent to keep its normal handling, including firing the click listener on
                // release.
                v.onTouchEvent(event);
                InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
                return true;
            }
        };

        addView(R.layout.enter_numbers_layout);

        mEditTexts = new EditText[4];
        mEditTexts[0] = (EditText) findViewById(R.id.box_one);
        mEditTexts[1] = (EditText) findViewById(R.id.box_two);
        mEditTexts[2] = (EditText) findViewById(R.id.box_three);
        mEditTexts[3] = (EditText) findViewById(R.id.box_four);

        mEditTexts[0].setOnClickListener(onEditTextClickedListener);
        mEditTexts[1].setOnClickListener(onEditTextClickedListener);
        mEditTexts[2].setOnClickListener(onEditTextClickedListener);
        mEditTexts[3].setOnClickListener(onEditTextClickedListener);

        // Keep the soft input keyboard hidden when a box is touched
        mEditTexts[0].setOnTouchListener(onEditTextTouchedListener);
        mEditTexts[1].setOnTouchListener(onEditTextTouchedListener);
        mEditTexts[2].setOnTouchListener(onEditTextTouchedListener);
        mEditTexts[3].setOnTouchListener(onEditTextTouchedListener);

        // Starts with box one highlighted; the keyboard's visibility at this point comes from the
        // layout.
        setPosition(FIRST_POSITION);

        mKeyboardView = (KeyboardView) findViewById(R.id.keyboard);
        mKeyboardView.setKeyboard(new Keyboard(getContext(), R.xml.hexadecimal_keyboard));
        mKeyboardView.setPreviewEnabled(false);
        mKeyboardView.setOnKeyboardActionListener(new KeyboardView.OnKeyboardActionListener() {
            @Override
            public void swipeUp() {}

            @Override
            public void swipeRight() {}

            @Override
            public void swipeLeft() {}

            @Override
            public void swipeDown() {}

            @Override
            public void onText(CharSequence text) {}

            @Override
            public void onRelease(int primaryCode) {}

            @Override
            public void onPress(int primaryCode) {}

            @Override
            public void onKey(int primaryCode, int[] keyCodes) {
                switch (primaryCode) {
                    case CLEAR:
                        for (EditText view : mEditTexts) {
                            view.setText("");
                        }
                        setPosition(FIRST_POSITION);
                        break;
                    // DEL clears the current box if it has text and stays there. On an empty box
                    // it steps back one, e.g. at position 0, setPosition(-1) hides the keyboard
                    // and resets position to 0.
                    case DEL:
                        EditText view = getViewFromPosition();

                        if (view.getText().length() > 0) {
                            view.setText("");
                        } else {
                            setPosition(position - 1);
                        }

                        break;
                    // DONE hides the keyboard and passes 0, which matches no generated view id, so
                    // no box stays highlighted.
                    case DONE:
                        hideKeyboard();
                        setSelectedBox(0);
                        break;
                    default:
                        if(position < FIRST_POSITION || position > LAST_POSITION) {
                            break;
                        }
                        // The key code is turned into its character, written over the active box,
                        // and the cursor advances. E.g. typing at position 3 calls setPosition(4),
                        // which hides the keyboard and resets position to 0.
                        String character = UnicodeUtil.getCharFromInt(primaryCode);
                        mEditTexts[position].setText(character);
                        setPosition(position + 1);
                }
            }
        });

        // Blinking hint animation
        findViewById(R.id.triangle).startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.blink));
    }

    @Override
    protected void setClickables() {
        super.setClickables();

        findViewById(R.id.show_keyboard).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showKeyboard();
            }
        });

        // Tapping the surrounding container hides the keyboard, which also resets position, so
        // show_keyboard resumes at box one.
        findViewById(R.id.container).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
               hideKeyboard();
            }
        });

        findViewById(R.id.next).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order, and the first failure shows a warning. E.g. boxes 1, A,
                // empty, F give code 1AF of length 3, so the incomplete-code warning appears even
                // though a later box is filled.
                if (getCode().length() < 4) {
                    BriratecInfoDialog dialog = new BriratecInfoDialog(getContext());
                    dialog.setWarningMode();

                    dialog.setMessage(R.string.code_incomplete);
                    dialog.show();
                } else if(!NetworkUtil.isNetworkAvailable(getContext())) {
                    BriratecInfoDialog dialog = new BriratecInfoDialog(getContext());
                    dialog.setWarningMode();

                    dialog.setMessage(R.string.error_offline);
                    dialog.show();
                } else if(!BluetoothUtil.isBluetoothOn()) {
                    BriratecInfoDialog dialog = new BriratecInfoDialog(getContext());
                    dialog.setWarningMode();

                    dialog.setMessage(R.string.error_bluetooth_off);
                    dialog.show();
                } else {
                    // The confirmation shows the entered code, and notifyNextClicked runs only
                    // from its positive button.
                    final BriratecInfoDialog dialog = new BriratecInfoDialog(getContext());
                    dialog.setMessage(R.string.PAIRING_TOUCH_ENTERNUMBER_POPUP_TEXT, getCode());
                    dialog.setPositiveButton(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            notifyNextClicked();
                            dialog.dismiss();
                        }
                    });
                    dialog.setNegativeButton(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                }
            }
        });
    }

    /**
     * Concatenates the boxes in order; empty boxes add nothing, so the length counts filled boxes
     * only while each box holds one character.
     */
    protected String getCode() {
        String code = "";
        for (EditText e : mEditTexts) {
            code += e.getText().toString();
        }
        return code;
    }

    private void setPosition(int pos) {
        this.position = pos;

        // Out-of-range positions end input: hideKeyboard then overwrites position with 0.
        if (pos > LAST_POSITION || pos < FIRST_POSITION) {
            hideKeyboard();
            setSelectedBox(0);
        } else {
            setSelectedBox(getViewFromPosition().getId());
        }
    }

    private void showKeyboard() {
        mKeyboardView.setVisibility(View.VISIBLE);
        // Re-applies the stored position so the active box is highlighted again as the keyboard
        // appears.
        setPosition(position);
    }

    private void hideKeyboard() {
        mKeyboardView.setVisibility(View.GONE);
        // Resets the cursor to box one whenever the keyboard closes, including right after
        // setPosition has stored an out-of-range value.
        position = FIRST_POSITION;
    }

    private void setSelectedBox(int id) {
        for (EditText e : mEditTexts) {
            // The box whose id matches is selected and all others are deselected; an id that
            // matches no box, such as 0, deselects all of them.
            e.setSelected(e.getId() == id);
        }
    }

    private void setPositionFrom(int layoutId) {
        switch (layoutId) {
            case R.id.box_one:
                position = 0;
                break;
            case R.id.box_two:
                position = 1;
                break;
            case R.id.box_three:
                position = 2;
                break;
            case R.id.box_four:
                position = 3;
                break;
            default:
                break;
        }
    }

    private EditText getViewFromPosition() {
        return mEditTexts[position];
    }
}
