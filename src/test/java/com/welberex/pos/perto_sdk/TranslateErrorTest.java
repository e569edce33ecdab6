/*
 * Checks how raw return codes become results. PertoException.translateError returns quietly for
 * codes 0 and 1 and throws for 12. PertoBCException.translateError fills a PertoBCOutput's status
 * or key from the code, or throws for error codes, and the tests read the number back from the
 * exception class.
 */
package com.welberex.pos.perto_sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The return-code translation that every SDK call rests on. */
@RunWith(RobolectricTestRunner.class)
public class TranslateErrorTest {

    @Test
    public void printerCodes() {
        // Returning without an exception is the whole check for these two codes.
        PertoException.translateError(0);
        PertoException.translateError(1);
        try {
            PertoException.translateError(12);
            fail("12 is PERTO_NO_PAPER");
        } catch (PertoException e) {
            // The message is the code's enum name.
            assertEquals("PERTO_NO_PAPER", e.getMessage());
            assertEquals(PertoExceptionCode.PERTO_NO_PAPER, e.getErrorNum());
        }
    }

    @Test
    public void bcCodesWithOutput() {
        PertoBC.PertoBCOutput out = output(0);
        assertEquals(PertoBC.PertoBCStatus.PP_OK, out.getStatus());
        assertEquals(PertoBC.PertoBCStatus.PP_PROCESSING, output(1).getStatus());
        assertEquals(PertoBC.PertoBCStatus.PP_NOTIFY, output(2).getStatus());
        out = output(13);
        assertEquals(PertoBC.PertoBCKey.PP_CANCEL, out.getKey());
        assertEquals(PertoBC.PertoBCStatus.PP_OK, out.getStatus());
        // A code with no status or key mapping, such as 99, leaves both null without throwing.
        out = output(99);
        assertNull(out.getStatus());
        assertNull(out.getKey());
        try {
            output(34);
            fail("34 is PP_COMMTOUT");
        } catch (PertoBCException e) {
            assertEquals("PP_COMMTOUT", e.getMessage());
            assertEquals(PertoBCExceptionCode.PP_COMMTOUT, PertoBCException.getErrorNum());
        }
    }

    @Test
    public void bcCodesWithoutOutput() {
        // With no output object, codes 1 and 13 pass without throwing.
        PertoBCException.translateError(1, null);
        PertoBCException.translateError(13, null);
        try {
            PertoBCException.translateError(43, null);
            fail("43 is PP_NOCARD");
        } catch (PertoBCException e) {
            assertEquals(PertoBCExceptionCode.PP_NOCARD, PertoBCException.getErrorNum());
        }
    }

    private static PertoBC.PertoBCOutput output(int code) {
        // PertoBCOutput is an inner class, so creating one needs an enclosing PertoBC instance.
        PertoBC.PertoBCOutput out = new PertoBC().new PertoBCOutput();
        PertoBCException.translateError(code, out);
        return out;
    }
}
