/*
 * Shows a dialog with a date picker and a 24-hour time picker, seeded from a timestamp in epoch
 * seconds, and reports the chosen moment back once. newInstance stores the timestamp and a field
 * id in the arguments, and onAttach resolves the listener from the parent fragment or else the
 * host activity. onCreateDialog builds both pickers, sizes the window for the orientation and
 * wires the buttons. Accept reads the pickers and passes the values to onDateTimeSet, which turns
 * them into epoch seconds and a formatted string for the listener.
 */
package com.brasarex.library.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.annotation.Nullable;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.fragment.app.DialogFragment;

import com.brasarex.library.R;
import com.brasarex.library.controller.MyActivity;
import com.brasarex.library.utils.AppUtils;
import com.brasarex.library.utils.LogCp;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class DateTimePickerFragment extends DialogFragment {

    public static final String DATE_TIME_PICKER_FRAGMENT_TAG = "dateTimePickerFragment";
    public static final String TIMESTAMP = "timestamp";
    public static final String FIELD_ID = "fieldId";
    private static final String LOG_TAG = DATE_TIME_PICKER_FRAGMENT_TAG;
    /**
     * Set in onAttach, which either assigns it or throws; onDateTimeSet only logs a warning when
     * it is null.
     */
    private DateTimePickerFragmentListener listener;
    private TimePicker timePicker;
    private DatePicker datePicker;
    private long fieldId;
    /**
     * Copies of the picker values, seeded from the timestamp and kept current by the picker
     * listeners; month is zero-based as in Calendar, so 0 is January.
     */
    private int hour;
    private int minutes;
    private int year;
    private int month;
    private int day;

    private MyActivity myActivity;
    /**
     * Guards onDateTimeSet so one fragment instance reports at most once, even if accept fires
     * more than once.
     */
    private boolean fired;

    public DateTimePickerFragment() {
        // Required empty public constructor
    }

    /**
     * timestamp is in epoch seconds, and zero or a negative value makes the dialog start at the
     * current time; fieldId is handed back unchanged to updateDateTime so the caller can tell
     * which field was edited.
     */
    public static DateTimePickerFragment newInstance(long timestamp, long fieldId) {
        DateTimePickerFragment fragment = new DateTimePickerFragment();
        Bundle args = new Bundle();
        args.putLong(TIMESTAMP, timestamp);
        args.putLong(FIELD_ID, fieldId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a MyActivity; this cast throws ClassCastException before the listener
        // is even checked.
        myActivity = (MyActivity) context;
        // A parent fragment, when present, takes precedence over the activity as listener, and
        // attaching fails if it lacks the interface.
        if (getParentFragment()!=null) {
            if (getParentFragment() instanceof DateTimePickerFragmentListener) {
                listener = (DateTimePickerFragmentListener) getParentFragment();
            }
            else {
                throw new ClassCastException(getParentFragment().getClass().toString()
                        + " must implement " + DateTimePickerFragmentListener.class.toString());
            }
        }
        else {
            if (context instanceof DateTimePickerFragmentListener) {
                listener = (DateTimePickerFragmentListener) context;
            }
            else {
                throw new ClassCastException(context.getClass().toString()
                        + " must implement " + DateTimePickerFragmentListener.class.toString());
            }
        }

    }

    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = new Dialog(myActivity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = myActivity.getLayoutInflater().inflate(R.layout.date_time_dialog_fragment, null, false);
        myActivity.setTextViewStyles((ViewGroup) view, getResources().getColor(R.color.task_main_color));
        dialog.getWindow().setContentView(view);
        boolean isLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        // In landscape the window gets fixed dimensions from resources to hold the pickers side by
        // side; in portrait it wraps its content.
        params.width = isLandscape ? getResources().getDimensionPixelSize(R.dimen.datetime_dialog_fragment_width) : ViewGroup.LayoutParams.WRAP_CONTENT;
        params.height = isLandscape ? getResources().getDimensionPixelSize(R.dimen.datetime_dialog_fragment_height) : ViewGroup.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
        long timestamp = getArguments().getLong(TIMESTAMP);
        final Calendar c = Calendar.getInstance();
        if (timestamp>0) {
            // Arguments hold seconds, so multiply by 1000 for Date; e.g. 90 becomes 90000 ms after
            // the epoch.
            c.setTime(new Date(timestamp * 1000));
        }
        year = c.get(Calendar.YEAR);
        month = c.get(Calendar.MONTH);
        day = c.get(Calendar.DAY_OF_MONTH);

        hour = c.get(Calendar.HOUR_OF_DAY);
        minutes = c.get(Calendar.MINUTE);

        // newInstance always stores FIELD_ID; -1 covers arguments built some other way.
        if (getArguments().containsKey(FIELD_ID)) {
            fieldId = getArguments().getLong(FIELD_ID);
        } else {
            fieldId = -1;
        }
        // The pickers are created in code with the dialog theme and must be added to the
        // LinearLayout before changeOrientation, which casts their layout params to
        // LinearLayout.LayoutParams.
        datePicker = new DatePicker(new ContextThemeWrapper(this.getActivity(),R.style.DatePickerDialogTheme));
        LinearLayout rootLayout = view.findViewById(R.id.dateTimePickerLayout);
        rootLayout.addView(datePicker);
        timePicker = new TimePicker(new ContextThemeWrapper(this.getActivity(),R.style.DatePickerDialogTheme));
        rootLayout = view.findViewById(R.id.dateTimePickerLayout);
        rootLayout.addView(timePicker);
        datePicker.setCalendarViewShown(false);
        // The 24-hour view takes hours 0 to 23, the same range as the Calendar.HOUR_OF_DAY value
        // used to seed it.
        timePicker.setIs24HourView(true);
        timePicker.setCurrentHour(hour);
        timePicker.setCurrentMinute(minutes);
        timePicker.setOnTimeChangedListener((timePicker1, hours, mins) -> {
            hour = hours;
            minutes = mins;
        });
        datePicker.updateDate(year, month, day);
        // init sets the date again and installs the change listener that keeps the fields in step.
        datePicker.init(year, month, day, (datePicker1, i, i1, i2) -> {
            DateTimePickerFragment.this.year = i;
            DateTimePickerFragment.this.month = i1;
            DateTimePickerFragment.this.day = i2;
        });
        TextView acceptButton = view.findViewById(R.id.dateTimeAccept);
        TextView cancelButton = view.findViewById(R.id.dateTimeCancel);
        acceptButton.setOnClickListener(v -> {
            // Values come from the pickers themselves, so the result is what is on screen at the
            // moment of the tap.
            onDateTimeSet(datePicker.getYear(), datePicker.getMonth(),
                    datePicker.getDayOfMonth(), timePicker.getCurrentHour(),
                    timePicker.getCurrentMinute());
            dismiss();
        });
        cancelButton.setOnClickListener(v -> dismiss());
        changeOrientation(view, isLandscape);
        return dialog;
    }

    /**
     * Portrait stacks the pickers with height 0 and equal weights, so they split the height
     * evenly; landscape puts them side by side with width 0 and weights 1.25 to 1.0, giving the
     * date picker 1.25/2.25, about 56%, of the width.
     */
    private void changeOrientation(View view, boolean isLandscape) {
        ((LinearLayout)view.findViewById(R.id.dateTimePickerLayout)).setOrientation(!isLandscape ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) datePicker.getLayoutParams();
        params.height = isLandscape ? ViewGroup.LayoutParams.MATCH_PARENT : 0;
        params.width = isLandscape ? 0 : ViewGroup.LayoutParams.WRAP_CONTENT;
        if (!isLandscape) {
            // The margin separates the pickers: below the date picker when stacked, to its right
            // when side by side.
            params.bottomMargin = myActivity.getResources().getDimensionPixelSize(R.dimen.datetime_dialog_margin_bottom);
        } else {
            params.rightMargin = myActivity.getResources().getDimensionPixelSize(R.dimen.datetime_dialog_margin_right);
        }
        params.weight = isLandscape ? 1.25F : 1.0F;
        LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) timePicker.getLayoutParams();
        params1.height = !isLandscape ? 0 : ViewGroup.LayoutParams.MATCH_PARENT;
        params1.width = !isLandscape ? ViewGroup.LayoutParams.WRAP_CONTENT : 0;
        params1.weight = 1.0F;
    }

    public void onDateTimeSet(int yearSet, int monthSet, int daySet, int hourSet, int minuteSet) {
        if (!fired) {
            fired = true;
            // Month is zero-based and the default time zone applies; seconds and milliseconds are
            // zero, so dividing by 1000 gives whole epoch seconds.
            Calendar c = new GregorianCalendar(yearSet, monthSet, daySet, hourSet, minuteSet);
            String dateTime = AppUtils.timestampToStringDateTime(c.getTimeInMillis() / 1000);
            if (listener != null) {
                // The second argument is in epoch seconds, the same unit newInstance takes,
                // whatever the parameter name says.
                listener.updateDateTime(dateTime, c.getTimeInMillis() / 1000, fieldId);
            } else {
                LogCp.w(LOG_TAG, "None is listening!");
            }
        }
    }

    /**
     * Implemented by the parent fragment or else the host activity; onDateTimeSet calls
     * updateDateTime.
     */
    public interface DateTimePickerFragmentListener {
        void updateDateTime(String dateTime, long timeInMillis, long fieldId);

        void cancelDate();

        void resetDate();
    }
}
