/*
 * Runs the printer plug-in outside a web view. The constructor creates one PertoPosVelohSmartSDK
 * and initializes it. Each execute call hands an action and its JSON argument text to the plug-in,
 * with a callback that puts the plug-in's first result into a queue. The caller gets back an
 * Answer that pairs execute's return value with that result. The host keeps the same plug-in for
 * its whole life, so any state the plug-in holds between actions, such as text waiting for
 * startPrinting, carries over from one execute call to the next.
 */
package br.com.welberex.pos.cordova.plugin.example;

import android.app.Activity;

import br.com.welberex.pos.cordova.plugin.PertoPosVelohSmartSDK;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterfaceImpl;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaPreferences;
import org.apache.cordova.PluginResult;
import org.json.JSONException;

/**
 * Does the part of Cordova, the plug-in's host, that the plug-in needs where no Cordova app can
 * run: it creates the plug-in, initializes it with the framework's CordovaInterfaceImpl (whose
 * thread pool the printer actions use) and calls execute as Cordova's bridge does, taking the
 * result that the plug-in sends back instead of handing it to a web view.
 */
public class CordovaHost {

    /** What execute returned, and the result sent back (null when none came within 10 s). */
    public static final class Answer {
        public final boolean handled;
        public final PluginResult result;

        Answer(boolean handled, PluginResult result) {
            this.handled = handled;
            this.result = result;
        }

        public String status() {
            // Cordova stores the status as the enum's ordinal, so values() turns it back into its
            // name; for example, 1 gives "OK". A missing result shows as "NO RESULT".
            return result == null ? "NO RESULT" : PluginResult.Status.values()[result.getStatus()].name();
        }

        @Override
        public String toString() {
            // Gives, for example, "execute true, ERROR 13" when the plug-in handled the action and
            // failed with that message.
            return "execute " + handled + ", " + status() + (result == null ? "" : " " + result.getMessage());
        }
    }

    private final CordovaPlugin plugin = new PertoPosVelohSmartSDK();

    public CordovaHost(Activity activity) {
        // Initialization must happen before any execute call. The web view is passed as null,
        // which is why the callback below keeps results instead of forwarding them.
        plugin.privateInitialize("PertoPosVelohSmartSDK", new CordovaInterfaceImpl(activity), null, new CordovaPreferences());
    }

    public Answer execute(String action, String rawArgs) throws JSONException, InterruptedException {
        // Each call gets a fresh queue, so a late result from one action is never read as the
        // answer to the next.
        final BlockingQueue<PluginResult> results = new LinkedBlockingQueue<>();
        CallbackContext callbackContext = new CallbackContext(action, null) {
            @Override
            public void sendPluginResult(PluginResult pluginResult) {
                // This may run on another thread when the plug-in answers from the thread pool;
                // the blocking queue hands the result across.
                results.add(pluginResult);
            }
        };
        boolean handled = plugin.execute(action, rawArgs, callbackContext);
        // Only the first result is read. Any further result for this call stays in the queue and
        // is discarded with it.
        return new Answer(handled, results.poll(10, TimeUnit.SECONDS));
    }
}
