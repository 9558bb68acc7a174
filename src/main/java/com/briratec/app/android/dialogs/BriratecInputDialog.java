/*
 * Builds an input dialog on the info dialog base. The constructor sets a default negative button
 * and a lighter title. Each call to one of the two field factories inflates a row layout and
 * appends it to the edit_text_container group, then appends a 10dp spacer below it. Fields
 * therefore stack in call order, and the returned EditText lets the caller read or change the
 * field after it has been added.
 */
package com.briratec.app.android.dialogs;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.briratec.app.android.R;

public class BriratecInputDialog extends BriratecInfoDialog {
    public BriratecInputDialog(Context context) {
        this(context, R.layout.briratec_input_dialog_layout);
    }

    /**
     * Subclasses pass their own layout here, and that layout must contain edit_text_container,
     * because every field factory looks it up with findViewById.
     */
    protected BriratecInputDialog(Context aContext, int aLayoutRef) {
        super(aContext, aLayoutRef);
        // The negative button gets the base class's default listener, built for this dialog.
        setNegativeButton(getDefaultButtonListener(this));
        setTitleToLighterWeight();
    }

    // Return the plain EditText in case it needs immediate modification (such as clearing text)
    public EditText getNewEditTextField(int textHint, int imageRef) {
        View inflatedEditTextInclude = View.inflate(getContext(), R.layout.image_with_edittext_layout, null);
        EditText editTextField = (EditText) inflatedEditTextInclude.findViewById(R.id.text);

        // A hint id of 0 or less leaves the layout's own hint in place.
        if (textHint > 0)
            editTextField.setHint(textHint);

        ImageView infoImageView = (ImageView) inflatedEditTextInclude.findViewById(R.id.image);

        // With an image id the icon is made visible; with 0 or less the icon keeps its layout
        // visibility and the text is centered both ways in its row.
        if(imageRef > 0) {
            infoImageView.setVisibility(View.VISIBLE);
            infoImageView.setImageResource(imageRef);
        } else {
            editTextField.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
        }
        ViewGroup editTextGroup = (ViewGroup)findViewById(R.id.edit_text_container);

        editTextGroup.addView(inflatedEditTextInclude);

        // The spacer is appended after the row, so each later field sits 10dp below this one.
        addSpaceWasterView();

        return editTextField;
    }

    /**
     * Unlike getNewEditTextField, this row has a text header and is prefilled with contents, and
     * no hint or icon is set.
     */
    public EditText getNewEditTextFieldWithHeader(String header, final String contents) {
        View edittextHeaderInclude = View.inflate(getContext(), R.layout.edittext_with_header_layout, null);
        TextView headerTextView = (TextView) edittextHeaderInclude.findViewById(R.id.header);
        headerTextView.setText(header);
        final EditText editTextField = (EditText) edittextHeaderInclude.findViewById(R.id.text);
        editTextField.setText(contents);
        // Posting queues the caret move until the view is attached, which puts the cursor after
        // the prefilled text, for example at index 5 for "hello".
        editTextField.post(new Runnable() {
            @Override
            public void run() {
                editTextField.setSelection(editTextField.getText().length());
            }
        });

        ViewGroup editTextGroup = (ViewGroup)findViewById(R.id.edit_text_container);

        editTextGroup.addView(edittextHeaderInclude);
        addSpaceWasterView();

        return editTextField;
    }

    private void addSpaceWasterView() {
        //used to create space between edit text fields
        View spaceWaster = new View(this.getContext());
        DisplayMetrics displayMetrics = this.getContext().getResources().getDisplayMetrics();
        // Height is 10dp in pixels, truncated by the int cast: density 2.0 gives 20 px, and
        // density 1.5 gives 15 px.
        spaceWaster.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)(displayMetrics.density * 10.0f)));

        ViewGroup editTextGroup = (ViewGroup)findViewById(R.id.edit_text_container);
        editTextGroup.addView(spaceWaster);;
    }
}
