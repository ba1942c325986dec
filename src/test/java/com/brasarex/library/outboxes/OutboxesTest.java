package com.brasarex.library.outboxes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.recyclerview.widget.RecyclerView;

import com.brasarex.library.SignedIn;
import com.brasarex.library.activities.outboxes.Outbox;
import com.brasarex.library.activities.outboxes.Outboxes;

import host.device.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The outboxes ("Emails" in the side menu), one outbox, sending, statistics. */
@RunWith(RobolectricTestRunner.class)
public class OutboxesTest {

    private static Device outboxes() {
        Device device = SignedIn.home();
        device.tap("toggleSlidingMenuButton");
        device.tapText("Emails");
        assertTrue(device.screen(), device.top() instanceof Outboxes);
        return device;
    }

    private static int rows(Device device, String list) {
        return ((RecyclerView) device.find(list)).getAdapter().getItemCount();
    }

    private static String text(Device device, String id) {
        return ((TextView) device.find(id)).getText().toString();
    }

    /** Picks a row of the drop-down list that a filter box opens (a PopupWindow). */
    private static void pickDropDown(Device device, String box, int row) {
        device.tap(box);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = popup.getContentView().findViewById(com.brasarex.library.R.id.orderListsSpinnerDropDownList);
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        device.settle();
    }

    /** The list shows the user's outboxes with their total; search and the read filter narrow it. */
    @Test
    public void theListShowsTheOutboxesAndItsFiltersNarrowIt() {
        Device device = outboxes();
        assertEquals(2, rows(device, "outboxesListView"));
        assertEquals("(2 of 2)", text(device, "outboxesListCount"));

        pickDropDown(device, "readSpinnerSelectBox", 1);
        String screen = device.screen();
        assertEquals(screen, 1, rows(device, "outboxesListView"));
        assertTrue(screen, screen.contains("Hotel Miramar") && !screen.contains("Bugaderia Costa Brava"));

        pickDropDown(device, "readSpinnerSelectBox", 2);
        screen = device.screen();
        assertTrue(screen, screen.contains("Bugaderia Costa Brava") && !screen.contains("Hotel Miramar"));

        pickDropDown(device, "readSpinnerSelectBox", 0);
        device.type("outboxesListSearch", "Miramar");
        device.key("outboxesListSearch", "search");
        assertEquals("(1 of 1)", text(device, "outboxesListCount"));
    }

    /** A read filter picked while the list still loads the one picked before shows its own rows. */
    @Test
    public void aFilterPickedWhileTheListLoadsShowsItsOwnRows() {
        Device device = outboxes();
        for (int row = 1; row <= 2; row++) {
            // no settle between the picks: the first pick's outboxes have not come yet
            device.find("readSpinnerSelectBox").performClick();
            ListView list = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(com.brasarex.library.R.id.orderListsSpinnerDropDownList);
            list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        }
        device.settle();

        String screen = device.screen();
        assertEquals(screen, "(1 of 1)", text(device, "outboxesListCount"));
        assertTrue(screen, screen.contains("Bugaderia Costa Brava") && !screen.contains("Hotel Miramar"));
    }

    /** The advanced filters keep the outboxes of the clients of the picked sector. */
    @Test
    public void theSectorFilterKeepsTheOutboxesOfItsClients() {
        Device device = outboxes();
        device.tap("moreButton");
        device.tapText("Sector");
        device.tap("filterAutoCompleteTextView");
        ListView sectors = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals("Industrial laundry", sectors.getAdapter().getItem(3));
        sectors.performItemClick(sectors.getAdapter().getView(3, null, sectors), 3, 3);
        device.tap("filterButton");

        String screen = device.screen();
        assertEquals(screen, "(1 of 1)", text(device, "outboxesListCount"));
        assertTrue(screen, screen.contains("Bugaderia Costa Brava") && !screen.contains("Hotel Miramar"));
    }

    /** A new outbox is written, saved, listed, and shows what was typed when it opens again. */
    @Test
    public void aNewOutboxIsComposedSavedAndOpensAgainWithItsFields() {
        Device device = outboxes();

        device.tap("addNewLayout");
        assertTrue(device.screen(), device.top() instanceof Outbox);
        device.type("outboxClientName", "Lavanderia Sol");
        device.type("receiverName", "Marta Puig");
        device.type("receiverEmail", "marta@sol.example");
        device.type("outboxTabsEdit", "Our new catalogue");
        device.tap("withoutPricesToggle");
        device.tap("outboxStoreButton");

        assertTrue(device.screen(), device.top() instanceof Outboxes);
        assertEquals(device.screen(), "(3 of 3)", text(device, "outboxesListCount"));
        device.tapText("Lavanderia Sol");
        assertTrue(device.screen(), device.top() instanceof Outbox);
        assertEquals("Lavanderia Sol", text(device, "outboxClientName"));
        assertEquals("Marta Puig", text(device, "receiverName"));
        assertEquals("marta@sol.example", text(device, "receiverEmail"));
        assertEquals("Our new catalogue", text(device, "outboxTabsEdit"));
        assertTrue(((ToggleButton) device.find("withoutPricesToggle")).isChecked());
    }

    /** A draft shows its items; deleting one leaves the other, and the list counts one file. */
    @Test
    public void anItemDeletedFromADraftLeavesTheOthers() {
        Device device = outboxes();
        device.tapText("Bugaderia Costa Brava");
        assertEquals(device.screen(), 2, rows(device, "outboxListView"));

        device.tap("outboxDeleteButton");
        device.tapText("Yes");

        String screen = device.screen();
        assertEquals(screen, 1, rows(device, "outboxListView"));
        assertTrue(screen, screen.contains("PC-120 ironer") && !screen.contains("PC-80 ironer"));
        device.tap("outboxStoreButton");
        assertTrue(device.screen(), device.top() instanceof Outboxes);
        assertTrue(device.screen(), device.screen().contains("#numFilesTextView \"1\""));
    }

    /** Sending a draft with a recipient and items marks it sent; the list shows its send date. */
    @Test
    public void aDraftIsSentAndTheListShowsItsSendDate() {
        Device device = outboxes();
        device.tapText("Bugaderia Costa Brava");

        device.tap("outboxSendButton");

        assertTrue(ShadowToast.showedToast(RuntimeEnvironment.getApplication().getString(com.brasarex.library.R.string.outbox_realized)));
        assertTrue(device.screen(), device.top() instanceof Outboxes);
        String today = new java.text.SimpleDateFormat("dd/MM/yyyy", java.util.Locale.getDefault()).format(new java.util.Date());
        String screen = device.screen();
        assertTrue(screen, screen.contains("\"Bugaderia Costa Brava\"") && screen.indexOf("#sentDateTextView \"" + today + "\"") > 0);
        assertFalse(screen, screen.contains("#sentDateTextView \"-\""));

        // the server queued an update of the outboxes (a second recipient was added there); after the
        // send's sync the queue hands it to the screen, which reloads the list
        SQLiteDatabase core = SQLiteDatabase.openDatabase(RuntimeEnvironment.getApplication().getDatabasePath("websql_brasarex_core.db").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        core.execSQL("INSERT INTO DocorderRecipients (docorder_id, email, name) VALUES (2, 'anna@costabrava.example', 'Anna Serra')");
        core.close();
        device.waitFor(30_000);
        assertTrue(device.screen(), device.screen().contains("#recipientsSizeTextView \"2\""));
    }

    /** A recipient without a valid e-mail or an outbox without items is not sent. */
    @Test
    public void anOutboxWithABadEmailOrNoItemsIsNotSent() {
        Device device = outboxes();
        device.tap("addNewLayout");
        device.type("outboxClientName", "Lavanderia Sol");
        device.type("receiverName", "Marta Puig");
        device.type("receiverEmail", "marta-at-sol");

        device.tap("outboxSendButton");
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("Email"));

        device.type("receiverEmail", "marta@sol.example");
        device.tap("outboxSendButton");
        assertEquals(RuntimeEnvironment.getApplication().getString(com.brasarex.library.R.string.empty_outbox_list), ShadowToast.getTextOfLatestToast());
        assertTrue(device.screen(), device.top() instanceof Outbox);
    }

    /** A search made before the previous one's distributors arrive lists only its own. */
    @Test
    public void aSearchMadeBeforeThePreviousOneAnsweredListsOnlyItsOwnDistributors() {
        Device device = outboxes();
        device.tap("addNewLayout");
        device.tap("selectClientButton");
        TextView search = (TextView) device.find("selectionListSearch");
        search.setText("Lava");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        search.setText("Miramar");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        device.settle();

        assertEquals(device.screen(), 0, rows(device, "selectionListView"));
    }

    /** A sent outbox's dashboard shows the access stats of its portfolio and its most read products. */
    @Test
    public void aSentOutboxDashboardShowsItsPortfolioStatsAndTopProducts() {
        Device device = outboxes();
        device.tapText("Hotel Miramar");
        device.tap("outboxDashboardButton");

        String screen = device.screen();
        assertEquals(screen, "3", text(device, "totalAccessValue"));
        assertEquals(screen, "3 (60%)", text(device, "accessedProductsValue"));
        assertTrue(screen, text(device, "firstAccessValue").endsWith("(9 days ago)"));
        assertTrue(screen, text(device, "lastAccessValue").endsWith("(8 days ago)"));
        RecyclerView read = (RecyclerView) device.find("readRecyclerView");
        assertEquals(screen, 2, read.getAdapter().getItemCount());
        View first = read.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("HS-6017 washer", ((TextView) first.findViewById(com.brasarex.library.R.id.nameTextView)).getText().toString());
        assertEquals("2", ((TextView) first.findViewById(com.brasarex.library.R.id.valueTextView)).getText().toString());
    }

    /** An outbox deleted from the list is gone. */
    @Test
    public void anOutboxDeletedFromTheListIsGone() {
        Device device = outboxes();

        device.swipe("outboxesListView", 0);
        device.tap("delete");
        device.tapText("Yes");

        assertEquals(device.screen(), "(1 of 1)", text(device, "outboxesListCount"));
    }
}
