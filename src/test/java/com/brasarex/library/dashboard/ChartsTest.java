package com.brasarex.library.dashboard;

import static com.brasarex.library.dashboard.Views.amount;
import static com.brasarex.library.dashboard.Views.row;
import static com.brasarex.library.dashboard.Views.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.brasarex.library.SignedIn;

import host.device.Device;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The analytics tabs of a client's dashboard and its timeline, for Hotel Miramar: one
 * sold order of 18.450 (40 days ago), a visit today at 10:00 and a note of 60 days ago.
 */
@RunWith(RobolectricTestRunner.class)
public class ChartsTest {

    private Device device;

    @After
    public void leave() {
        Views.leave(device);
    }

    private void clientDashboard() {
        device = SignedIn.home();
        device.tap("customersSection");
        device.pick("clientListView", 4);
        device.tap("clientDetailButton");
        assertEquals(device.screen(), "Hotel Miramar", text(device.find("clientInfoFragmentContainer"), "clientInfoName"));
        device.tap("clientDetailDashboard");
    }

    @Test
    public void summaryAndSalesChartShowTheClientsSales() {
        clientDashboard();

        // the years table: this year and last, the order in one of them
        RecyclerView years = Views.list(device.find("yearsDataLayout"), "listView");
        assertEquals(2, years.getAdapter().getItemCount());
        long orders = 0;
        long billed = 0;
        for (int i = 0; i < 2; i++) {
            View year = row(device, years, i);
            orders += amount(text(year, "totalOrders"));
            billed += amount(text(year, "orderInvoicing"));
        }
        assertEquals(1, orders);
        assertEquals(18450, billed);

        // the sales chart page, drawn for this client in amounts
        WebView sales = (WebView) Views.under(device.find("tabsPager"), "chartWebView");
        assertEquals("18450", Views.chartTotal(device, sales));
    }

    @Test
    public void timelineOpensTheClientsTaskAndNoteAndSavesTheEditedTask() {
        clientDashboard();
        RecyclerView timeline = Views.list(device.find("scrollableContentContainer"), "recyclerView");
        assertEquals(2, timeline.getAdapter().getItemCount());

        row(device, timeline, 0).performClick();
        device.settle();
        String task = device.screen();
        assertTrue(task, task.contains("#taskEditText \"Visit Hotel Miramar\""));
        device.type("taskEditText", "Visit Hotel Miramar again");
        device.tap("saveButton");
        timeline = Views.list(device.find("scrollableContentContainer"), "recyclerView");
        assertEquals(device.screen(), "Visit Hotel Miramar again", text(row(device, timeline, 0), "descriptionTextView"));

        row(device, timeline, 1).performClick();
        device.settle();
        String note = device.screen();
        assertTrue(note, note.contains("Deliveries only in the morning"));
    }

    @Test
    public void aRecreatedClientScreenFinishesWithoutRestoringItsDashboard() {
        clientDashboard();
        // the system recreates the client's screen from its saved state, as after a rotation;
        // the app does not restore it and the new screen finishes in onCreate
        Activity shown = device.top();
        Bundle state = new Bundle();
        InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(shown, state);
        ActivityController<? extends Activity> recreated = Robolectric.buildActivity(shown.getClass(), shown.getIntent()).create(state);
        assertTrue(recreated.get().isFinishing());
        recreated.destroy();
    }
}
