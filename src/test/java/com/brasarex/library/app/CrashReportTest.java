/*
 * A wrongly named core call raises an error that opens the crash report dialog, and the test
 * comments the report and sends it. It then looks through the local server's request bodies for
 * the form carrying that comment. The bodies are URL-encoded forms, so each is decoded before it
 * is matched.
 */
package com.brasarex.library.app;

import static org.junit.Assert.assertTrue;

import com.brasarex.library.SignedIn;
import com.brasarex.library.controller.CustomDialogReport;

import host.device.Device;
import host.device.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

/** An error of the core becomes a crash report that the user comments and the app sends. */
@RunWith(RobolectricTestRunner.class)
public class CrashReportTest {

    @Test
    public void theCommentedReportOfACoreErrorReachesTheReportServer() throws Exception {
        Device device = SignedIn.home();
        DebugConsole.open(device);

        // a call typed wrong (getComercialData for getComercialDataPro) throws in the core, which reports it
        DebugConsole.run(device, "OrderModule.ws.getComercialData({},'brasaRex.resultGetCommercialData');");
        assertTrue(device.screen(), device.top() instanceof CustomDialogReport);
        device.type("userComment", "It happened while I ran a script");
        device.tap("but_ok");

        String report = null;
        // Sending happens off the test thread, so the bodies are polled for up to 100 rounds until
        // one holds the comment.
        for (int i = 0; i < 100 && report == null; i++) {
            device.waitFor(100);
            Thread.sleep(50);
            for (String body : LocalServer.bodies()) {
                String form = URLDecoder.decode(body, StandardCharsets.UTF_8.name());
                if (form.contains("USER COMMENT=It happened while I ran a script")) {
                    report = form;
                }
            }
        }
        assertTrue(LocalServer.requests().toString(), report != null);
        // The report must carry the core's error text in its stack trace and the session
        // preferences with the signed-in user.
        assertTrue(report, report.contains("STACK TRACE=java.lang.Exception: JS internal error 2: Uncaught TypeError: Cannot find function getComercialData"));
        assertTrue(report, report.contains("Session Shared Preferences={") && report.contains("user=ana"));
    }
}
