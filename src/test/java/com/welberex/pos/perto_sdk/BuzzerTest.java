/*
 * Checks that the buzzer reports processing right after setTone(300, 100) and no longer after a
 * 400 ms pause, and that the tone is logged before its status poll.
 */
package com.welberex.pos.perto_sdk;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.welberex.pos.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BuzzerTest {

    @Test
    public void processingWhileTheToneSounds() throws Exception {
        Device.reset();
        PertoBuzzer buzzer = PertoBuzzer.getInstance();
        buzzer.setTone(300, 100);
        assertTrue(buzzer.isProcessing());
        // The pause has to outlast the tone for isProcessing to turn false.
        Thread.sleep(400);
        assertFalse(buzzer.isProcessing());
        assertTrue(Device.log().startsWith("SetTone 300 100\nGetStatus\n"));
    }
}
