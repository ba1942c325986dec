package com.brasarex.library.fragments;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.TimePicker;

import androidx.fragment.app.DialogFragment;

import com.brasarex.library.R;
import com.brasarex.library.utils.AppUtils;
import com.brasarex.library.utils.LogCp;

import java.sql.Date;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Time picker dialog. The date part is fixed from the initial timestamp, only hour and minute are
 * chosen, and results are sent back in seconds.
 */
public class TimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener{

	public interface TimePickerFragmentListener {
		// Used to update time information on the fragment that creates the TimePicker
		void updateTime(String time, long timestamp);
		void updateTime(String time, long timestamp, long field_id);
		void cancelTime();
	}

	///////////////////////////////////////////////////////////
	//------------------- CONSTANTS --------------------//
	///////////////////////////////////////////////////////////

	// Log
	private static final String LOG_TAG = "TimePickerFragment";

	// Extra to pass to this Fragment
	public static final String TIMESTAMP = "TIMESTAMP";
	public static final String FIELD_ID = "fieldId";	// In Field case

	// Tag to pass to dialog when calling method show
	public static final String TIME_PICKER_TAG = "timePicker";

	// Listener
	private TimePickerFragmentListener listener;

	// Values of the picker
	int year;
	int month;
	int day;
	long fieldId;
	
	// To control if it has been fired an event
	boolean fired;

	///////////////////////////////////////////////////////////
	//----------------- LISTENER ---------------------------//
	///////////////////////////////////////////////////////////
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		// The listener is taken only from a parent fragment. An activity host gets no callbacks
		// and the result is only logged.
		if (getParentFragment() != null && getParentFragment() instanceof TimePickerFragmentListener) {
			listener = (TimePickerFragmentListener) getParentFragment();
		}
		else {
			LogCp.d(LOG_TAG, "TimePickerFragmentListener not defined");
		}

		// Obtiene los extras
		long timestamp = getArguments().getLong(TIMESTAMP);

		// Use the current date as the default date in the picker
		final Calendar calendarC = Calendar.getInstance();

		// TIMESTAMP is in seconds, and 0 or an absent key means now. For example, 1700000000
		// becomes 1700000000000 ms.
		if (timestamp != 0) {
			LogCp.d(LOG_TAG, "Use timestamp as default time in the picker");
			calendarC.setTime(new Date(timestamp * 1000));
		}
		else {
			LogCp.d(LOG_TAG, "Use the current time as the default date in the picker");
		}


		// Vemos si tenemos también identificadores que tenemos que devolver, así vemos si es
		// una celda de tipo DateTime, o es un campo de tipo Field y por lo tanto tenemos que
		// guardar también el FieldId

		// Si es un campo, tendremos un ID que es el ID
		if (getArguments().containsKey(FIELD_ID)) {
			fieldId = getArguments().getLong(FIELD_ID);
		} else {
			// -1 marks a DateTime cell with no field, so a real field id of -1 would be treated as
			// a cell.
			fieldId = -1;
		}
		

		// Create a new instance of TimePickerDialog and return it
		year = calendarC.get(Calendar.YEAR);
		month = calendarC.get(Calendar.MONTH);
		day = calendarC.get(Calendar.DAY_OF_MONTH);
		int hour = calendarC.get(Calendar.HOUR_OF_DAY);
		int minute = calendarC.get(Calendar.MINUTE);


		// The final true selects the 24-hour view.
		TimePickerDialog dialog = new TimePickerDialog(getActivity(), R.style.DatePickerDialogTheme, this, hour, minute, true);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setCancelable(true);
		dialog.setButton(TimePickerDialog.BUTTON_NEGATIVE, getString(R.string.cancel), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
			    // The negative button goes through onCancel so that the fired guard also covers
			    // it.
			    if (which == TimePickerDialog.BUTTON_NEGATIVE) {
			    	onCancel(dialog);
			    	dialog.dismiss();
			    }
			}
			});
		return dialog;
		
	}

	@Override
	public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
		// fired is never reset. Each instance reports at most one result, either a time or a
		// cancel.
		if (!fired) {
			fired = true;
			LogCp.d(LOG_TAG, "Time set: " + hourOfDay + ":" + minute);

			// Pasamos los datos al Fragment (o Activity) que nos ha llamado
			Calendar reloj = new GregorianCalendar(year, month, day, hourOfDay, minute);
			// Pasamos de milisegundos a segundos
			String timeString = AppUtils.timestampToStringTime((reloj).getTimeInMillis() / 1000);
			
			// Update the time TextView of Activity
			if (listener != null) {
				if (fieldId != -1) {
					// Si tenemos FieldId es un campo Fecha de tipo Field
					listener.updateTime(timeString, (reloj).getTimeInMillis() / 1000, fieldId);
				}
				else {
					// Si no nos han proporcionado FieldId es porque es un campo de una Celda de tipo DateTime
					listener.updateTime(timeString, (reloj).getTimeInMillis() / 1000);
				}
			} else {
				LogCp.w(LOG_TAG, "None is listening!");
			}
		}
	}
		
	/* El problema que había, es que hay un evento onCancel() y también se creaba el listener
	 * de Cancelar del AlertDialog. Hay que usar una variable para indicar que no se ha llamado
	 * el listener, y si ya se ha llamado, no llamar otra vez al listener!
	 */
	@Override
	public void onCancel(DialogInterface dialog) {
		// Shares the fired flag with onTimeSet. Whichever runs first wins, so cancelTime is never
		// sent after updateTime or sent twice.
		if (!fired) {
			fired = true;
			if (listener != null) {
				listener.cancelTime();
			}
		}
    }
}
