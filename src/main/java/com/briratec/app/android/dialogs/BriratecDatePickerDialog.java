/*
 * Date picker dialog built on the shared base; getDatePicker looks up the picker view from the
 * date picker layout on each call.
 */
package com.briratec.app.android.dialogs;

import android.content.Context;
import android.widget.DatePicker;

import com.briratec.app.android.R;

public class BriratecDatePickerDialog extends BriratecAbstractDialog {

    public BriratecDatePickerDialog(Context context) {
        super(context, R.layout.briratec_date_picker_dialog_layout);
    }

    public DatePicker getDatePicker() {
        return (DatePicker) findViewById(R.id.datePicker);
    }
}
