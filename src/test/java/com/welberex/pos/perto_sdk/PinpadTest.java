/*
 * Drives PertoBC and PertoCommand against scripted answers. Each script line names a call, the
 * code it returns and optional output. The tests check the status, key or exception each code
 * turns into, and the calls written to the log, arguments included.
 */
package com.welberex.pos.perto_sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.welberex.pos.Device;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** PertoBC and PertoCommand calls, answered by the stand-in's script. */
@RunWith(RobolectricTestRunner.class)
public class PinpadTest {

    private final PertoBC bc = new PertoBC();

    @Before
    public void setUp() {
        Device.reset();
    }

    @Test
    public void outputStatusAndKey() throws Exception {
        // The output is everything after the code, spaces kept; for example, "PERTO 01.02 SN 1234"
        // for PPGetInfo.
        Device.script("PPGetInfo 0 PERTO 01.02 SN 1234", "PPGetPin 2 DIGITE A SENHA", "PPGetKey 13");
        PertoBC.PertoBCOutput info = bc.PPGetInfo("00");
        assertEquals("PERTO 01.02 SN 1234", info.getPsOutput());
        assertEquals(PertoBC.PertoBCStatus.PP_OK, info.getStatus());

        PertoBC.PertoBCOutput pin = bc.PPGetPin();
        assertEquals(PertoBC.PertoBCStatus.PP_NOTIFY, pin.getStatus());
        assertEquals("DIGITE A SENHA", pin.getPsOutput());

        PertoBC.PertoBCOutput key = bc.PPGetKey();
        assertEquals(PertoBC.PertoBCKey.PP_CANCEL, key.getKey());
        // Code 13 reads as the cancel key and carries no output.
        assertNull(key.getPsOutput());
        assertEquals("PPGetInfo 00\nPPGetPin\nPPGetKey\n", Device.log());
    }

    @Test
    public void anErrorCodeThrows() throws Exception {
        Device.script("PPOpen 15");
        try {
            bc.PPOpen("COM1");
            fail("15 is PP_NOTOPEN");
        } catch (PertoBCException e) {
            // The error number is read from the exception class, not from the caught instance.
            assertEquals(PertoBCExceptionCode.PP_NOTOPEN, PertoBCException.getErrorNum());
        }
        // The only PPOpen line was used by the first call, so this call succeeds.
        bc.PPOpen("COM1");
    }

    @Test
    public void eraseKeysAndCryptoBuffer() throws Exception {
        Device.script("PertoPPCryptoBuffer 0 9F8E7D6C");
        PertoCommand command = new PertoCommand();
        command.PPEraseKeys();
        // The null last argument does not appear in the logged call.
        PertoBC.PertoBCOutput out = command.PPCryptoBuffer(1, 2, "KEY", "IV", "BUFFER", null);
        assertEquals("9F8E7D6C", out.getPsOutput());
        assertEquals(PertoBC.PertoBCStatus.PP_OK, out.getStatus());
        assertEquals("PertoPPEraseKeys\nPertoPPCryptoBuffer 1 2 KEY IV BUFFER\n", Device.log());
    }
}
