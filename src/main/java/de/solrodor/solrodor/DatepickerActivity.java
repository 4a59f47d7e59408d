/*
 * Lets the user pick a from/to date range for the search criteria and saves it to the shared
 * "prefs suchkrit" preferences. onResume loads the stored millisecond values into the two pickers,
 * and onDateChanged keeps each edit between this morning and MAX_DATE. It also pulls the other
 * picker along so that from never lies after to. The OK button writes both dates back as local
 * midnights and closes the screen.
 */
package de.solrodor.solrodor;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;

import de.solrodor.solrodor.helper.H;
import de.solrodor.solrodor.views.InterceptTouchEventDatePicker;

import java.util.Calendar;
import java.util.Locale;

import org.joda.time.DateTime;

public class DatepickerActivity extends FragmentActivity implements View.OnClickListener, DatePicker.OnDateChangedListener{

	private InterceptTouchEventDatePicker datePickerFrom;
	private InterceptTouchEventDatePicker datePickerTo;
	
	private SharedPreferences suchkritPrefs;
	
	/**
	 * Set only by the "Heute" button, just before they are passed to both pickers.
	 */
	private int yearCurrent, monthOfYearCurrent, dayOfMonthCurrent;
	
	/**
	 * 60 days counted from this morning, as calendar days, so a clock change keeps it at midnight.
	 */
	private final DateTime MAX_DATE = H.DATE_TIME_THIS_MORNING.plusDays(60);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_datepicker);
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// The preferences are fetched here rather than in onCreate, and onClick relies on this
		// having run before any button press. Re-reading on every resume also picks up values that
		// another process wrote meanwhile.
		suchkritPrefs = this.getSharedPreferences("prefs suchkrit", H.CONTEXT_MODE_MULTI_PROCESS);
		long from = suchkritPrefs.getLong("prefs suchkrit zeitraum von", H.PREFS_SUCHKRIT_ZEITRAUM_VON_DEFAULT);
		long to = suchkritPrefs.getLong("prefs suchkrit zeitraum bis", H.PREFS_SUCHKRIT_ZEITRAUM_BIS_DEFAULT);
		DateTime dateTimeFrom = new DateTime(from);
		DateTime dateTimeTo = new DateTime(to);

		// Joda months run 1 to 12, while DatePicker months run 0 to 11. A stored date in March
		// gives getMonthOfYear() 3, so the picker gets 2. Passing this as the listener makes later
		// picker changes reach onDateChanged.
		datePickerFrom.init(dateTimeFrom.getYear(), dateTimeFrom.getMonthOfYear()-1, dateTimeFrom.getDayOfMonth(), this);
		datePickerTo.init(dateTimeTo.getYear(), dateTimeTo.getMonthOfYear()-1, dateTimeTo.getDayOfMonth(), this);
	}

	@SuppressLint("NewApi")
	private void initView() {
		datePickerFrom = (InterceptTouchEventDatePicker) findViewById(R.id.datePickerFrom);
		datePickerTo = (InterceptTouchEventDatePicker) findViewById(R.id.datePickerTo);
		
		// The min/max calls are only available from Honeycomb on. Older devices rely on the
		// clamping in onDateChanged alone.
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB) {
			datePickerFrom.setMinDate(H.DATE_TIME_THIS_MORNING.getMillis());
			datePickerTo.setMinDate(H.DATE_TIME_THIS_MORNING.getMillis());
			// Unlike MAX_DATE, this bound is sixty days from the current clock time, not from this
			// morning.
			DateTime maxDate = DateTime.now().plusDays(60);
			datePickerFrom.setMaxDate(maxDate.getMillis());
			datePickerTo.setMaxDate(maxDate.getMillis());
		}
		
		Button buttonHeute = (Button) findViewById(R.id.buttonHeute);
		buttonHeute.setOnClickListener(this);
		
    	Button buttonOk = (Button) findViewById(R.id.buttonOk);
		buttonOk.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
			case R.id.buttonOk:
				// The picker month is converted back with +1, and the hour and minute are fixed at
				// 0. Each bound is therefore stored as a local midnight in milliseconds.
				DateTime dateTimeFrom = new DateTime(datePickerFrom.getYear(), datePickerFrom.getMonth()+1, datePickerFrom.getDayOfMonth(), 0, 0);
				DateTime dateTimeTo = new DateTime(datePickerTo.getYear(), datePickerTo.getMonth()+1, datePickerTo.getDayOfMonth(), 0, 0);
				
				SharedPreferences.Editor edit = suchkritPrefs.edit();
				edit.putLong("prefs suchkrit zeitraum von", dateTimeFrom.getMillis());
				edit.putLong("prefs suchkrit zeitraum bis", dateTimeTo.getMillis());
				edit.commit();
				
				finish();
				break;
			case R.id.buttonHeute:
				// The locale only affects calendar conventions; the date is still read in the
				// device's default time zone. Calendar.MONTH is already zero-based, so it goes
				// straight into updateDate.
				Calendar cal = Calendar.getInstance(Locale.GERMANY);
				yearCurrent = cal.get(Calendar.YEAR);
				monthOfYearCurrent = cal.get(Calendar.MONTH);
				dayOfMonthCurrent = cal.get(Calendar.DAY_OF_MONTH);
				
				datePickerFrom.updateDate(yearCurrent, monthOfYearCurrent, dayOfMonthCurrent);
				datePickerTo.updateDate(yearCurrent, monthOfYearCurrent, dayOfMonthCurrent);
				break;
			default:
				H.log(getClass().getSimpleName()+" onClick: no matching case for "+v.getTag());
				break;
		}
	}

	@Override
	public void onDateChanged(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
		// Both dates are rebuilt from the pickers rather than from the callback arguments, so the
		// other picker's current value can be compared as well.
		DateTime dateTimeFrom = new DateTime(datePickerFrom.getYear(), datePickerFrom.getMonth()+1, datePickerFrom.getDayOfMonth(), 0, 0);
		DateTime dateTimeTo = new DateTime(datePickerTo.getYear(), datePickerTo.getMonth()+1, datePickerTo.getDayOfMonth(), 0, 0);
		
		// When a picker is outside the allowed window, it is clamped to that bound and a toast is
		// shown. If the from date has passed the to date, the to picker is moved onto it, so the
		// range is at least one day long.
		if(datePicker.equals(datePickerFrom)) {
			if(dateTimeFrom.isBefore(H.DATE_TIME_THIS_MORNING)) {
				datePickerFrom.updateDate(H.DATE_TIME_THIS_MORNING.getYear(), H.DATE_TIME_THIS_MORNING.getMonthOfYear()-1, H.DATE_TIME_THIS_MORNING.getDayOfMonth());
				H.toast(R.string.error_date_minimum, true);
			}
			if(dateTimeFrom.isAfter(MAX_DATE)) {
				datePickerFrom.updateDate(MAX_DATE.getYear(), MAX_DATE.getMonthOfYear()-1, MAX_DATE.getDayOfMonth());
				H.toast(R.string.error_date_maximum, true);
			}
			if(dateTimeTo.isBefore(dateTimeFrom)) {
				datePickerTo.updateDate(dateTimeFrom.getYear(), dateTimeFrom.getMonthOfYear()-1, dateTimeFrom.getDayOfMonth());
			}
		}
		// Mirrors the branch above for the to picker: it is clamped to the window, and the from
		// picker is moved back if it now lies after the to date.
		if(datePicker.equals(datePickerTo)) {
			if(dateTimeTo.isBefore(H.DATE_TIME_THIS_MORNING)) {
				datePickerTo.updateDate(H.DATE_TIME_THIS_MORNING.getYear(), H.DATE_TIME_THIS_MORNING.getMonthOfYear()-1, H.DATE_TIME_THIS_MORNING.getDayOfMonth());
				H.toast(R.string.error_date_minimum, true);
			}
			if(dateTimeTo.isAfter(MAX_DATE)) {
				datePickerTo.updateDate(MAX_DATE.getYear(), MAX_DATE.getMonthOfYear()-1, MAX_DATE.getDayOfMonth());
				H.toast(R.string.error_date_maximum, true);
			}
			if(dateTimeFrom.isAfter(dateTimeTo)) {
				datePickerFrom.updateDate(dateTimeTo.getYear(), dateTimeTo.getMonthOfYear()-1, dateTimeTo.getDayOfMonth());
			}
		}
	}

}
