/*
 * Browses portfolios from the list through their splash, home families and product screens, and
 * checks that the side menu names the active portfolio until it is closed. A visit started from a
 * task selects a portfolio, which writes status and portfolio into the task's row and tracks the
 * products viewed, and closing the portfolio reports it. The tests read those rows through task
 * and core, which open the app's core database read-only for each query, so each check sees what
 * the screens have stored by then.
 */
package com.brasarex.library.portfolios;

import static com.brasarex.library.portfolios.PortfoliosListTest.portfolios;
import static com.brasarex.library.catalog.CatalogSteps.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.recyclerview.widget.RecyclerView;

import com.brasarex.library.R;
import com.brasarex.library.SignedIn;
import com.brasarex.library.activities.portfolios.PortfolioHome;
import com.brasarex.library.activities.portfolios.PortfolioProducts;
import com.brasarex.library.activities.portfolios.PortfolioSplash;
import com.brasarex.library.activities.portfolios.Portfolios;
import com.brasarex.library.activities.tasks.TaskReport;
import com.brasarex.library.activities.tasks.TasksManager;

import host.device.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;

/** A portfolio opened from the list (splash), its families and products browsed; what is viewed in a visit is tracked. */
@RunWith(RobolectricTestRunner.class)
public class PortfolioVisitTest {

    @Test
    public void aViewedPortfolioOpensOnItsFamiliesAndTheirProducts() {
        Device device = portfolios();

        // The portfolio opened here is the one the side menu later names as active, "Hotel Miramar
        // proposal".
        device.tap("viewView");
        assertTrue(device.screen(), device.top() instanceof PortfolioSplash);
        // The splash moves on to PortfolioHome only once its main content is tapped.
        device.tap("mainContent");
        assertTrue(device.screen(), device.top() instanceof PortfolioHome);
        assertEquals(Arrays.asList("Soft-mount washers", "Spare parts"), texts(device, "familyName"));

        device.tapText("Soft-mount washers");
        assertTrue(device.screen(), device.top() instanceof PortfolioProducts);
        assertEquals(Arrays.asList("HS-6017 washer", "HS-6024 washer"), texts(device, "productName"));

        // Back returns from the products to the portfolio home, where the side menu is then
        // opened.
        device.back();
        device.tap("toggleSlidingMenuButton");
        assertEquals("the side menu of the active portfolio",
                Arrays.asList("Hotel Miramar proposal"), texts(device, "activePortfolioTextView"));

        // closed, then another one viewed: its own families
        device.tap("closeActivePortfolioButton");
        device.tapText("Portfolios");
        ((RecyclerView) device.find("listView")).findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.viewView).performClick();
        device.settle();
        device.tap("mainContent");
        assertTrue(device.screen(), device.top() instanceof PortfolioHome);
        // These are the families of the second portfolio, "Hotels 2024", which the next test
        // reaches by search.
        assertEquals(Arrays.asList("Washers", "Dryers"), texts(device, "familyName"));
    }

    /** The product view of a portfolio's product lists its related products, by relation. */
    @Test
    public void aPortfolioProductShowsItsRelatedProducts() {
        Device device = portfolios();
        // The search leaves "Hotels 2024" as the only row, so the view tap opens that portfolio.
        device.type("portfoliosListSearch", "Hotels 2024");
        device.key("portfoliosListSearch", "search");
        device.tap("viewView");
        device.tap("mainContent");
        device.tapText("Washers");
        device.tap("productInfo");
        device.tap("goToProduct");
        device.tapText("Related products");
        // Relation names and products share the same view id, so each relation is followed by its
        // products: Spare parts then Door gasket, Matching dryer then ED-260 gas dryer.
        assertEquals(Arrays.asList("Spare parts", "Door gasket", "Matching dryer", "ED-260 gas dryer"), texts(device, "nameTextView"));
        // a related product opens on its own view
        device.tapText("ED-260 gas dryer");
        assertEquals(Arrays.asList("ED-260 user manual"), texts(device, "docTitle"));
    }

    /** Starting a to-do task opens the client's portfolios; the selected one runs the visit until it is closed. */
    @Test
    public void aVisitStartedFromATaskRunsInTheSelectedPortfolioUntilItIsClosed() {
        Device device = SignedIn.home();
        device.tap("toggleSlidingMenuButton");
        device.tapText("Management");
        device.tapText("Tasks");
        device.tapText("Visit Hotel Miramar");
        device.tap("startTaskButton");
        assertTrue(device.screen(), device.top() instanceof Portfolios);
        // Started from a task, the list shows the task's client and offers both portfolios.
        assertEquals(Arrays.asList("Hotel Miramar"), texts(device, "clientNameText"));
        assertEquals(Arrays.asList("Hotel Miramar proposal", "Hotels 2024"), texts(device, "name"));

        device.tap("selectPortfolioText");
        device.tap("mainContent");
        assertTrue(device.screen(), device.top() instanceof PortfolioHome);
        // task(1) yields status_id and portfolio_id joined by a bar, so "2|2" is status 2 with
        // portfolio 2.
        assertEquals("the task is the visit, in progress, in this portfolio", "2|2", task(1));
        // a product viewed in the visit is tracked
        device.tapText("Soft-mount washers");
        device.tap("productTopBarList");
        device.tap("productListName");
        device.tap("goToProduct");
        // Exactly one tracking row carries this visit's portfolio 2 and task 1 with the viewed
        // product 103 of family 5.
        assertEquals("1", core("SELECT count(*) FROM Tracking WHERE action = 'Product Primary' AND portfolio_id = 2 AND task_id = 1 AND product_primary_id = 103 AND family_id = 5"));
        device.back();
        device.back();

        device.tap("toggleSlidingMenuButton");
        device.tap("closeActivePortfolioButton");
        // Closing moves task 1 from status 2 to 3 and keeps portfolio 2, and the side menu then
        // has no active portfolio.
        assertEquals("the visit is reported", "3|2", task(1));
        device.tap("toggleSlidingMenuButton");
        assertEquals(Collections.emptyList(), texts(device, "activePortfolioTextView"));

        // back in the tasks manager the visit shows as reported and stays so
        device.tap("toggleSlidingMenuButton");
        device.tapText("Management");
        device.tapText("Tasks");
        assertTrue(device.screen(), device.top() instanceof TasksManager);
        device.tapText("Visit Hotel Miramar");
        // A reported task offers "View" instead of a start, and opening its report leaves the row
        // at 3|2.
        assertEquals(Arrays.asList("View"), texts(device, "startTaskButton"));
        assertEquals("3|2", task(1));
        // viewed, its report opens and it stays reported
        device.tap("startTaskButton");
        assertTrue(device.screen(), device.top() instanceof TaskReport);
        assertEquals("3|2", task(1));
        device.back();

        // a second visit of the session runs for its own task
        device.tapText("Installation check Costa Brava");
        device.tap("startTaskButton");
        assertEquals(Arrays.asList("Bugaderia Costa Brava"), texts(device, "clientNameText"));
        device.tap("selectPortfolioText");
        device.tap("mainContent");
        // Task 3 gets its own status and portfolio while task 1 stays 3|2, so the second visit
        // writes only its own task's row.
        assertEquals("2|1", task(3));
        assertEquals("3|2", task(1));
    }

    /** Status and portfolio of a task in the core's database. */
    private static String task(int taskId) {
        // SQLite's || joins the two columns; when no task has this id, core returns null instead
        // of a string.
        return core("SELECT status_id || '|' || portfolio_id FROM Tasks WHERE task_id = ?", String.valueOf(taskId));
    }

    /** A value from the core's database. */
    private static String core(String sql, String... args) {
        // The database is opened read-only per call and closed with its cursor; only the first
        // column of the first row is returned, or null if there are no rows.
        String path = RuntimeEnvironment.getApplication().getDatabasePath("websql_brasarex_core.db").getPath();
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
             Cursor cursor = db.rawQuery(sql, args)) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }
}
