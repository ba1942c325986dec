/*
 * Tablet layout of the dashboard calendar: the calendar sits permanently in its own container and
 * the view pager holds only the tasks, activity and notes pages. initComponents adds the calendar
 * as a child fragment, and setCalendarPoints forwards events to it only while it is visible.
 */
package com.brasarex.library.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

import com.brasarex.library.R;
import com.brasarex.library.model.CalendarEvent;
import com.brasarex.library.utils.LogCp;

import java.util.List;

public class DashboardCalendarFrTablet extends DashboardCalendarFragment {
    private static final String LOG_TAG = "DashboardCalendarFrTablet";

    /**
     * Assigned in onCreateView after the superclass returns; initComponents reads its id.
     */
    private FrameLayout calendarContainer;

    /**
     * Created in initComponents and returned by getCalendarFragment, so that method returns null
     * before initComponents has run.
     */
    private CalendarFragment calendarFragment;

    public DashboardCalendarFrTablet() {

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogCp.d(LOG_TAG, "onCreate");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);

        calendarContainer = rootView.findViewById(R.id.calendarContainer);

        return rootView;
    }

    protected void initComponents() {
        super.initComponents();
        // Relies on calendarContainer already being assigned, since the container id comes from
        // that view.
        calendarFragment = CalendarFragment.newInstance(xmlSkin);
        getChildFragmentManager().beginTransaction()
                .add(calendarContainer.getId(), calendarFragment)
                .commit();
    }

    @Override
    protected void setViewPagerPages(ViewPagerAdapter adapter) {
        super.setViewPagerPages(adapter);

        // Same tasks, activity and notes pages as the handset layout, in the same order, without
        // the calendar page.
        adapter.addFragment(TasksListFragment.newInstance(tasksFilter, xmlSkin, null, false,false,false,false, false, true, true, true, false), getString(R.string.dashboard_calendar_section_tasks));
        adapter.addFragment(DashboardCalendarNotesFr.newInstance(xmlSkin, DashboardCalendarNotesFr.TYPE_ACTIVITY), getString(R.string.dashboard_calendar_section_activity));
        adapter.addFragment(DashboardCalendarNotesFr.newInstance(xmlSkin, DashboardCalendarNotesFr.TYPE_NOTES), getString(R.string.dashboard_calendar_section_notes));
    }

    @Override
    protected void setCalendarPoints(List<CalendarEvent> calendarEvents) {
        super.setCalendarPoints(calendarEvents);

        // Points arriving while the calendar is absent or not visible are not stored here, so they
        // reach the calendar only on a later call made while it is visible.
        if (calendarFragment != null && calendarFragment.isVisible()) {
            LogCp.d(LOG_TAG, "Sending calendar points to CalendarFragment: " + calendarEvents.size());
            ((CalendarFragment) calendarFragment).setCalendarPoints(calendarEvents);
        }
    }

    @Override
    protected CalendarFragment getCalendarFragment() {
        return calendarFragment;
    }

    private void setXmlSkinStyles(View view){

    }
}
