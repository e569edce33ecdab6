/*
 * Provides a singleton ConfigManager and the library's data directory, a folder named
 * DIRECTORY_DATA under external storage that is created on request.
 */
package com.welberex.pos.pertolib.core;

import android.os.Environment;

import java.io.File;

/**
 * Manager for the configurations.
 */
public class ConfigManager {

    public static final String DIRECTORY_DATA = "com.welberex.pos.pertolib";

    private static ConfigManager singleton;

    public static ConfigManager getInstance() {
        if (singleton == null) {
            singleton = new ConfigManager();
        }

        return singleton;
    }

    public static File getExternalDirectory() {
        return getExternalDirectory(true);
    }

    public static File getExternalDirectory(boolean create) {
        File directory = new File(Environment.getExternalStorageDirectory(), ConfigManager.DIRECTORY_DATA);

        // The File is returned either way, so with create set to false, or if mkdirs fails, it may
        // name a folder that does not exist.
        if (!directory.exists() && create) {
            directory.mkdirs();
        }

        return directory;
    }

}
