package br.com.welberex.pos.cordova.plugin;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The decoding of printRawText's argument. */
@RunWith(RobolectricTestRunner.class)
public class PertoPosUtilsTest {

    private static String decode(String json) throws Exception {
        return PertoPosUtils.getStringRepresentation(PertoPosUtils.decodeCp437(new JSONObject(json)));
    }

    @Test
    public void textIsDecodedFromCp437() throws Exception {
        assertEquals("Hié", decode("{\"0\":72,\"1\":105,\"2\":130}"));
    }

    @Test
    public void imageBytesAreKeptAsTheyAre() throws Exception {
        // GS v 0, one image byte 200, LF CR, then 200 again as text
        assertEquals("\u001dv0\u0000\u00c8\n\r\u255a",
                decode("{\"0\":29,\"1\":118,\"2\":48,\"3\":0,\"4\":200,\"5\":10,\"6\":13,\"7\":200}"));
    }
}
