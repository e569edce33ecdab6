/*
 * Checks the plug-in's actions end to end. Each test starts from an emptied device folder and a
 * new CordovaHost, and sends actions as JSON argument text. It then checks both the Cordova result
 * and what the device wrote to its paper and log files or was scripted to answer.
 */
package br.com.welberex.pos.cordova.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import br.com.welberex.pos.cordova.plugin.example.CordovaHost;
import br.com.welberex.pos.cordova.plugin.example.CordovaHost.Answer;

import com.welberex.pos.Device;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The plug-in's actions, through execute as Cordova calls it. */
@RunWith(RobolectricTestRunner.class)
public class PertoPosVelohSmartSDKTest {

    private CordovaHost host;

    @Before
    public void setUp() {
        // Clears the paper, log and script left by the previous test, since the expected paper
        // text is compared exactly.
        Device.reset();
        host = new CordovaHost(Robolectric.buildActivity(Activity.class).setup().get());
    }

    /**
     * Fails unless the plug-in both claims the action and answers OK within the host's wait.
     * Returns the answer so the caller can check its message.
     */
    private Answer ok(String action, String rawArgs) throws Exception {
        Answer answer = host.execute(action, rawArgs);
        assertTrue(answer.handled);
        assertEquals("OK", answer.status());
        return answer;
    }

    @Test
    public void prepareTextThenStartPrinting() throws Exception {
        ok("prepareText", "[\"Hello\"]");
        // prepareText on its own only holds the text; nothing reaches the paper until
        // startPrinting.
        assertEquals("", Device.paper());
        ok("startPrinting", "[]");
        assertEquals("Hello\n", Device.paper());
    }

    @Test
    public void printRawText() throws Exception {
        // The keys are byte positions. 72 and 105 are ASCII H and i, and 130 is é in Cp437;
        // printing adds a newline.
        ok("printRawText", "[{\"0\":72,\"1\":105,\"2\":130}]");
        assertEquals("Hié\n", Device.paper());
        // GS v 0 with one image byte 200, kept as U+00C8 where text would give Cp437's U+255A
        ok("printRawText", "[{\"0\":29,\"1\":118,\"2\":48,\"3\":0,\"4\":200,\"5\":10,\"6\":13}]");
        assertTrue(Device.paper().contains("\u00c8"));
        assertFalse(Device.paper().contains("\u255a"));
    }

    @Test
    public void microFeed() throws Exception {
        ok("microFeed", "[2]");
        // Two feeds write two newlines. A count of 0 sends ReturnPaper instead, which shows up as
        // the last call in the log.
        assertEquals("\n\n", Device.paper());
        ok("microFeed", "[0]");
        assertTrue(Device.log().endsWith("ReturnPaper\n"));
    }

    @Test
    public void printerStatus() throws Exception {
        // Each scripted line answers one call. The first isProcessing gets 59 and answers true;
        // the next, with that line used up, answers false. CheckPaper works the same way: false
        // first, then true.
        Device.script("CheckPrinterStatus 59", "CheckPaper 12");
        assertEquals("true", ok("isProcessing", "[]").result.getMessage());
        assertEquals("false", ok("isProcessing", "[]").result.getMessage());
        assertEquals("false", ok("isPaperPresent", "[]").result.getMessage());
        assertEquals("true", ok("isPaperPresent", "[]").result.getMessage());
    }

    @Test
    public void printerInfo() throws Exception {
        JSONObject info = new JSONObject(ok("getPrinterInfo", "[]").result.getMessage());
        assertEquals(203, info.getInt("horizontalDPI"));
        assertEquals(203, info.getInt("verticalDPI"));
        assertEquals(24, info.getInt("lineHeight"));
        assertEquals(384, info.getInt("dotsPerLine"));
        // 384 dots per line at 8 dots per byte gives the 48 bytes per line.
        assertEquals(48, info.getInt("bytesPerLine"));
        assertEquals(4, info.getInt("formFeedLines"));
    }

    @Test
    public void contrast() throws Exception {
        ok("setContrast", "[70]");
        assertEquals("70", ok("getContrast", "[]").result.getMessage());
    }

    @Test
    public void errors() throws Exception {
        Answer unknown = host.execute("nosuch", "[]");
        // An unknown action is not handled, yet it still answers ERROR with a JSON-quoted message.
        assertFalse(unknown.handled);
        assertEquals("ERROR \"invalid action\"", unknown.status() + " " + unknown.result.getMessage());

        // An empty array has no text at index 0, so reading the argument fails. The plug-in still
        // handles the action and reports the JSONException.
        Answer badArgument = host.execute("prepareText", "[]");
        assertTrue(badArgument.handled);
        assertEquals("ERROR", badArgument.status());
        assertTrue(badArgument.result.getMessage().contains("JSONException"));

        Device.script("MicroFeed 13", "StartPrinting 12");
        // A failing device code comes back as the ERROR message; for example, 13 for MicroFeed.
        assertEquals("ERROR 13", host.execute("microFeed", "[1]").toString().replace("execute true, ", ""));
        assertEquals("ERROR 12", host.execute("startPrinting", "[]").toString().replace("execute true, ", ""));
    }
}
