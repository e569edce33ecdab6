/*
 * Application subclass that keeps a static reference to itself so static helpers can reach a
 * Context, and supplies external-storage file paths and the app's version data. The reference is
 * set in onCreate; Integrator and the version getters read it through getInstance.
 */
package com.welberex.pos.pertolib.core;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;

import java.io.File;

public class PertoApp extends Application {

    protected static PertoApp singleton;
    public static boolean debugEnabled = false;
    public static boolean reportLogDebugEnabled = true;

    public PertoApp() {
        super();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        singleton = this;
    }

    public static PertoApp getInstance() {
        // Before onCreate has run, a new PertoApp is built and kept, so later calls get that same
        // object until onCreate replaces it.
        if (singleton == null) {
            singleton = new PertoApp();
        }
        return singleton;
    }

    public File getExternalPublicFileForApp() {
        File f = new File(Environment.getExternalStorageDirectory(), getPackageName());
        // The folder is named after the package and is created, along with any missing parents, on
        // each call; a folder that already exists is left as is.
        f.mkdirs();
        return f;
    }

    public File getExternalPublicFileForApp(String appendFile) {
        return new File(getExternalPublicFileForApp(), appendFile);
    }

    public File getExternalPublicFileForApp(String folder, String file) {
        // Unlike the one-argument form, the folder here is the given name at the storage root, not
        // the package folder.
        File f = new File(Environment.getExternalStorageDirectory(), folder);
        f.mkdirs();
        return new File(f, file);
    }

    public static int getVersionCode() {
        try {
            PackageInfo pInfo = PertoApp.getInstance().getPackageManager().getPackageInfo(PertoApp.getInstance().getPackageName(), 0);
            return pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // 0 here and "---" in getVersionName are the fallbacks when the app's own package
            // cannot be found.
            return 0;
        }
    }

    public static String getVersionName() {
        try {
            PackageInfo pInfo = PertoApp.getInstance().getPackageManager().getPackageInfo(PertoApp.getInstance().getPackageName(), 0);
            return pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "---";
        }
    }

}
