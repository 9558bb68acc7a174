/*
 * Registration form fragment that validates the entered user data and passes a new account to the
 * host. On submit, every field is checked and any failure opens a warning dialog listing each
 * problem. Valid input opens a confirmation dialog instead. Confirming builds a User with profile
 * and default goals, plus a JSON request body, and passes both to the host activity. The host must
 * implement OnRegistrationEntryCompleteListener, or the cast in onCreateView throws. Height,
 * weight and units come from a child HeightAndWeightFragment.
 */
package com.briratec.app.android.fragments;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;

import com.briratec.app.android.R;
import com.briratec.app.android.dialogs.BriratecDatePickerDialog;
import com.briratec.app.android.dialogs.BriratecInfoDialog;
import com.briratec.app.manager.LoggingManager;
import com.briratec.app.model.Profile;
import com.briratec.app.model.User;
import com.briratec.app.util.DateUtil;
import com.briratec.app.util.HttpRequestUtil;
import com.briratec.app.util.WeightsAndMeasuresUtil;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

public class RegistrationFragment extends Fragment {

	/**
	 * Implemented by the hosting activity to receive the built user and its request body.
	 */
	public interface OnRegistrationEntryCompleteListener {
        public void onRegistrationEntryComplete(final User user, final String requestBody);
    }

	public static final String FRAGMENT_TAG = "registrationFragment";

    private View registrationView;
    /**
     * Created once per fragment instance and reused when the view is recreated.
     */
    private HeightAndWeightFragment measuresFragment;
	private BriratecDatePickerDialog birthdayPickerDialog;
	private EditText firstName;
	private EditText lastName;
	private EditText email;
	private EditText password;
	private EditText birthdate;
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final OnRegistrationEntryCompleteListener activityListener = (OnRegistrationEntryCompleteListener)getActivity();
		
        final Typeface fontOpenSansRegular = Typeface.createFromAsset(getActivity().getAssets(), "fonts/OpenSans-Regular.ttf");
        
		/* LAYOUT */
		registrationView = inflater.inflate(R.layout.registration, container, false);
		firstName = (EditText)registrationView.findViewById(R.id.firstName);
		firstName.setTypeface(fontOpenSansRegular);
		lastName = (EditText)registrationView.findViewById(R.id.lastName);
		lastName.setTypeface(fontOpenSansRegular);
		email = (EditText)registrationView.findViewById(R.id.email);
		email.setTypeface(fontOpenSansRegular);
		password = (EditText)registrationView.findViewById(R.id.password);
		password.setTypeface(fontOpenSansRegular);
		RadioButton mRadio= (RadioButton) registrationView.findViewById(R.id.radioMale);
		mRadio.setTypeface(fontOpenSansRegular);
		RadioButton fRadio= (RadioButton) registrationView.findViewById(R.id.radioFemale);
		fRadio.setTypeface(fontOpenSansRegular);
		
		// Reusing the existing instance means the same child object is placed back into the new
		// layout.
		if(measuresFragment == null) {
			measuresFragment = new HeightAndWeightFragment();
		}

		getChildFragmentManager().beginTransaction().replace(R.id.heightAndWeightLayout, measuresFragment).commit();
		
		birthdate = (EditText)registrationView.findViewById(R.id.birthday);
		birthdate.setTypeface(fontOpenSansRegular);

        // The focus listener covers the tap that first moves focus into the field. The click
        // listener covers later taps while it already has focus.
        birthdate.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                Log.i("INFO", "birthday focused on click listener");
                if (hasFocus) {
                    showDateDialog();
                }
            }
        });

        birthdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.i("INFO", "birthday clicked on click listener");
                showDateDialog();
            }
        });

        getChildFragmentManager().beginTransaction().replace(R.id.disclaimerLayout, new DisclaimerFragment()).commit();
        
		View submitButton = registrationView.findViewById(R.id.submit_button);
		submitButton.requestFocus();
		submitButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				LoggingManager.logEvent(LoggingManager.LOGEVENT.REG_EMAIL_SIGNUP);
				// Runs of spaces collapse to one and the ends are trimmed, e.g. "  Ann   Marie "
				// becomes "Ann Marie". Email and password are taken unchanged.
				final String firstNameStr = firstName.getText().toString().replaceAll("[ ]+" , " ").trim();
				final String lastNameStr = lastName.getText().toString().replaceAll("[ ]+", " ").trim();
				final String username = email.getText().toString();
				final String passwordStr = password.getText().toString();
				final String birthday = birthdate.getText().toString();

				// Any failed check opens a single dialog. Each check is run again below to add
				// only the matching messages.
				if(!isValidName(firstNameStr) || !isValidName(lastNameStr) || !isValidEmail(username) || !isValidPassword(passwordStr) || !isValidBirthday(birthday) || !isGenderSelected()) {
					BriratecInfoDialog dialog = new BriratecInfoDialog(getActivity());
					dialog.setWarningMode();
					dialog.setTitle(R.string.LOGIN_ERROR_INVALID_DATA);
					if(!isValidName(firstNameStr)) {
						dialog.addMessage(R.string.LOGIN_ERROR_FIRSTNAME_MISSED);
					}
					if(!isValidName(lastNameStr)) {
						dialog.addMessage(R.string.LOGIN_ERROR_LASTNAME_MISSED);
					}
					if(!isValidEmail(username)) {
						dialog.addMessage(R.string.LOGIN_ERROR_EMAIL_INVALID);
					}
					if(!isValidPassword(passwordStr)) {
						dialog.addMessage(R.string.LOGIN_ERROR_PASSWORD_INVALID);
					}
					if(!isValidBirthday(birthday)) {
						// The under-13 message is formatted with the app name.
						String ageRestriction = getString(R.string.LOGIN_ERROR_BELOW_13_AGES, getString(R.string.app_name));
						dialog.addMessage(ageRestriction);
					}
					if(!isGenderSelected()) {
						dialog.addMessage(R.string.LOGIN_ERROR_SELECT_GENDER);
					}
					dialog.show();
				}
				
				else {
					BriratecInfoDialog dialog = new BriratecInfoDialog(getActivity());
					dialog.setOptionalMode();
					// Asks the user to confirm the entered email before registering.
					dialog.setMessage(R.string.LOGIN_ERROR_REGISTRATION_EMAIL_WARNINGDIALOG_TEXT, username);
					dialog.setPositiveButton(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							/* Create User object containing user profile and goals */
							final double height = measuresFragment.getHeight();
							final double weight = measuresFragment.getWeight();
							final int units = measuresFragment.getUnits();

                            // 1 = female, 2 = male
                            int gender = 1;
                            RadioButton radio = (RadioButton) registrationView.findViewById(R.id.radioMale);
							if(radio.isChecked()) {
                                gender = 2;
                            }
							
							User newUser = new User();
							newUser.setFirstName(firstNameStr);
							newUser.setLastName(lastNameStr);
							newUser.setUsername(username);
							newUser.setPassword(passwordStr);
							Profile newUserProfile = new Profile(height, weight, birthday, units, gender);
							newUser.setProfile(newUserProfile);
							// Set initial goals
							newUser.setGoalSteps(10000L);
							// The distance goal depends on units: 0 stores 5.0 directly, while any
							// other value stores the converted result of 3.0.
							if(units == 0) {
								newUser.setGoalDistance(5.0);
							} else{
								newUser.setGoalDistance(WeightsAndMeasuresUtil.convertToMetricKm(3.0));
							}
							newUser.setGoalMinutes(30.0);
							newUser.setGoalCalories(1000.0);
							newUser.setGoalStairs(1000L);
							newUser.setGoalSleep(450.0);

							// Create JSON string of the user for the registration request
							String requestBody = HttpRequestUtil.constructUser(username, passwordStr, firstNameStr, lastNameStr, birthday, gender, units, height, weight, "EMAIL", getActivity());
							Log.i("INFO","Registering user for " + username + "," + firstNameStr + "," + lastNameStr + "," + birthday + "," + gender + "," + height + "," + weight);
							activityListener.onRegistrationEntryComplete(newUser, requestBody);
							
							dialog.dismiss();
						}
					});
					dialog.show();
				}
			}
		});

        return registrationView;
	}
	
	/**
	 * Rejects empty names and names longer than 70 characters.
	 */
	private boolean isValidName(String name) {
		if(TextUtils.isEmpty(name) || name.length() > 70 || name.matches("[#@%!]")) {
			return false;
		}
		
		return true;
	}
	
	/**
	 * Needs a match with Android's email pattern and a length from 5 to 130 inclusive.
	 */
	private static boolean isValidEmail(String target) {
	    if(target == null || !Patterns.EMAIL_ADDRESS.matcher(target).matches()
	    		|| target.length() < 5 || target.length() > 130) {
	        return false;
	    } else {
	        return true;
	    }
	}
	
	/**
	 * Accepts a length from 6 to 40 inclusive.
	 */
	private static boolean isValidPassword(String target) {
		if(target == null || target.length() < 6 || target.length() > 40) {
			return false;
		} else {
			return true;
		}
	}
	
	/**
	 * Computes the age from the year difference, minus one if this year's birthday is still ahead.
	 * Example: a date 13 years back but one day later in the current month gives 13 - 1 = 12,
	 * which is rejected. Ages 13 to 120 pass, while null input or a ParseException returns false.
	 */
	private static boolean isValidBirthday(String birthday) {
		try {
			if(birthday != null) {
				Date birthdayDate = DateUtil.getDateFromString(birthday);
				Calendar dob = Calendar.getInstance();
				dob.setTime(birthdayDate);
				Calendar today = Calendar.getInstance();
				int age = today.get(Calendar.YEAR) - dob.get(Calendar.YEAR);
				if (today.get(Calendar.MONTH) < dob.get(Calendar.MONTH)) {
					age--;
				} else if (today.get(Calendar.MONTH) == dob.get(Calendar.MONTH)
						&& today.get(Calendar.DAY_OF_MONTH) < dob.get(Calendar.DAY_OF_MONTH)) {
					age--;
				}
				if(age < 13 || age > 120) {
		    		return false;
		    	}
				return true;
			}
		} catch (ParseException e) {
			return false;
		}
		
		return false;
	}
	
	private boolean isGenderSelected() {
		RadioButton mRadio= (RadioButton) registrationView.findViewById(R.id.radioMale);
		RadioButton fRadio= (RadioButton) registrationView.findViewById(R.id.radioFemale);
		return mRadio.isChecked() || fRadio.isChecked();
	}

    /**
     * Only acts while the fragment is resumed. The dialog is created once and reused, and its
     * positive button is reattached on each show.
     */
    private void showDateDialog() {
        if(isResumed()) {
            if(birthdayPickerDialog == null) {
                birthdayPickerDialog = new BriratecDatePickerDialog(getActivity());
            }
            final DatePicker datePicker = birthdayPickerDialog.getDatePicker();
            birthdayPickerDialog.setPositiveButton(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Calendar calendar = Calendar.getInstance();
                    // DatePicker and Calendar both use zero-based months, so the values pass
                    // through unchanged.
                    calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
                    // Written with DateUtil's formatter so isValidBirthday can parse it back
                    // through DateUtil.getDateFromString.
                    birthdate.setText(DateUtil.getDateFormatter().format(calendar.getTime()));
                    birthdayPickerDialog.dismiss();
                }
            });
            birthdayPickerDialog.show();
        }
    }
	
}
