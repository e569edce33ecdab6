package com.welberex.pos.example;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * Starts an example under Robolectric: its run happens in Robolectric's sandbox, which loads its
 * own copy of the example's class, so the command line is handed on through a system property.
 */
public final class RobolectricStart {

    private static final String ARGS = "example.args";

    private RobolectricStart() {
    }

    public static void start(Class<?> example, String[] args) {
        System.setProperty(ARGS, String.join("\u0000", args));
        Result result = JUnitCore.runClasses(example);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** The command line, inside the sandbox. */
    public static String[] args() {
        return System.getProperty(ARGS).split("\u0000", -1);
    }
}
