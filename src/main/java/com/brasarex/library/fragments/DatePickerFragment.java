/*
 * Shows a date picker seeded from a timestamp in seconds, or from the current date when that
 * timestamp is 0. It reports exactly one outcome to the parent fragment: a picked date, a cancel
 * or a reset. The picked day keeps the hour and minute of the seed and is returned as a formatted
 * string plus seconds; the fieldId overload is used when a FIELD_ID argument was given. The fired
 * flag turns every outcome after the first into a no-op.
 */
package com.brasarex.library.fragments;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.DatePicker;

import androidx.fragment.app.DialogFragment;

import com.brasarex.library.R;
import com.brasarex.library.utils.AppUtils;
import com.brasarex.library.utils.LogCp;

import java.sql.Date;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    private static final String LOG_TAG = "DatePickerFragment";

    public static final String DATE_PICKER_TAG = "datePicker";
    public static final String TIMESTAMP = "timestamp";
    public static final String FIELD_ID = "fieldId";
    public static final String RESET = "reset";

    /**
     * Looked up only on the parent fragment; with an activity host the dialog reports nothing.
     */
    public interface DatePickerFragmentListener {
        void updateDate(String date, long timestamp);
        void updateDate(String date, long timestamp, long fieldId);
        void cancelDate();
        void resetDate();
    }

    private DatePickerFragmentListener listener;
    /**
     * Hour and minute of the seed date, reused when the picked date is built.
     */
    int hour, minutes;

    /**
     * -1 when no FIELD_ID argument was given, which selects the two-argument updateDate.
     */
    long fieldId;
    boolean reset;
    /**
     * Set by the first of onDateSet, onCancel or onReset, after which the other two return early.
     */
    boolean fired;

    public static DatePickerFragment newInstance(final long timestamp) {

        DatePickerFragment fragment = new DatePickerFragment();

        Bundle args = new Bundle();
        // Only the timestamp is set here; FIELD_ID and RESET take effect only if the caller adds
        // them to the arguments.
        args.putLong(TIMESTAMP, timestamp);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        if (getParentFragment() != null && getParentFragment() instanceof DatePickerFragmentListener){
            listener = (DatePickerFragmentListener) getParentFragment();
        } else {
            LogCp.d(LOG_TAG, "DatePickerFragmentListener not defined");
        }

        final long timestamp = getArguments().getLong(TIMESTAMP);

        if (getArguments().containsKey(FIELD_ID)) {
            this.fieldId = getArguments().getLong(FIELD_ID);
        } else {
            this.fieldId = -1;
        }

        if (getArguments().containsKey(RESET)) {
            this.reset = getArguments().getBoolean(RESET, false);
        }

        Calendar calendar = Calendar.getInstance();

        if (timestamp != 0) {
            LogCp.d(LOG_TAG, "Use timestamp as default date in the picker");
            // Seconds are multiplied into milliseconds; the java.sql.Date is used only as a
            // java.util.Date.
            calendar.setTime(new Date(timestamp * 1000));
        } else {
            LogCp.d(LOG_TAG, "Use the current date as the default date in the picker");
        }

        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        hour = calendar.get(Calendar.HOUR_OF_DAY);
        minutes = calendar.get(Calendar.MINUTE);

        DatePickerDialog dialog = new DatePickerDialog(getActivity(), R.style.DatePickerDialogTheme, this, year, month, day);

        dialog.getDatePicker().setCalendarViewShown(true);
        dialog.getDatePicker().setFirstDayOfWeek(Calendar.MONDAY);

        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);

        // Replaces the default cancel button so that it passes through onCancel, which notifies
        // the listener once, before dismissing.
        dialog.setButton(DatePickerDialog.BUTTON_NEGATIVE, getString(R.string.cancel), (dialogInterface, i) -> {
            if (i == DatePickerDialog.BUTTON_NEGATIVE) {
                onCancel(dialogInterface);
                dialogInterface.dismiss();
            }
        });

        // The reset button is added only when the RESET argument is true.
        if (this.reset) {
            LogCp.d(LOG_TAG, "Putting reset button");

            dialog.setButton(DatePickerDialog.BUTTON_NEUTRAL, getString(R.string.reset), (dialogInterface, i) -> {
                if (i == DatePickerDialog.BUTTON_NEUTRAL) {
                    onReset();
                    dialogInterface.dismiss();
                }
            });
        }

        return dialog;
    }

    @Override
    public void onDateSet(DatePicker datePicker, int year, int month, int day) {

        if (fired) {
            return;
        }

        // The early return above leaves fired false here, so this flips it to true.
        fired = !fired;

        LogCp.d(LOG_TAG, "Date set: " + day + "/" + (month + 1) + "/" + year);

        // month is zero-based as in Calendar, hence month + 1 in the log; dividing the
        // milliseconds by 1000 gives the listener seconds.
        GregorianCalendar calendar = new GregorianCalendar(year, month, day, hour, minutes);

        String dateString = AppUtils.timestampToStringDate(calendar.getTimeInMillis()/1000);

        if (listener != null) {
            if (fieldId != -1) {
                listener.updateDate(dateString, calendar.getTimeInMillis()/1000, fieldId);
            } else {
                listener.updateDate(dateString, calendar.getTimeInMillis()/1000);
            }
        } else {
            LogCp.w(LOG_TAG, "None is listening!");
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {

        if (fired) {
            return;
        }

        fired = !fired;

        if (listener != null) {
            listener.cancelDate();
        }
    }

    private void onReset() {

        if (fired) {
            return;
        }

        fired = !fired;

        LogCp.d(LOG_TAG, "Reset button clicked!");

        if (listener != null) {
            listener.resetDate();
        }
    }
}
