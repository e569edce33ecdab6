/*
 * Checks a command line of action and argument pairs, then reruns itself as a Robolectric test so
 * the plug-in sees an Android activity. The test reads the same arguments back and sends each
 * pair, in order, through one CordovaHost, so later actions see the state that earlier ones left.
 */
package br.com.welberex.pos.cordova.plugin.example;

import android.app.Activity;

import com.welberex.pos.example.RobolectricStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Drives the printer plug-in as a Cordova app would, under Robolectric with the terminal's
 * stand-in: for each action and JSON argument text on the command line it calls execute and
 * prints what comes back.
 *
 * Usage: examples/start plugin prepareText '["Hello"]' startPrinting '[]' getPrinterInfo '[]'
 */
@RunWith(RobolectricTestRunner.class)
public class PluginExample {

    public static void main(String[] args) {
        // An odd count would leave an action without its argument text; exit code 2 marks a usage
        // error.
        if (args.length == 0 || args.length % 2 != 0) {
            System.err.println("usage: examples/start plugin ACTION JSON_ARGS [ACTION JSON_ARGS ...]");
            System.exit(2);
        }
        RobolectricStart.start(PluginExample.class, args);
    }

    @Test
    public void run() throws Exception {
        String[] args = RobolectricStart.args();
        CordovaHost host = new CordovaHost(Robolectric.buildActivity(Activity.class).setup().get());
        // Stepping by 2 relies on main having refused an odd count, so args[i + 1] always exists.
        for (int i = 0; i < args.length; i += 2) {
            System.out.println(args[i] + " " + args[i + 1] + " -> " + host.execute(args[i], args[i + 1]));
        }
    }
}
