package com.brasarex.library.dashboard;

import static com.brasarex.library.dashboard.Views.amount;
import static com.brasarex.library.dashboard.Views.row;
import static com.brasarex.library.dashboard.Views.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;

import com.brasarex.library.SignedIn;

import host.device.Device;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.time.LocalDate;
import java.time.format.TextStyle;
import java.util.Locale;

/**
 * The commercial data tab of the dashboard: summary, sales by period, a month's sales and a
 * sector's sales, sales by product family, pending orders, clients and visits.
 * Data set: Ana's target is 15.000 a month; one pending order (type 11) of 3.600 for Bugaderia
 * Costa Brava; payment dues of 24.970 still to collect; 5 clients and 2 prospects.
 */
@RunWith(RobolectricTestRunner.class)
public class CommercialDataTest {

    private Device device;

    @After
    public void leave() {
        Views.leave(device);
    }

    private void commercialData() {
        device = SignedIn.home();
        device.tap("dashboardSection");
        device.tapText("Accept");
        device.tapText("Commercial data");
    }

    private static View section(Device device) {
        return device.find("activeSectionContainer");
    }

    private static RecyclerView list(Device device) {
        return Views.list(section(device), "recyclerView");
    }

    @Test
    public void summaryShowsTheMonthPaymentDuesAndTheSalesChart() {
        commercialData();
        View table = device.find("summaryTableLayout");
        assertEquals(3600, amount(text(table, "summaryTablePendientesCurrentMonth")));
        assertEquals(15000, amount(text(table, "summaryTableTotalObj1")));

        RecyclerView figures = Views.list(device.find("recyclerViewLayoutSales"), "recyclerView");
        // visits are a count, not an amount
        assertTrue(text(row(device, figures, 1), "valueTextView").matches("\\d+"));
        assertEquals(amount(text(table, "summaryTableFacturacionCurrentMonth")), amount(text(row(device, figures, 2), "valueTextView")));
        assertEquals("Pending payments", text(row(device, figures, 4), "nameTextView"));
        assertEquals(24970, amount(text(row(device, figures, 4), "valueTextView")));
        assertEquals(15000, amount(text(row(device, figures, 5), "valueTextView")));

        // the sales chart: the months of this year and last, as the sales section adds them up
        String chart = Views.chartTotal(device, (WebView) device.find("salesChartWebView"));
        device.tap("salesButton");
        View footer = Views.under(section(device), "footerView");
        assertEquals(amount(text(footer, "totalTextView")) + amount(text(footer, "totalLyTextView")), Math.round(Double.parseDouble(chart)));
    }

    @Test
    public void salesRowsAddUpToTheYearInEveryPeriodAndAMonthListsItsSales() {
        commercialData();
        device.tap("salesButton");
        RecyclerView months = list(device);
        assertEquals(12, months.getAdapter().getItemCount());
        View footer = Views.under(section(device), "footerView");
        long year = amount(text(footer, "totalTextView"));
        assertEquals(180000, amount(text(footer, "objetivosTextView")));
        long sum = 0;
        int sold = -1;
        for (int i = 0; i < 12; i++) {
            long total = amount(text(row(device, months, i), "totalTextView"));
            sum += total;
            if (total != 0 && sold < 0) {
                sold = i;
            }
        }
        assertEquals(year, sum);
        // the data set's latest sale is 12 days old: only in the first days of a year has none been this year
        LocalDate today = LocalDate.now();
        assertEquals(today.minusDays(12).getYear() == today.getYear(), sold >= 0);

        device.tap("quadrimestralFilterButton");
        RecyclerView periods = list(device);
        assertEquals(3, periods.getAdapter().getItemCount());
        footer = Views.under(section(device), "footerView");
        assertEquals(year, amount(text(footer, "totalTextView")));
        assertEquals(180000, amount(text(footer, "objetivosTextView")));

        if (sold < 0) {
            return;
        }
        // a month's sales: the orders it billed, with their clients
        device.tap("annualFilterButton");
        long billed = amount(text(row(device, list(device), sold), "facturacionTextView"));
        row(device, list(device), sold).performClick();
        device.settle();
        RecyclerView sales = (RecyclerView) device.find("recyclerView");
        long listed = 0;
        for (int i = 0; i < sales.getAdapter().getItemCount(); i++) {
            listed += amount(text(row(device, sales, i), "total"));
        }
        assertEquals(device.screen(), billed, listed);
    }

    @Test
    public void aColumnHeaderTappedWhileAMonthsSalesLoadKeepsTheList() {
        // the data set's latest sale is 12 days old: its month opens the list of that month's sales
        LocalDate sale = LocalDate.now().minusDays(12);
        if (sale.getYear() != LocalDate.now().getYear()) {
            return;
        }
        commercialData();
        device.tap("salesButton");
        row(device, list(device), sale.getMonthValue() - 1).performClick();
        // the list is up, its rows not yet back from the core: the user taps the client column
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        for (int i = 0; i < 100 && device.find("clientHeader") == null; i++) {
            main.runOneTask();
        }
        device.tap("clientHeader");

        View dialog = device.find("clientHeader").getRootView();
        RecyclerView sales = Views.list(dialog, "recyclerView");
        assertTrue(device.screen(), sales != null && sales.getAdapter().getItemCount() > 0);
    }

    @Test
    public void aSectorFilterKeepsOnlyTheSalesOfItsClients() {
        commercialData();
        device.tap("salesButton");
        device.tapText("Sector");
        device.tapText("Hotel");

        // the sector's only sale: Hotel Miramar's order of 18.450, 40 days ago
        LocalDate today = LocalDate.now();
        long expected = today.minusDays(40).getYear() == today.getYear() ? 18450 : 0;
        assertEquals(device.screen(), expected, amount(text(Views.under(section(device), "footerView"), "totalTextView")));
    }

    @Test
    public void salesByProductFamilyAddUpToTheSales() {
        commercialData();
        device.tap("salesButton");
        long year = amount(text(Views.under(section(device), "footerView"), "totalTextView"));

        device.tap("salesProductsButton");
        RecyclerView families = list(device);
        // each of the 4 families: its name, its 12 months and its total
        assertEquals(4 * 14, families.getAdapter().getItemCount());
        assertEquals("Washers", text(row(device, families, 0), "nameTextView"));
        long sum = 0;
        for (int family = 0; family < 4; family++) {
            sum += amount(text(row(device, families, family * 14 + 13), "totalTextView"));
        }
        assertEquals(year, sum);
    }

    @Test
    public void aMonthRowOfTheSalesByProductFamilyOpensThatMonth() {
        commercialData();
        device.tap("salesProductsButton");
        // January of the first family
        row(device, list(device), 1).performClick();
        device.settle();
        assertTrue(device.screen(), device.find("monthlyFilterButton").isSelected());
        // each family: its name, the 31 days of January and its total
        assertEquals(4 * (1 + 31 + 1), list(device).getAdapter().getItemCount());
    }

    @Test
    public void pendingOrdersClientsAndVisits() {
        commercialData();
        device.tap("pendingButton");
        View pending = row(device, list(device), 0);
        assertEquals(1, list(device).getAdapter().getItemCount());
        assertEquals("Bugaderia Costa Brava", text(pending, "customerNameTextView"));
        assertEquals(3600, amount(text(pending, "priceTextView")));

        device.tap("clientsButton");
        View clients = row(device, list(device), 0);
        assertEquals("Client", text(clients, "title"));
        assertEquals(5, amount(text(clients, "clients")));
        assertEquals(2, amount(text(row(device, list(device), 1), "prospectus")));
        // the total row counts each client once, though each has a type in every group
        View total = row(device, list(device), list(device).getAdapter().getItemCount() - 1);
        assertEquals("Total", text(total, "footerTitle"));
        assertEquals(5, amount(text(total, "footerClients")));
        assertEquals(2, amount(text(total, "footerProspectus")));
        assertEquals(7, amount(text(total, "footerTotal")));
        // a sector counts only its clients: one hotel client and two hotel prospects
        device.tapText("Sector");
        device.tapText("Hotel");
        assertEquals(1, amount(text(row(device, list(device), 0), "clients")));
        total = row(device, list(device), list(device).getAdapter().getItemCount() - 1);
        assertEquals(3, amount(text(total, "footerTotal")));
        // a size as well narrows it: Hotel Miramar is the only large hotel
        device.tapText("Size");
        device.tapText("Large");
        total = row(device, list(device), list(device).getAdapter().getItemCount() - 1);
        assertEquals(1, amount(text(total, "footerTotal")));

        // visits: a row a month, then the year's row, whose visits are the months' sum
        device.tap("tasksButton");
        RecyclerView visits = list(device);
        assertEquals(13, visits.getAdapter().getItemCount());
        long clientVisits = 0;
        long prospectVisits = 0;
        for (int month = 0; month < 12; month++) {
            clientVisits += amount(text(row(device, visits, month), "clientVisits"));
            prospectVisits += amount(text(row(device, visits, month), "prospectusVisits"));
        }
        View year = row(device, visits, 12);
        assertEquals("Total", text(year, "footerFirstColumn"));
        assertEquals(clientVisits, amount(text(year, "footerClientVisits")));
        assertEquals(prospectVisits, amount(text(year, "footerProspectusVisits")));
        assertTrue(device.screen(), clientVisits + prospectVisits > 0);

        // the visits filter: its rows stand one under another, the last one in reach
        device.tap("filterButton");
        ViewGroup filters = (ViewGroup) device.find("commDataTaskFiltersContainer");
        View relation = filters.getChildAt(filters.getChildCount() - 1);
        assertTrue(device.screen(), relation.getTop() > 0 && relation.getRight() <= filters.getWidth());
        // indirect clients only: Distribuciones Lava, visited or not
        device.tapText("Relation");
        device.tapText("Indirect clients");
        year = row(device, list(device), 12);
        assertEquals(1, amount(text(year, "footerClientVisited")) + amount(text(year, "footerClientUnvisited")));
        device.tap("filterButton");
        // Monthly: a row a day of the month chosen; Distribuciones Lava was visited 7 days ago
        LocalDate today = LocalDate.now();
        device.tap("monthlyFilterButton");
        device.tapText(today.getMonth().getDisplayName(TextStyle.FULL, Locale.ENGLISH));
        visits = list(device);
        assertEquals(today.lengthOfMonth() + 1, visits.getAdapter().getItemCount());
        assertEquals("Day 1", text(row(device, visits, 0), "firstColumn"));
        LocalDate visit = today.minusDays(7);
        if (visit.getMonth() == today.getMonth()) {
            assertEquals(1, amount(text(row(device, visits, visit.getDayOfMonth() - 1), "clientVisits")));
        }
    }
}
