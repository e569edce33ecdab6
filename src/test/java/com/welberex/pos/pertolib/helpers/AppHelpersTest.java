package com.welberex.pos.pertolib.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.welberex.pos.pertolib.core.ConfigManager;
import com.welberex.pos.pertolib.core.PertoApp;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

/** The app and device helpers. */
@RunWith(RobolectricTestRunner.class)
public class AppHelpersTest {

    @Test
    public void appAndDevice() {
        assertSame(RuntimeEnvironment.getApplication(), PertoApp.getInstance());
        assertEquals(1, PertoApp.getVersionCode());
        assertEquals("1.0.0", PertoApp.getVersionName());

        File root = Environment.getExternalStorageDirectory();
        File printFile = PertoApp.getInstance().getExternalPublicFileForApp("printer", "print_file.png");
        assertEquals(new File(new File(root, "printer"), "print_file.png"), printFile);
        assertTrue(printFile.getParentFile().isDirectory());
        assertEquals(new File(new File(root, "com.welberex.pos.pertolib"), "a.txt"),
                PertoApp.getInstance().getExternalPublicFileForApp("a.txt"));
        assertTrue(ConfigManager.getExternalDirectory().isDirectory());
        assertEquals(ConfigManager.DIRECTORY_DATA, ConfigManager.getExternalDirectory(false).getName());

        assertFalse(DeviceUtils.isPertoSmart());
        ShadowBuild.setModel("VELOH SMART");
        assertTrue(DeviceUtils.isPertoSmart());
    }

    @Test
    public void datesAndMoney() {
        Date date = Utils.stringToDateBR("29/02/2024");
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        assertEquals(Calendar.FEBRUARY, c.get(Calendar.MONTH));
        assertNull(Utils.stringToDateBR("31/02/2024"));
        assertNull(Utils.stringToYYYYMMDDDateBR("2024-02-29"));
        assertEquals("29/02/2024", Utils.dateToStringBR(Utils.stringToYYYYMMDDDateBR("20240229")));
        Date dateTime = Utils.stringToDateTimeBR("29/02/2024 13:45:10");
        assertEquals("29/02/2024 13:45:10", Utils.dateTimeToStringBR(dateTime));
        assertEquals("13:45:10", Utils.timeToString(dateTime));
        assertEquals("", Utils.dateToStringBR(null));

        Locale.setDefault(Locale.US);
        assertEquals("1,234.57", Utils.doubleToMoneyString(1234.565));
    }

    @Test
    public void textAndRandom() {
        assertEquals("abab7", Utils.stringPadLeft("7", "ab", 3));
        assertEquals("7--", Utils.stringPadRight("7", "-", 3));
        assertEquals("1234", Utils.stringPadLeft("1234", "0", 3));
        assertEquals("", Utils.stringRepeat("x", 0));
        assertTrue(Utils.stringIsEmpty(null));
        assertTrue(Utils.listIsEmpty(null));
        assertTrue(Utils.randomNumericString(8).matches("[0-9]{8}"));
        assertTrue(Utils.randomHexaString(16).matches("[A-F0-9]{16}"));
        assertTrue(Utils.randomAlphaString(5).matches("[a-zA-Z]{5}"));
        assertTrue(Utils.randomString(6).matches("[a-zA-Z0-9]{6}"));
    }

    @Test
    public void exceptionMessages() {
        assertEquals("", DebugUtils.getExceptionMessage(null));
        assertEquals("IllegalStateException", DebugUtils.getExceptionMessage(new IllegalStateException()));
        assertEquals("boom", Utils.exceptionMessage(new RuntimeException("boom")));
        String trace = DebugUtils.exceptionFullStackTraceToString(
                new RuntimeException("outer", new IllegalArgumentException("inner")));
        assertTrue(trace.startsWith("java.lang.RuntimeException: outer"));
        assertTrue(trace.contains("Caused by: java.lang.IllegalArgumentException: inner"));
        assertTrue(trace.contains("at com.welberex.pos.pertolib.helpers.AppHelpersTest.exceptionMessages"));
    }
}
