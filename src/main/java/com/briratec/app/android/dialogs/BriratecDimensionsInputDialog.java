/*
 * Collects a height, weight or stride from the user in imperial or metric units and reports it
 * through a listener in metric units. The constructor titles the dialog from the DimensionType's
 * string resources and dispatches to a setup method that adds prefilled input fields and installs
 * a positive-button handler. Each handler parses the fields with the device locale's NumberFormat,
 * converts imperial input to metric, range-checks the result and calls the listener. Unparsable or
 * out-of-range input is routed through a ParseException to a warning dialog, and the input dialog
 * is dismissed in every case.
 */
package com.briratec.app.android.dialogs;

import android.content.Context;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;

import com.crashlytics.android.Crashlytics;
import com.briratec.app.android.R;
import com.briratec.app.exceptions.BriratecUnexpectedCodePathException;
import com.briratec.app.util.WeightsAndMeasuresUtil;

import java.text.NumberFormat;
import java.text.ParseException;

public class BriratecDimensionsInputDialog extends BriratecInputDialog {

    /**
     * Receives each accepted value; only the public constructor sets it, and the protected
     * constructor adds no fields or buttons.
     */
    private ReturnValueListener listener;

    protected BriratecDimensionsInputDialog(Context context) {
        super(context);
    }

    public BriratecDimensionsInputDialog(final Context context, DimensionType dimensionType, final int unitsOfMeasurement, final double value,
                                       ReturnValueListener listener) {
        super(context);
        this.listener = listener;
        // A unitsOfMeasurement of 1 selects the imperial unit name and imperial fields; any other
        // value is treated as metric.
        setTitle(dimensionType.titleFormatter, this.getContext().getString(
                unitsOfMeasurement == 1 ? dimensionType.titleImperialUnits : dimensionType.titleMetricUnits));
        // Each case builds the unit-specific fields and registers the positive-button handler that
        // validates them.
        switch (dimensionType) {
            case HEIGHT:
                setUpHeight(unitsOfMeasurement, value);
                break;
            case WEIGHT:
                setUpWeight(unitsOfMeasurement, value);
                break;
            case STRIDE:
                setUpStride(unitsOfMeasurement, value);
                break;
            // All three current constants have a branch; a new constant without one is logged to
            // Crashlytics, and no setup method is called for it.
            default:
                Crashlytics.getInstance().core.logException(new BriratecUnexpectedCodePathException("Unknown DimensionType"));
                break;
        }
    }

    private void setUpHeight(final int unitOfMeasurement, double value) {
        if (unitOfMeasurement == 1) {
            // Element 0 holds the feet and element 1 the inches that prefill the two fields.
            int[] currentFeetAndInches = WeightsAndMeasuresUtil.getImperialHeightComponents(value);
            String currentFeet = String.valueOf(currentFeetAndInches[0]);
            String currentInches = String.valueOf(currentFeetAndInches[1]);

            final EditText feetText = getNewEditTextFieldWithHeader(getContext().getString(R.string.LOGIN_FEET), currentFeet);
            // The phone input class brings up a dial-pad style keyboard for entering digits.
            feetText.setInputType(InputType.TYPE_CLASS_PHONE);
            feetText.setText(currentFeet);
            feetText.setContentDescription(getContext().getString(R.string.set_height_feet_cont_desc));

            final EditText inchesText = getNewEditTextFieldWithHeader(getContext().getString(R.string.LOGIN_INCHES),
                    String.valueOf(currentInches));
            inchesText.setInputType(InputType.TYPE_CLASS_PHONE);
            inchesText.setText(currentInches);
            inchesText.setContentDescription(getContext().getResources().getString(R.string.set_height_inch_cont_desc));

            setPositiveButton(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    try {
                        NumberFormat format = NumberFormat.getInstance();
                        // NumberFormat.parse reads the leading number and intValue truncates it,
                        // so "5.9" becomes 5 feet; empty or non-numeric text throws
                        // ParseException.
                        int feet = format.parse(feetText.getText().toString()).intValue();
                        int inches = format.parse(inchesText.getText().toString()).intValue();
                        // Feet must be 1 to 8 and inches 0 to 11; throwing ParseException sends
                        // out-of-range values to the same warning as unparsable text.
                        if(feet < 1 || feet >= 9 || inches >= 12 || inches < 0){
                            throw new ParseException(null, 0);
                        }
                        double heightInCentimeters = WeightsAndMeasuresUtil.convertToMetricHeight(feet, inches);
                        // The converted height must also fall within 50 to 274 cm inclusive.
                        if(heightInCentimeters < 50.0 || heightInCentimeters > 274.0)
                            throw new ParseException(null, 0);
                        // Reached only after both range checks pass, so the listener always
                        // receives centimeters within bounds.
                        listener.onValidInputSubmitted(DimensionType.HEIGHT, heightInCentimeters);
                    } catch (ParseException e) {
                        showNumberFormatExceptionDialog(getContext());
                        // The return does not skip the finally block, so the input dialog is
                        // dismissed even after the warning opens.
                        return;
                    } finally {
                        dismiss();
                    }
                }
            });
        } else {
            final EditText centimeterText = getNewEditTextFieldWithHeader(getContext().getString(R.string.centimeters_hint),
                    String.valueOf(value));
            centimeterText.setInputType(InputType.TYPE_CLASS_PHONE);
            // Prefills with locale formatting, so 175.5 shows as 175.5 in an English locale and
            // 175,5 in a German one, matching how the click handler parses it back.
            centimeterText.setText(NumberFormat.getInstance().format(value));
            centimeterText.setContentDescription(getContext().getString(R.string.set_centimeter_cont_desc));
            setPositiveButton(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    try {
                        // The value is kept as a double, and only 50 to 274 cm inclusive is
                        // accepted.
                        double heightInCentimeters = NumberFormat.getInstance().parse(centimeterText.getText().toString()).doubleValue();
                        if(heightInCentimeters < 50.0 || heightInCentimeters > 274.0)
                            throw new ParseException(null, 0);
                        listener.onValidInputSubmitted(DimensionType.HEIGHT, heightInCentimeters);
                    } catch (ParseException e) {
                        showNumberFormatExceptionDialog(getContext());
                        return;
                    } finally {
                        dismiss();
                    }
                }
            });
        }
    }

    private void setUpWeight(final int unitOfMeasurement, double value) {
        // Stays empty if the imperial conversion throws, so the field then starts blank.
        String valueString = "";
        try {
            // Imperial users see the stored value converted for display; metric users see it
            // unchanged.
            valueString = NumberFormat.getInstance().format(unitOfMeasurement == 1 ? WeightsAndMeasuresUtil.convertToImperialWeight(value) : value);
        } catch (ParseException e) {
            Crashlytics.getInstance().core.logException(e);
        }
        final EditText weightField = getNewEditTextField(0, R.drawable.icon_scale);
        weightField.setInputType(InputType.TYPE_CLASS_PHONE);
        weightField.setText(valueString);
        // Puts the cursor after the prefilled digits, so typing appends to them.
        weightField.setSelection(valueString.length());
        weightField.setContentDescription(getContext().getString(R.string.set_weight_cont_desc));
        setPositiveButton(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                try {
                    double weight = NumberFormat.getInstance().parse(weightField.getText().toString()).doubleValue();
                    if (unitOfMeasurement == 1) {
                        // Conversion happens before the range check, so the 22 to 635 bounds apply
                        // to the metric value in both unit systems.
                        weight = WeightsAndMeasuresUtil.convertToMetricWeight(weight);
                    }
                    if(weight < 22.0 || weight > 635.0)
                        throw new ParseException(null, 0);
                    // The reported weight is the metric value, whichever units were entered.
                    listener.onValidInputSubmitted(DimensionType.WEIGHT, weight);
                } catch (ParseException e) {
                    showNumberFormatExceptionDialog(getContext());
                    return;
                } finally {
                    dismiss();
                }
            }
        });
    }

    private void setUpStride(final int unitOfMeasurement, final double value) {
        if (unitOfMeasurement == 1) {
            // Stride uses the same feet-and-inches split and the same conversion as height.
            int[] currentFeetAndInches = WeightsAndMeasuresUtil.getImperialHeightComponents(value);
            String currentFeet = String.valueOf(currentFeetAndInches[0]);
            String currentInches = String.valueOf(currentFeetAndInches[1]);

            final EditText feetText = getNewEditTextFieldWithHeader(getContext().getString(R.string.LOGIN_FEET), currentFeet);
            feetText.setInputType(InputType.TYPE_CLASS_PHONE);
            feetText.setText(currentFeet);
            feetText.setContentDescription(getContext().getString(R.string.set_stride_feet_cont_desc));

            final EditText inchesText = getNewEditTextFieldWithHeader(getContext().getString(R.string.LOGIN_INCHES),
                    String.valueOf(currentInches));
            inchesText.setInputType(InputType.TYPE_CLASS_PHONE);
            inchesText.setText(currentInches);
            inchesText.setContentDescription(getContext().getString(R.string.set_stride_inch_cont_desc));

            setPositiveButton(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    try {
                        NumberFormat format = NumberFormat.getInstance();
                        int feet = format.parse(feetText.getText().toString()).intValue();
                        int inches = format.parse(inchesText.getText().toString()).intValue();
                        // Unlike height, there is no per-field or upper bound; only a total at or
                        // below zero is rejected, for example 0 ft 0 in.
                        double strideInCentimeters = WeightsAndMeasuresUtil.convertToMetricHeight(feet, inches);
                        if(strideInCentimeters <= 0.0)
                            throw new ParseException(null, 0);
                        listener.onValidInputSubmitted(DimensionType.STRIDE, strideInCentimeters);
                    } catch (ParseException e) {
                        showNumberFormatExceptionDialog(getContext());
                        return;
                    } finally {
                        dismiss();
                    }
                }
            });
        } else {
            final EditText centimeterText = getNewEditTextFieldWithHeader(getContext().getString(R.string.centimeters_hint),
                    String.valueOf(value));
            centimeterText.setInputType(InputType.TYPE_CLASS_PHONE);
            // Prefill uses locale formatting, so the handler can parse it back with the same
            // locale.
            centimeterText.setText(NumberFormat.getInstance().format(value));
            centimeterText.setContentDescription(getContext().getString(R.string.set_stride_cm_cont_desc));
            setPositiveButton(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    try {
                        // Any positive centimeter value is accepted.
                        double strideInCentimeters = NumberFormat.getInstance().parse(centimeterText.getText().toString()).doubleValue();
                        if(strideInCentimeters <= 0.0)
                            throw new ParseException(null, 0);
                        listener.onValidInputSubmitted(DimensionType.STRIDE, strideInCentimeters);
                    } catch (ParseException e) {
                        showNumberFormatExceptionDialog(getContext());
                        return;
                    } finally {
                        dismiss();
                    }
                }
            });
        }
    }

    /**
     * Warning mode leaves only the negative button, which closes the warning.
     */
    private void showNumberFormatExceptionDialog(Context context) {
        BriratecInfoDialog warning = new BriratecInfoDialog(context);
        warning.setWarningMode();
        warning.setMessage(R.string.number_format_exception);
        warning.show();
    }

    /**
     * Values arrive in metric: centimeters for height and stride, and the converted weight for
     * weight.
     */
    public interface ReturnValueListener{
        public void onValidInputSubmitted(DimensionType dimensionType, double returnValue);
    }

    /**
     * Each constant holds three string resource ids: the title format, plus the imperial and
     * metric unit names substituted into it.
     */
    public enum DimensionType {

        HEIGHT(R.string.enter_height, R.string.feet_and_inches, R.string.centimeters),
        WEIGHT(R.string.enter_weight, R.string.pounds, R.string.kilograms),
        STRIDE(R.string.enter_stride, R.string.feet_and_inches, R.string.centimeters);

        final int titleFormatter;
        final int titleImperialUnits;
        final int titleMetricUnits;


        DimensionType(int titleFormatter, int titleImperialUnits, int titleMetricUnits) {
            this.titleFormatter = titleFormatter;
            this.titleImperialUnits = titleImperialUnits;
            this.titleMetricUnits = titleMetricUnits;
        }

    }
}
