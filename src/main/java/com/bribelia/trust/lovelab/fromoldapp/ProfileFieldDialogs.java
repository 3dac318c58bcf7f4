/*
 * Shows the pickers used to fill in profile fields: single-choice gender dialogs, date-of-birth
 * pickers that refuse anyone under 18, an age-range popup and a plain notice dialog. A chosen
 * value is written into the caller's TextView. It is also copied into public fields of
 * BuildProfileStepOne or BuildProfileStepTwo, so reopening a picker preselects the last choice.
 * The date pickers pass the result to setProfileDate, which stores it on the UserProfile and, like
 * genderIntDialog, calls the ProceedListener with 1001. The dialog methods other than
 * showexpandAlert read mContext, which only the five-argument constructor sets.
 */
package com.bribelia.trust.lovelab.fromoldapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.bribelia.trust.lovelab.R;
import com.bribelia.trust.lovelab.chatcallbacks.ProceedListener;
import com.bribelia.trust.lovelab.entity.UserProfile;
import com.bribelia.trust.lovelab.fromoldapp.utils.Logger;
import com.bribelia.trust.lovelab.misc.AppLog;
import com.bribelia.trust.lovelab.newuistuff.MainActivity;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public class ProfileFieldDialogs {
	Context mContext;
	TextView mText;
	Activity activity;

	UserProfile user;

	int dd, mm, yyyy;
	String gen;
	Date parsed;

	/**
	 * Sets only activity, which is enough for showexpandAlert; mContext, mText, user and listener
	 * stay null.
	 */
	public ProfileFieldDialogs(Activity activity) {
		this.activity = activity;
	}

	/**
	 * mText receives the formatted date from both date pickers and user receives the date of
	 * birth; listener is told 1001 after a gender-preference or birth-date choice.
	 */
	public ProfileFieldDialogs(Context mContext, TextView mText,
			Activity activity, UserProfile user, ProceedListener listener) {
		super();
		this.mContext = mContext;
		this.mText = mText;
		this.activity = activity;
		this.user = user;
		this.listener = listener;
	}

	// Method for SingleChoice Dialog for Gender field.
	public void genderDialog(final TextView text) {

		final List<String> gender = new ArrayList<String>();
		gender.add("Male");
		gender.add("Female");
		final CharSequence[] cs = gender.toArray(new CharSequence[gender.size()]);
		Logger.debug(" genders "+ cs.length+gender.size());
		AlertDialog.Builder builder1 = new AlertDialog.Builder(mContext);

		builder1.setTitle("Select Gender");

		// A prevGender of 5 means nothing chosen yet and maps to -1, so no item is checked;
		// otherwise it is the index into cs (0 Male, 1 Female). The cast assumes activity is a
		// BuildProfileStepOne and throws ClassCastException otherwise.
		builder1.setSingleChoiceItems(cs,
				(((BuildProfileStepOne) activity).prevGender != 5) ? (((BuildProfileStepOne) activity).prevGender)
						: -1, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int item) {
						Log.e("check ", " " + cs[item]);
						dialog.dismiss();
						text.setText(cs[item]);

						// Saves the index so the next opening of this dialog checks the same item.
						if (activity instanceof BuildProfileStepOne) {
							((BuildProfileStepOne) activity).prevGender = item;
						}

					}
				});
		builder1.show();
	}

	public void genderIntDialog(final TextView text) {
		final List<String> gender = new ArrayList<String>();
		gender.add("Women");
		gender.add("Men");
		gender.add("Both");
		final CharSequence[] cs = gender.toArray(new CharSequence[gender
				.size()]);
		Logger.debug(" genders " + cs.length + gender.size());
		AlertDialog.Builder builder1 = new AlertDialog.Builder(mContext);

		builder1.setTitle("Select Gender");
		// -1 leaves every item unchecked, and it stays so for any context other than the two
		// handled below.
		int currentselected = -1;
		// initialgender uses 5 as its not-yet-chosen value, like prevGender.
		if (mContext instanceof BuildProfileStepTwo) {
			currentselected = ((BuildProfileStepTwo) mContext).initialgender != 5 ? ((BuildProfileStepTwo) mContext).initialgender
					: -1;
		} else if (mContext instanceof MainActivity) {
			// Recovers the index from the label already shown, e.g. "Both" gives 2; the text must
			// match a list entry exactly or nothing is checked.
			String str = text.getText().toString();
			if (str.equals("Men"))
				currentselected = 1;
			else if (str.equals("Women"))
				currentselected = 0;
			else if (str.equals("Both"))
				currentselected = 2;
			else
				currentselected = -1;
		}

		builder1.setSingleChoiceItems(cs, currentselected,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int item) {
						Logger.debug(" " + cs[item]);
						dialog.dismiss();
						text.setText(cs[item]);

						if (mContext instanceof BuildProfileStepTwo) {
							((BuildProfileStepTwo) mContext).initialgender = item;
						}

						// Reports code 1001 after every choice; listener is only set by the
						// five-argument constructor.
						listener.proceed(1001);

					}
				});
		builder1.show();
	}

	/**
	 * Picker state kept on the instance: getDate reuses mYear, mMonth and mDay from an earlier
	 * call because it only resets them when mDay is 0. mMonth is 0-based as in Calendar.
	 */
	int mYear, mMonth, mDay, mHour;
	UserProfile profile;

	// Method for DatePicker Dialog for selecting Date of Birth.
	public void getDate() {
		// A prevDay of 0 means no birth date has been picked yet on BuildProfileStepOne; otherwise
		// the picker reopens at the earlier choice.
		if (mContext instanceof BuildProfileStepOne
				&& ((BuildProfileStepOne) mContext).prevDay != 0) {
			mDay = ((BuildProfileStepOne) mContext).prevDay;
			mMonth = ((BuildProfileStepOne) mContext).prevMonth;
			mYear = ((BuildProfileStepOne) mContext).prevYear;
		}
		// Process to get Current Date
		final Calendar c = Calendar.getInstance();
		if (mDay == 0) {
			mYear = c.get(Calendar.YEAR);
			mMonth = c.get(Calendar.MONTH);
			mDay = c.get(Calendar.DAY_OF_MONTH);
		}

		int oldday, oldmonth, oldyear;

		oldday = c.get(Calendar.DAY_OF_MONTH);
		oldmonth = c.get(Calendar.MONTH);
		oldyear = c.get(Calendar.YEAR);

		// Together with today's day and month this gives the latest selectable birth date, today
		// 18 years back.
		oldyear = oldyear - 18;

		// Launch Date Picker Dialog
		DatePickerDialog dpd = new DatePickerDialog(mContext,
				new DatePickerDialog.OnDateSetListener() {

					@Override
					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						GregorianCalendar gcalendar = new GregorianCalendar(
								year, monthOfYear, dayOfMonth);
						Calendar cal = new GregorianCalendar();

						// Checks the age again even though setMaxDate limits the picker. cal is
						// now minus 18 years, including the current time of day, while gcalendar
						// is midnight of the picked day. Picking the exact date 18 years ago
						// passes because its midnight is not after cal; picking the next day
						// fails.
						cal.add(Calendar.YEAR, -18);
						if (cal.before(gcalendar)) {
							Toast.makeText(mContext,
									"Please enter valid Date",
									Toast.LENGTH_LONG).show();
							// Clears any earlier valid date so no under-age value stays on screen;
							// user's stored dob is left as it was.
							mText.setText("");

						} else {

							// Display Selected date in textbox
							mText.setText(getMonth(monthOfYear)
									+ " " + dayOfMonth + ", " + year);
							// The text set above reads like "Mar 5, <year>" via getMonth; the date
							// is then saved to the user field.
							setProfileDate(year, monthOfYear, dayOfMonth,
									profile);
							// Remembered so the next getDate opens on this day.
							if (mContext instanceof BuildProfileStepOne) {
								((BuildProfileStepOne) mContext).prevDay = dayOfMonth;
								((BuildProfileStepOne) mContext).prevMonth = monthOfYear;
								((BuildProfileStepOne) mContext).prevYear = year;
							}

						}
					}

				}, mYear, mMonth, mDay);

		// c is reused for the max date only after its current values were read above; the picker
		// then disables any later day.
		c.set(oldyear, oldmonth, oldday);
		dpd.getDatePicker().setMaxDate(c.getTimeInMillis());
		dpd.show();

	}

	/**
	 * Takes a 0-based month index, looks up the full name in the default locale and keeps at most
	 * its first three characters, e.g. 0 gives "Jan" in an English locale. Math.min keeps shorter
	 * or empty names from throwing.
	 */
	public String getMonth(int num) {
		String name = new DateFormatSymbols().getMonths()[num];
		String shortMonth = name.substring(0, Math.min(name.length(), 3));
		return shortMonth;
	}

	// Method for DatePicker Dialog for selecting Date of Birth.
	public void getStandardDate() {

		// Process to get Current Date
		final Calendar c = Calendar.getInstance();
		// Unlike getDate, this always opens on today with no memory of an earlier pick, and it
		// formats the result as numbers.
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);

		int oldday, oldmonth, oldyear;

		oldday = c.get(Calendar.DAY_OF_MONTH);
		oldmonth = c.get(Calendar.MONTH);
		oldyear = c.get(Calendar.YEAR);

		oldyear = oldyear - 18;

		// Launch Date Picker Dialog
		DatePickerDialog dpd = new DatePickerDialog(mContext,
				new DatePickerDialog.OnDateSetListener() {

					@Override
					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						GregorianCalendar gcalendar = new GregorianCalendar(
								year, monthOfYear, dayOfMonth);
						Calendar cal = new GregorianCalendar();

						cal.add(Calendar.YEAR, -18);
						if (cal.before(gcalendar)) {
							Toast.makeText(mContext,
									"Please enter valid Date",
									Toast.LENGTH_LONG).show();
							mText.setText("");

						} else {
							// Display Selected date in textbox
							mText.setText((monthOfYear + 1) + "/" + dayOfMonth
									+ "/" + year);
							// The text set above is M/D/YYYY with monthOfYear shifted from
							// 0-based, e.g. month 2, day 5 gives "3/5/" followed by the year.
							setProfileDate(year, monthOfYear, dayOfMonth,
									profile);

						}
					}

				}, mYear, mMonth, mDay);

		c.set(oldyear, oldmonth, oldday);
		dpd.getDatePicker().setMaxDate(c.getTimeInMillis());
		dpd.show();

	}

	/**
	 * Builds the Date through Calendar.set, which keeps the current time of day, stores it as
	 * user's dob and then reports 1001.
	 */
	public void setProfileDate(int year, int month, int day, UserProfile user2) {
		BuildProfileStepOne b1 = new BuildProfileStepOne();
		AppLog.log("year = " + year);
		AppLog.log("monthOfYear = " + month);
		AppLog.log("dayOfMonth = " + day);
		GregorianCalendar gcalendar = new GregorianCalendar();
		Calendar cal = Calendar.getInstance();
		cal.set(year, month, day);
		long lmilliSeconds = cal.getTimeInMillis();

		b1.minDate = true;
		user.setDob(new Date(lmilliSeconds));

		listener.proceed(1001);

	}

	/**
	 * Uses only activity, so it also works with the one-argument constructor; the OK listener is
	 * empty and leaves the dialog to its own dismissal.
	 */
	public void showexpandAlert() {

		AlertDialog dialog = new AlertDialog.Builder(activity)
				.setTitle("New matches are all around you!")
				.setMessage(
						"You sorted all the profiles that fit your criteria. Give your Contact Code to people outside Love Lab to verify trust with them on Love Lab before you date.")
				.setPositiveButton("ok", new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {

					}

				}).setIcon(android.R.drawable.ic_dialog_alert).show();

	}

	private ProceedListener listener;
	private AlertDialog showDialogPopup;

	public void showpopup(final TextView et) {

		LayoutInflater layoutInflater = (LayoutInflater) this.mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with a null parent because the view becomes the content of the PopupWindow.
		View popupView = layoutInflater.inflate(R.layout.agerangepopup, null);
		final PopupWindow popupWindow = new PopupWindow(popupView,
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		Button btnDismiss = (Button) popupView.findViewById(R.id.button1);
		final NumberPicker min = (NumberPicker) popupView.findViewById(R.id.min);
		final NumberPicker max = (NumberPicker) popupView.findViewById(R.id.max);
		// Both pickers hold indexes 0 to 82, shown as ages 18 to 100 through nums below; getValue
		// returns the index, so age = index + 18.
		min.setMinValue(0);
		min.setMaxValue(82);

		max.setMinValue(0);
		max.setMaxValue(82);

		List<String> val = new ArrayList<String>();

		for (int i = 18; i < 101; i++) {
			val.add("" + i);
		}

		// 83 labels, one per index: nums[0] is "18" and nums[82] is "100".
		String[] nums = new String[83];
		for (int i = 0; i < 83; i++) {

			nums[i] = "" + (i + 18);
		}
		min.setDisplayedValues(nums);
		max.setDisplayedValues(nums);

		// initialmin and initialmax hold indexes, not ages, which is why the save below subtracts
		// 18 again.
		if (mContext instanceof BuildProfileStepTwo) {
			min.setValue(((BuildProfileStepTwo) mContext).initialmin);
			max.setValue(((BuildProfileStepTwo) mContext).initialmax);
		}

		btnDismiss.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Equal ends are allowed, e.g. 25 to 25; only a max below the min is refused, and
				// the popup stays open.
				if (max.getValue() < min.getValue())
					Toast.makeText(mContext, "select valid range",
							Toast.LENGTH_LONG).show();
				else {

					// Index 7, for example, becomes age 25.
					int minval = min.getValue() + 18;
					int maxval = max.getValue() + 18;

					if (mContext instanceof BuildProfileStepTwo) {
						((BuildProfileStepTwo) mContext).initialmin = minval - 18;
						((BuildProfileStepTwo) mContext).initialmax = maxval - 18;
					}

					// Shown like "25 to 40".
					et.setText(minval + " to " + maxval);
					popupWindow.dismiss();
				}

			}
		});

		// The offsets shift the popup 100 px left and 450 px up from its normal place under et.
		popupWindow.showAsDropDown(et, -100, -450);

	}

}
