/*
 * Phone layout of the dashboard calendar, where the calendar itself is one page of the view pager.
 * setViewPagerPages adds four pages in order: calendar, tasks, activity notes and notes. Calendar
 * points received from the base class are forwarded to the calendar page found in the adapter, and
 * picking a date switches to the tasks page.
 */
package com.brasarex.library.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.brasarex.library.R;
import com.brasarex.library.model.CalendarEvent;
import com.brasarex.library.utils.LogCp;

import java.util.Date;
import java.util.List;

public class DashboardCalendarFrHandset extends DashboardCalendarFragment {
    private static final String LOG_TAG = "DashboardCalendarFrHandset";

    public DashboardCalendarFrHandset() {

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogCp.d(LOG_TAG, "onCreate");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);

        return rootView;
    }

    protected void initComponents() {
        super.initComponents();
    }

    @Override
    protected void setViewPagerPages(ViewPagerAdapter adapter) {
        super.setViewPagerPages(adapter);

        // The calendar is the first page here, unlike the tablet layout, where it lives outside
        // the pager.
        adapter.addFragment(CalendarFragment.newInstance(xmlSkin), getString(R.string.dashboard_section_calendar));
        // The tasks page gets the shared tasksFilter and skin with a fixed set of boolean flags.
        adapter.addFragment(TasksListFragment.newInstance(tasksFilter, xmlSkin, null, false,false,false,false, false, true, true, true, false), getString(R.string.dashboard_calendar_section_tasks));
        adapter.addFragment(DashboardCalendarNotesFr.newInstance(xmlSkin, DashboardCalendarNotesFr.TYPE_ACTIVITY), getString(R.string.dashboard_calendar_section_activity));
        adapter.addFragment(DashboardCalendarNotesFr.newInstance(xmlSkin, DashboardCalendarNotesFr.TYPE_NOTES), getString(R.string.dashboard_calendar_section_notes));
    }

    @Override
    protected void setCalendarPoints(List<CalendarEvent> calendarEvents) {
        // The base class runs first; afterwards every CalendarFragment in the adapter's list
        // receives the same event list.
        super.setCalendarPoints(calendarEvents);

        for (int i = 0; i < adapter.getFragmentList().size(); i++) {
            Fragment fragmentI = adapter.getFragmentList().get(i);
            if (fragmentI instanceof CalendarFragment) {
                // calendarEvents is dereferenced for the log, so a null list throws here.
                LogCp.d(LOG_TAG, "Sending calendar points to CalendarFragment: " + calendarEvents.size());
                ((CalendarFragment)fragmentI).setCalendarPoints(calendarEvents);
            }
        }
    }

    public void onMonthScroll(Date currentDate) {

    }

    @Override
    public void dateClicked(Date newDate) {
        // After the base class handles the new date, the pager jumps to the tasks page so the
        // chosen day's tasks are shown at once.
        super.dateClicked(newDate);
        goToTasksPage();
    }

    @Override
    protected CalendarFragment getCalendarFragment() {
        // Returns the first CalendarFragment among the pager pages, or null when the adapter holds
        // none.
        for (int i = 0; i < adapter.getFragmentList().size(); i++) {
            Fragment fragmentI = adapter.getFragmentList().get(i);
            if (fragmentI instanceof CalendarFragment) {
                return (CalendarFragment) fragmentI;
            }
        }
        return null;
    }

    private void setXmlSkinStyles(View view){

    }
}
