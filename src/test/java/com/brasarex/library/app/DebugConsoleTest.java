/*
 * Runs one script that logs a count queried through the core and writes an error. It then checks
 * both lines in the console and the colour of the error line. The expected count is read straight
 * from the core's database, so the test holds for any data set.
 */
package com.brasarex.library.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.brasarex.library.R;
import com.brasarex.library.SignedIn;

import host.device.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The developer's console runs a script in the core and shows the core's console, coloured by level. */
@RunWith(RobolectricTestRunner.class)
public class DebugConsoleTest {

    @Test
    public void aScriptRunsInTheCoreAndItsConsoleShowsByLevel() {
        Device device = SignedIn.home();
        DebugConsole.open(device);

        DebugConsole.run(device, "var show = function (r) { console.log('clients: ' + r[0].dades[0].clients); };"
                + " persistence.queryToJson('SELECT count(*) AS clients FROM Clients', 'show'); console.error('no such table: Nothing');");

        TextView console = (TextView) device.find("console");
        String text = console.getText().toString();
        String clients = CoreDatabase.value("SELECT count(*) FROM Clients");
        // queryToJson hands the callback rows shaped as r[0].dades[0], which the script unpacks
        // into the count.
        assertTrue(text, text.contains("[LOG] clients: " + clients));
        assertTrue(text, text.contains("[ERROR] no such table: Nothing"));
        Spanned spanned = (Spanned) console.getText();
        // These are the spans over the first character of the "[ERROR]" tag, and the first one
        // found is taken as that line's colour.
        ForegroundColorSpan[] colours = spanned.getSpans(text.indexOf("[ERROR]"), text.indexOf("[ERROR]") + 1, ForegroundColorSpan.class);
        // OR-ing with 0xFF000000 forces full alpha on both sides, so only the RGB parts are
        // compared.
        assertEquals(ContextCompat.getColor(device.top(), R.color.console_log_level_error) | 0xFF000000, colours[0].getForegroundColor() | 0xFF000000);
    }
}
