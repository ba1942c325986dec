/*
 * Exercises routes end to end, from the routes tab of the clients screen through the routes
 * planner to the tasks manager running a route. Three helpers chain: routesTab signs in through
 * TasksManagerTest.home and opens the tab, planner taps the planner and asserts RoutesPlanner, and
 * startedRoute starts Barcelona city and asserts TasksManager. Counts are read from the "(n of m)"
 * labels and from RecyclerView adapters. The data set starts with two routes and seven tasks for
 * the user.
 */
package com.brasarex.library.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brasarex.library.activities.RoutesPlanner;
import com.brasarex.library.activities.clients.Client;
import com.brasarex.library.activities.tasks.TasksManager;

import host.device.Device;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The routes list (create, edit, delete), the addresses of a route, the routes planner and a route
 * carried out.
 */
@RunWith(RobolectricTestRunner.class)
public class RoutesTest {

    /**
     * Runs after every test, failed or not, and hands cleanup to TasksManagerTest.endProgram.
     */
    @After
    public void endTheProgram() {
        TasksManagerTest.endProgram();
    }

    /** Signed in as ana, on the clients screen's routes tab. */
    static Device routesTab() {
        Device device = TasksManagerTest.home();
        device.tap("customersSection");
        device.tap("clientListRightTab");
        return device;
    }

    static Device planner() {
        Device device = routesTab();
        device.tap("routePlanner");
        assertTrue(device.screen(), device.top() instanceof RoutesPlanner);
        return device;
    }

    /** Today's route of the data set started from the planner: the tasks manager on its visits. */
    static Device startedRoute() {
        Device device = planner();
        device.tapText("Barcelona city");
        device.tap("routeInfoStartRoute");
        assertTrue(device.screen(), device.top() instanceof TasksManager);
        return device;
    }

    static String text(Device device, String id) {
        return ((TextView) device.find(id)).getText().toString();
    }

    /**
     * The adapter's item count includes rows that are not laid out, unlike counting children of
     * the RecyclerView.
     */
    static int rows(Device device, String listId) {
        return ((RecyclerView) device.find(listId)).getAdapter().getItemCount();
    }

    /** A finger's tap on the middle of the view: it reaches what is drawn on top there. */
    static void touch(Device device, View view) {
        // Unlike performClick, the touch goes to the root view at the view's centre, so whatever
        // is drawn on top there gets it. For example, a view at (100, 300) that is 200 by 80 is
        // touched at (200, 340). The up event comes 50 ms after the down.
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        device.settle();
    }

    static void searchRoutes(Device device, String text) {
        // Typing alone does not filter; the list applies the text when the search key action is
        // sent.
        device.type("routesListSearch", text);
        device.key("routesListSearch", "search");
    }

    @Test
    public void theRoutesTabListsTheUsersRoutesAndANewRouteJoinsThem() {
        Device device = routesTab();
        // The data set gives the user two routes, so both counts start at 2.
        assertEquals("(2 of 2)", text(device, "routesListCount"));

        device.tap("newRouteButton");
        device.type("routeName", "Girona north");
        device.tap("saveButton");

        assertEquals("(3 of 3)", text(device, "routesListCount"));
        // The route name appears quoted in the screen dump, which is how a text on screen is
        // matched exactly.
        assertTrue(device.screen(), device.screen().contains("\"Girona north\""));

        // planned on a day, the planner shows it with its user, the signed-in one
        device.tap("routePlanner");
        device.tap("addRoute");
        device.tap("routeLayout");
        device.tapText("Girona north");
        device.tap("but_ok");
        // Index 1 is the planned route because today's route fills the first row.
        View planned = routeRows(device).get(1);
        assertEquals("Girona north", ((TextView) planned.findViewById(com.brasarex.library.R.id.name)).getText().toString());
        assertEquals("Ana Puig", ((TextView) planned.findViewById(com.brasarex.library.R.id.user)).getText().toString());
    }

    @Test
    public void theClientButtonLeavesANewRouteFormOpenedAfterAClientWasPicked() {
        Device device = TasksManagerTest.home();
        device.tap("customersSection");
        // A client is picked first so the new-route form opened afterwards has a client whose
        // button can be tapped.
        device.pick("clientListView", 0);
        device.tap("clientListRightTab");
        device.tap("newRouteButton");

        device.tap("clientInfoClient");

        assertTrue(device.screen(), device.top() instanceof Client);
        // The Client screen opens with the "New route" title still set, showing the form was not
        // dropped.
        assertEquals("New route", text(device, "routeTitle"));
    }

    @Test
    public void aRouteIsRenamedAndDeletedFromItsRow() {
        Device device = routesTab();
        searchRoutes(device, "Costa");
        // Only one of the two routes matches "Costa".
        assertEquals("(1 of 1)", text(device, "routesListCount"));

        device.swipe("routesListView", 0);
        device.tap("routeListEdit");
        assertEquals("Route start", text(device, "openTaskText"));
        assertEquals("Route end", text(device, "closeTaskText"));
        device.type("routeName", "Costa Brava only");
        device.tap("saveButton");
        assertEquals("Costa Brava only", text(device, "nameTextView"));

        device.swipe("routesListView", 0);
        device.tap("routeListDelete");
        device.tap("but_ok");
        // The filter is still "Costa", so the deleted route leaves 0 of 0; clearing it shows the
        // one route that is left.
        assertEquals("(0 of 0)", text(device, "routesListCount"));
        searchRoutes(device, "");
        assertEquals("(1 of 1)", text(device, "routesListCount"));
    }

    @Test
    public void anAddressPickedForARouteIsVisitedOnItsDayAndADeletedOneIsNot() {
        Device device = routesTab();
        device.tapText("Costa Brava and Pyrenees");
        device.tap("newAddressLayout");
        device.tapText("Reception");
        // the route's first address, Workshop, is taken off it
        device.swipe("addressesList", 0);
        device.tap("addressDelete");
        device.tap("but_ok");
        // tapped again, the route is unselected: its rows and the new-address control are covered
        device.tapText("Costa Brava and Pyrenees");
        // touch is used instead of tap so the view covering the new-address control receives it;
        // the check then proves no dialog opened behind it.
        touch(device, device.find("newAddressLayout"));
        assertTrue(device.screen(), device.find("routeEmpty").isShown() && !device.screen().contains("[dialog]"));

        device.tap("routePlanner");
        device.tapText("Costa Brava and Pyrenees");
        // Reception was added and Workshop removed, leaving 2 addresses: Reception and Hotel.
        assertEquals(2, rows(device, "addressesContainer"));
        String screen = device.screen();
        assertTrue(screen, screen.contains("\"Reception\"") && screen.contains("\"Hotel\"") && !screen.contains("\"Workshop\""));
    }

    @Test
    public void aRoutePlannedOnADayShowsInThePlannerAndIsRemovedFromIt() {
        Device device = planner();
        // The count is taken first so the check below holds however many routes the planner
        // already shows.
        int before = rows(device, "recyclerView");

        device.tap("addRoute");
        // Confirming the add dialog with its defaults plans Barcelona city on the day shown.
        device.tap("but_ok");

        assertEquals(before + 1, rows(device, "recyclerView"));
        // the new one is the second route of the list (today's comes first)
        View secondRoute = routeRows(device).get(1);
        assertEquals("Barcelona city", ((TextView) secondRoute.findViewById(com.brasarex.library.R.id.name)).getText().toString());
        // its visits are the ones the route info counts
        secondRoute.findViewById(com.brasarex.library.R.id.leftRelativeLayout).performClick();
        device.settle();
        String toDo = text(device, "routeInfoTaskCountTodo");
        device.tap("routeInfoStartRoute");
        // Starting the route lists only its visits, so both numbers of the task count equal the
        // to-do count.
        assertEquals("(" + toDo + " of " + toDo + ")", text(device, "tasksListCount"));
        device.back();
        // The row is looked up again after back() rather than reusing the View found before
        // leaving.
        secondRoute = routeRows(device).get(1);
        secondRoute.findViewById(com.brasarex.library.R.id.delete).performClick();
        device.settle();
        device.tap("but_ok");

        // After the delete is confirmed, the count is back to the number taken at the start.
        assertEquals(before, rows(device, "recyclerView"));
    }

    /**
     * Keeps only the direct children that contain a name view, so other kinds of rows are skipped;
     * only rows currently laid out are seen.
     */
    private static java.util.List<View> routeRows(Device device) {
        ViewGroup list = (ViewGroup) device.find("recyclerView");
        java.util.List<View> out = new java.util.ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i).findViewById(com.brasarex.library.R.id.name) != null) {
                out.add(list.getChildAt(i));
            }
        }
        return out;
    }

    /** Costa Brava's route has a start and an end form: each is reported as the route starts and ends. */
    @Test
    public void aRouteIsReportedWithItsStartFormAndItsEndForm() {
        Device device = planner();
        device.tapText("Costa Brava and Pyrenees");
        device.tap("routeInfoStartRoute");
        // The start form's field is the start odometer, 12500 km, and sending it leads on to the
        // tasks manager.
        sendRouteForm(device, "Odometer at start (km)", "12500");
        assertTrue(device.screen(), device.top() instanceof TasksManager);
        assertEquals("Costa Brava and Pyrenees", text(device, "routeNameTextView"));

        device.tap("finishRouteButton");
        device.tap("but_ok");
        // The end odometer, 12740 km, comes 240 km after the start reading; once it is sent, all 7
        // tasks are listed again.
        sendRouteForm(device, "Odometer at end (km)", "12740");
        assertEquals("(7 of 7)", text(device, "tasksListCount"));
        device.back();
        device.tapText("Costa Brava and Pyrenees");
        assertEquals("Reported", text(device, "routeInfoStatusText"));
    }

    /** The route form's one field is answered, then the form goes from its summary. */
    private static void sendRouteForm(Device device, String field, String answer) {
        // The label is checked first, so a form asking for another field fails before anything is
        // typed.
        assertEquals(field, text(device, "taskComponentTextTextView"));
        device.type("taskComponentTextEditText", answer);
        device.tap("updateTaskButton");
        device.tap("sendButton");
    }

    @Test
    public void aStartedRouteShowsItsVisitsAndFinishingItEndsIt() {
        Device device = startedRoute();
        assertEquals("Barcelona city", text(device, "routeNameTextView"));
        // Barcelona city has two visits, so the list shows 2 of 2 while the route runs.
        assertEquals("(2 of 2)", text(device, "tasksListCount"));

        device.tap("finishRouteButton");
        device.tap("but_ok");

        // the route is over: the list leaves it and shows all the user's tasks again
        assertEquals("(7 of 7)", text(device, "tasksListCount"));
        device.back();
        device.tapText("Barcelona city");
        assertEquals("Reported", text(device, "routeInfoStatusText"));

        // reopened, it is the active route again, in progress
        device.tap("routeInfoReopenRoute");
        // Reopening needs a confirmation and then puts the route back on the tasks manager with
        // its 2 visits and its finish button.
        device.tap("but_ok");
        assertTrue(device.screen(), device.top() instanceof TasksManager);
        assertEquals("Barcelona city", text(device, "routeNameTextView"));
        assertEquals("(2 of 2)", text(device, "tasksListCount"));
        assertTrue(device.screen(), device.find("finishRouteButton").isShown());
    }
}
