package com.welberex.pos.pertolib.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.welberex.pos.pertolib.core.PertoApp;
import com.welberex.pos.pertolib.core.PertoConfigs;

import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Settings: each type set and read, and the fallbacks when a key holds another type. */
@RunWith(RobolectricTestRunner.class)
public class ConfigsTest {

    @Test
    public void pertoConfigs() {
        PertoConfigs.setContext(PertoApp.getInstance());
        assertTrue(PertoConfigs.setStringForKey("s", "42"));
        PertoConfigs.setIntForKey("i", 5);
        PertoConfigs.setBooleanForKey("b", true);
        PertoConfigs.setFloatForKey("f", 1.5f);
        PertoConfigs.setLongForKey("l", 3000000000L);
        PertoConfigs.setDateTimeForKey("d", new Date(86400000L));
        PertoConfigs.setDateTimeForKey("none", null);

        assertEquals("42", PertoConfigs.getStringForKey("s"));
        assertEquals(5, PertoConfigs.getIntForKey("i"));
        assertTrue(PertoConfigs.getBooleanForKey("b"));
        assertEquals(1.5f, PertoConfigs.getFloatForKey("f"), 0);
        assertEquals(Long.valueOf(3000000000L), PertoConfigs.getLongForKey("l"));
        assertEquals(new Date(86400000L), PertoConfigs.getDateTimeForKey("d"));
        assertNull(PertoConfigs.getDateTimeForKey("none"));
        assertEquals(new Date(7), PertoConfigs.getDateTimeForKey("missing", new Date(7)));
        assertEquals("x", PertoConfigs.getStringForKey("missing", "x"));

        // fallbacks through the value's text
        assertEquals("5", PertoConfigs.getStringForKey("i"));
        assertEquals("1.5", PertoConfigs.getStringForKey("f"));
        assertEquals("true", PertoConfigs.getStringForKey("b"));
        assertEquals(42, PertoConfigs.getIntForKey("s"));
        assertEquals(5f, PertoConfigs.getFloatForKey("i"), 0);
        assertEquals(Long.valueOf(5), PertoConfigs.getLongForKey("i"));
        assertEquals(-1, PertoConfigs.getIntForKey("l", -1));
        assertFalse(PertoConfigs.getBooleanForKey("i", true));
    }

    @Test
    public void configUtils() {
        assertTrue(ConfigUtils.setStringForKey("s", "TRUE"));
        ConfigUtils.setIntForKey("i", 5);
        ConfigUtils.setBooleanForKey("b", true);
        assertEquals("TRUE", ConfigUtils.getStringForKey("s"));
        assertEquals(5, ConfigUtils.getIntForKey("i"));
        assertTrue(ConfigUtils.getBooleanForKey("b"));
        assertEquals("d", ConfigUtils.getStringForKey("missing", "d"));

        assertEquals("5", ConfigUtils.getStringForKey("i"));
        assertEquals("true", ConfigUtils.getStringForKey("b"));
        assertTrue(ConfigUtils.getBooleanForKey("s"));
        assertEquals(7, ConfigUtils.getIntForKey("s", 7));
        ConfigUtils.setStringForKey("n", "42");
        assertEquals(42, ConfigUtils.getIntForKey("n"));
    }
}
