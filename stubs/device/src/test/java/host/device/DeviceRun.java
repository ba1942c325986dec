package host.device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

/**
 * The start command of the device stand-in: starts the program (on the tablet-sized screen that
 * robolectric.properties gives, or with -Ddevice.screen=handset on a phone's portrait screen) and plays
 * the script named by the system property device.script, one command a line ('#' starts a comment):
 * <pre>
 *   tap &lt;id&gt;            tap the shown view with this id name (android:&lt;id&gt; for framework ids);
 *                        it is pressed while its click runs, as under a finger
 *   tapText &lt;text&gt;      tap the shown view with this text (e.g. a dialog's button)
 *   type &lt;id&gt; &lt;text&gt;    type text into a field
 *   pick &lt;id&gt; &lt;row&gt;     pick a row (from 0) of a list, grid or spinner
 *   longPress &lt;id&gt; &lt;row&gt; long-press a row of a list (context menus)
 *   swipe &lt;id&gt; &lt;row&gt;    swipe a row of a list open with a finger (its hidden buttons)
 *   key &lt;id&gt; &lt;key&gt;      press the keyboard's search (go, send, next, done) or enter key in a field
 *   push &lt;type&gt; &lt;json&gt;  a push message of this type and auxiliar JSON arrives for the signed-in company
 *   start &lt;action&gt;      start an activity by its intent action, as adb shell am start -a does
 *                        (.NAME: NAME of the app's package)
 *   notification &lt;n&gt;   open notification n of the status bar (as numbered on screen), as a tap in the shade does
 *   back                 press back
 *   wait &lt;ms&gt;           let time pass
 *   screenshot &lt;file&gt;   write a PNG of the screen (relative to device.out)
 * </pre>
 * tap, tapText and pick reach the views of the dialogs and popup windows (drop-down lists) too.
 * After each step it prints the screen (popups as [popup], the notifications numbered), drawn as time has passed. Screenshots go
 * to device.out (default app/target/device).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class DeviceRun {

    /** A phone's screen: 360x640 dp (720x1280 pixels), portrait. */
    private static final String HANDSET = "w360dp-h640dp-port-xhdpi";

    @Test
    public void run() throws Exception {
        String script = System.getProperty("device.script");
        File scriptFile = script == null ? null : new File(script);
        if (scriptFile != null && !scriptFile.isAbsolute()) {
            scriptFile = new File(System.getProperty("project.root", "."), script);
        }
        List<String> lines = scriptFile == null ? Arrays.asList() : Files.readAllLines(scriptFile.toPath(), StandardCharsets.UTF_8);
        File out = new File(System.getProperty("device.out", System.getProperty("project.root", ".") + "/app/target/device"));
        screen(System.getProperty("device.screen", "tablet"));
        Device device = Device.start();
        print("start", device);
        for (String raw : lines) {
            String line = raw.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] words = line.split("\\s+", 3);
            switch (words[0]) {
                case "tap":
                    device.tap(words[1]);
                    break;
                case "tapText":
                    device.tapText(line.substring("tapText".length()).trim());
                    break;
                case "type":
                    device.type(words[1], words.length > 2 ? words[2] : "");
                    break;
                case "pick":
                    device.pick(words[1], Integer.parseInt(words[2]));
                    break;
                case "longPress":
                    device.longPress(words[1], Integer.parseInt(words[2]));
                    break;
                case "swipe":
                    device.swipe(words[1], Integer.parseInt(words[2]));
                    break;
                case "key":
                    device.key(words[1], words[2]);
                    break;
                case "push":
                    device.push(words[1], words.length > 2 ? words[2] : "{}");
                    break;
                case "start":
                    device.start(words[1]);
                    break;
                case "notification":
                    device.notification(Integer.parseInt(words[1]));
                    break;
                case "back":
                    device.back();
                    break;
                case "wait":
                    device.waitFor(Long.parseLong(words[1]));
                    break;
                case "screenshot":
                    File file = new File(out, words[1]);
                    device.screenshot(file);
                    System.out.println("screenshot: " + file.getPath());
                    break;
                default:
                    throw new IllegalArgumentException("unknown command: " + line);
            }
            print(line, device);
        }
    }

    /** The screen of the device: the tablet of robolectric.properties, or a phone-sized portrait screen. */
    private static void screen(String screen) {
        if (screen.equals("handset")) {
            RuntimeEnvironment.setQualifiers(HANDSET);
        } else if (!screen.equals("tablet")) {
            throw new IllegalArgumentException("device.screen is tablet or handset, not " + screen);
        }
    }

    private static void print(String step, Device device) {
        System.out.println("\n> " + step);
        for (String event : device.events()) {
            System.out.println("  [device] " + event);
        }
        System.out.print(device.screen());
        System.out.flush();
    }
}
