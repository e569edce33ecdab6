/*
 * Gives tests access to the device folder that the printer and card calls use: where it is,
 * emptying it, appending scripted answers, and reading back what was logged and printed. Every
 * path goes through dir(), so all the helpers see the same folder.
 */
package com.welberex.pos;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The test side of the terminal's stand-in (stubs/): its folder, what it logged and printed, and
 * the answers it is scripted to give.
 */
public final class Device {

    private Device() {
    }

    public static File dir() {
        // An unset or empty variable falls back to the working directory.
        String dir = System.getenv("PERTO_DEVICE_DIR");
        return new File(dir == null || dir.isEmpty() ? "." : dir);
    }

    /** Empties the device folder: log, paper, script and printed images. */
    public static void reset() {
        // listFiles returns null when the folder is missing, in which case there is nothing to
        // clear.
        File[] files = dir().listFiles();
        if (files != null) {
            for (File f : files) {
                f.delete();
            }
        }
    }

    /** Adds answers to script.txt, a line each: NAME CODE [OUTPUT]. */
    public static void script(String... lines) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (String line : lines) {
            sb.append(line).append('\n');
        }
        // APPEND means repeated calls add lines after earlier ones; only reset removes them.
        Files.write(new File(dir(), "script.txt").toPath(), sb.toString().getBytes(StandardCharsets.UTF_8),
                java.nio.file.StandardOpenOption.CREATE, java.nio.file.StandardOpenOption.APPEND);
    }

    public static String log() throws IOException {
        return read("log.txt");
    }

    public static String paper() throws IOException {
        return read("paper.txt");
    }

    public static File file(String name) {
        return new File(dir(), name);
    }

    private static String read(String name) throws IOException {
        File f = file(name);
        // A file not yet written reads as "", so a test can expect empty paper before anything
        // prints.
        return f.exists() ? new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8) : "";
    }
}
