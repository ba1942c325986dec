/*
 * Shows a month calendar in a dialog, marks days with colored dots built from CalendarEvent flags,
 * and reports day taps, month scrolls and one-day steps to a CalendarFragmentListener. onAttach
 * takes the listener from the parent fragment when there is one, otherwise from the hosting
 * context. daySelected is the shared state: it starts at the moment onCreate runs, changes on taps
 * and goToDay, and positions both the calendar and its header. The list given to setCalendarPoints
 * is kept so onActivityCreated can draw it once the view exists. Colors and fonts come from
 * XMLSkin, falling back to app resources when a skin value is empty.
 */
package com.brasarex.library.fragments;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.brasarex.library.R;
import com.brasarex.library.controller.MyActivity;
import com.brasarex.library.model.CalendarEvent;
import com.brasarex.library.parsersXML.XMLSkin;
import com.brasarex.library.utils.AppUtils;
import com.brasarex.library.utils.LogCp;
import com.github.sundeepk.compactcalendarview.CompactCalendarView;
import com.github.sundeepk.compactcalendarview.domain.Event;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

/**
 * Show calendar with events
 */
public class CalendarFragment extends DialogFragment {

    /**
     * Tag passed to every LogCp call in this class.
     */
    private static final String LOG_TAG = "CalendarFragment";

    /**
     * Hosting activity, cast in onAttach; supplies resources, typefaces and the header font.
     */
    private MyActivity myActivity;
    /**
     * Read back from the arguments in onCreate; its profile color and font strings, when
     * non-empty, override the defaults in setXmlSkinStyles and calendarEventToEvent.
     */
    private XMLSkin xmlSkin;
    /**
     * Parent fragment when present, otherwise the activity; notified on taps, month scrolls and
     * goToDay.
     */
    private CalendarFragmentListener listener;
    /**
     * Last list passed to setCalendarPoints; while still null, onActivityCreated draws nothing.
     */
    private List<CalendarEvent> calendarEvents;

    private CompactCalendarView compactCalendarView;
    private TextView calendarMonthYear;
    /**
     * Changed by a tap or goToDay but not by a month scroll.
     */
    private Date daySelected;
    /**
     * Formats only the full month name, using the default locale because none is passed.
     */
    private SimpleDateFormat monthDateFormat;
    /**
     * Reused by setHeaderText to read the year; goToDay uses its own local Calendar instead.
     */
    private GregorianCalendar calendar;

    /**
     * The parent fragment, or the activity if there is none, must implement this interface
     */
    public interface CalendarFragmentListener {
        /**
         * Called on a tap and also by goToPrevDay and goToNextDay with the new day.
         */
        void dateClicked(Date date);
        /**
         * Called after the header text has already been updated to the scrolled month.
         */
        void onMonthScroll(Date dateScrolledTo);
    }

    /**
     * The "xmlSkin" key must match the one onCreate reads back.
     */
    public static CalendarFragment newInstance(XMLSkin xmlSkin) {
        CalendarFragment f = new CalendarFragment();
        Bundle args = new Bundle();
        args.putSerializable("xmlSkin", xmlSkin);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host is not a MyActivity, before the listener is
        // checked.
        myActivity = (MyActivity) context;
        // The parent fragment is checked first, so a nested calendar reports to that fragment even
        // when the activity also implements the interface.
        if (getParentFragment() != null) {
            if (!(getParentFragment() instanceof CalendarFragmentListener)) {
                throw new ClassCastException(getParentFragment().getClass().toString()
                        + " must implement " + CalendarFragmentListener.class.toString());
            }
            listener = (CalendarFragmentListener) getParentFragment();
        } else {
            if (!(context instanceof CalendarFragmentListener)) {
                throw new ClassCastException(context.getClass().toString()
                        + " must implement " + CalendarFragmentListener.class.toString());
            }
            listener = (CalendarFragmentListener) context;
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires arguments set by newInstance; getArguments() is null otherwise and this line
        // throws.
        xmlSkin = (XMLSkin) getArguments().getSerializable("xmlSkin");
        calendar = new GregorianCalendar();
        daySelected = new Date();
        monthDateFormat = new SimpleDateFormat("MMMM");
        calendar.setTime(daySelected);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LogCp.d(LOG_TAG, "onCreateDialog called!");
        // Pass getActivity() as the Context argument (instead of getApplicationContext).
        final Dialog d = new Dialog(getActivity());

        // Android requires window features to be requested before content is set, so this must
        // precede setContentView.
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        final View layout = getActivity().getLayoutInflater().inflate(R.layout.calendar_fragment, null, false);

        // Gray with alpha 20 out of 255 gives a faint, mostly transparent backdrop.
        final Drawable d2 = new ColorDrawable(Color.GRAY);
        d2.setAlpha(20);
        d.getWindow().setBackgroundDrawable(d2);
        d.getWindow().setContentView(layout);

        final WindowManager.LayoutParams lp = d.getWindow().getAttributes();
        // Width and height come from dimension resources, and the window is centered.
        lp.width = getResources().getDimensionPixelSize(
                R.dimen.template_fragment_popup_width);
        lp.height = getResources().getDimensionPixelSize(
                R.dimen.template_fragment_popup_height);
        lp.gravity = Gravity.CENTER;
        // Tapping outside the window dismisses the dialog.
        d.setCanceledOnTouchOutside(true);

        d.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        return d;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.calendar_fragment, container, false);
        compactCalendarView = (CompactCalendarView) view.findViewById(R.id.calendar_view);
        calendarMonthYear = (TextView) view.findViewById(R.id.calendarMonthYear);
        String[] days = getResources().getStringArray(R.array.day_column_names);
        compactCalendarView.setDayColumnNames(days);

        // Header and calendar both start on daySelected.
        setHeaderText(daySelected);

        compactCalendarView.setCurrentDate(daySelected);

        compactCalendarView.setListener(new CompactCalendarView.CompactCalendarViewListener() {
            @Override
            public void onDayClick(Date dateClicked) {
                // Storing the tapped day makes later goToDay steps start from it.
                daySelected = dateClicked;
                listener.dateClicked(dateClicked);
            }

            @Override
            public void onMonthScroll(Date dateScrolledTo) {
                // Only the header follows the scroll; daySelected keeps the last tapped day.
                setHeaderText(dateScrolledTo);
                listener.onMonthScroll(dateScrolledTo);
            }
        });
        // style
        setXmlSkinStyles();
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Draws events that setCalendarPoints stored before the view was ready.
        if (calendarEvents != null) {
            for (CalendarEvent calendarEvent: calendarEvents) {
                calendarEventToEvent(calendarEvent);
            }
        }
    }

    /**
     * Builds the header as the uppercased month name, a space and the year, for example "MARCH"
     * followed by the year number.
     */
    private void setHeaderText(Date date) {
        String coolMonthName = monthDateFormat.format(date.getTime());
        // Overwrites the shared calendar field to extract the year of this date.
        calendar.setTime(date);
        String coloMonthYear =  coolMonthName.toUpperCase() + " " + calendar.get(Calendar.YEAR);
        calendarMonthYear.setText(coloMonthYear);
    }

    /**
     * The list is stored before drawing so onActivityCreated can draw it later; old dots are
     * always cleared, but new ones are added only while the fragment is visible, and the list must
     * not be null then because it is iterated directly.
     */
    public void setCalendarPoints(List<CalendarEvent> calendarEvents) {
        this.calendarEvents = calendarEvents;
        compactCalendarView.clearAllEvents();
        if (isVisible()) {
            compactCalendarView.invalidate();
            for (CalendarEvent calendarEvent: calendarEvents) {
                calendarEventToEvent(calendarEvent);
            }
        }
    }

    /**
     * One CalendarEvent can add up to four dots at the same instant, one per true flag, in the
     * order notes, activity, pending tasks, reported tasks. The timestamp is treated as seconds
     * and multiplied by 1000L into milliseconds; the L suffix keeps the product long, so 90
     * becomes 90000 and large second counts don't overflow int.
     */
    private void calendarEventToEvent(CalendarEvent calendarEvent) {
        Event event;
        int colorReaportedTasks = myActivity.getResources().getColor(R.color.dashboard_calendar_point_tasks);
        int colorPendingTasks = myActivity.getResources().getColor(R.color.dashboard_calendar_point_pending_tasks);
        // A non-empty skin color replaces both task colors: reported tasks use it directly,
        // pending tasks use the value AppUtils.getColorWithAlphaFactor returns for it with factor
        // 0.5f.
        if (!xmlSkin.getModuleProfileColor().isEmpty()) {
            colorReaportedTasks = AppUtils.getColor(xmlSkin.getModuleProfileColor());
            colorPendingTasks = AppUtils.getColorWithAlphaFactor(xmlSkin.getModuleProfileColor(), 0.5f);
        }
        if (calendarEvent.isNotes()) {
            // Notes and activity dot colors always come from resources, never from the skin.
            event = new Event(myActivity.getResources().getColor(R.color.dashboard_calendar_point_notes), calendarEvent.getTimestamp() * 1000L);
            compactCalendarView.addEvent(event);
        }
        if (calendarEvent.isActivity()) {
            event = new Event(myActivity.getResources().getColor(R.color.dashboard_calendar_point_activity), calendarEvent.getTimestamp() * 1000L);
            compactCalendarView.addEvent(event);
        }
        if (calendarEvent.isPendingTasks()) {
            event = new Event(colorPendingTasks, calendarEvent.getTimestamp() * 1000L);
            compactCalendarView.addEvent(event);
        }
        if (calendarEvent.isReportedTasks()) {
            event = new Event(colorReaportedTasks, calendarEvent.getTimestamp() * 1000L);
            compactCalendarView.addEvent(event);
        }
    }

    /**
     * Get daySelected from CalendarFragment instance.
     * @return Date instance with day selected
     */
    public Date getDaySelected() {
        // Without a tap or step this is still the creation moment, including its time of day.
        return daySelected;
    }

    /**
     * Runs from onCreateView after the views are bound. Defaults are the system typefaces and
     * strong_cyan; each is replaced only when the matching skin string is non-empty.
     * profileColorInt colors the day text and the selected-day background, while the header
     * background changes only when a skin color exists.
     */
    private void setXmlSkinStyles() {
        Typeface regularTypeface = Typeface.DEFAULT;
        Typeface boldTypeface = Typeface.DEFAULT_BOLD;
        int profileColorInt = getResources().getColor(R.color.strong_cyan);
        if (!xmlSkin.getModuleProfileFontFamily().isEmpty()) {
            regularTypeface = myActivity.getTypeFace(xmlSkin.getModuleProfileFontFamily());
            // apply the profile font to the header
            myActivity.canviarFont(calendarMonthYear, xmlSkin.getModuleProfileFontFamily());
        }
        if (!xmlSkin.getModuleProfileFontFamilyBold().isEmpty()) {
            boldTypeface = myActivity.getTypeFace(xmlSkin.getModuleProfileFontFamilyBold());
        }
        if (!xmlSkin.getModuleProfileColor().isEmpty()) {
            profileColorInt = AppUtils.getColor(xmlSkin.getModuleProfileColor());
            calendarMonthYear.setBackgroundColor(profileColorInt);
        }
        // Weeks start on Monday whatever the locale.
        compactCalendarView.setFirstDayOfWeek(Calendar.MONDAY);
        compactCalendarView.setEventIndicatorStyle(CompactCalendarView.SMALL_INDICATOR);
        compactCalendarView.shouldDrawIndicatorsBelowSelectedDays(true);
        compactCalendarView.shouldSelectFirstDayOfMonthOnScroll(false);
        // Uses the device default time zone with the locale from AppUtils.getLocale.
        compactCalendarView.setLocale(TimeZone.getDefault(), AppUtils.getLocale(getContext()));
        compactCalendarView.setCalendarBackgroundColor(Color.WHITE);
        compactCalendarView.displayOtherMonthDays(true);
        compactCalendarView.setOtherMonthDaysTextColor(getResources().getColor(R.color.gray60));
        compactCalendarView.setHeaderTextColor(Color.BLUE);
        compactCalendarView.setWeekendsTextColor(Color.BLACK);
        compactCalendarView.setDaysTextColor(profileColorInt);
        compactCalendarView.setCurrentSelectedDayTextColor(Color.WHITE);
        compactCalendarView.setCurrentSelectedDayBackgroundColor(profileColorInt);
        compactCalendarView.setCurrentDayTextColor(Color.WHITE);
        // Today is drawn white on red, distinct from the selected day's profile color.
        compactCalendarView.setCurrentDayBackgroundColor(Color.RED);
        compactCalendarView.setFont(regularTypeface);
        compactCalendarView.setFontBold(boldTypeface);
    }

    /**
     * Steps the selection back one day.
     */
    public void goToPrevDay() {
        goToDay(-1);
    }

    /**
     * Steps the selection forward one day.
     */
    public void goToNextDay() {
        goToDay(1);
    }

    /**
     * A fresh Calendar adds days with rollover, so adding 1 to the last day of a month gives the
     * first of the next month, and subtracting 1 from the first day of January gives December 31
     * of the previous year. The calendar, header and listener are then updated as if that day had
     * been tapped.
     */
    private void goToDay(int offset) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(daySelected);
        calendar.add(Calendar.DAY_OF_MONTH, offset);
        daySelected = calendar.getTime();
        compactCalendarView.setCurrentDate(daySelected);
        setHeaderText(daySelected);
        listener.dateClicked(daySelected);
    }

}
