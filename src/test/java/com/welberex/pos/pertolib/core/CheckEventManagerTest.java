package com.welberex.pos.pertolib.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.welberex.pos.Device;
import com.welberex.pos.perto_sdk.PertoBCException;
import com.welberex.pos.perto_sdk.PertoBCExceptionCode;
import com.welberex.pos.pertolib.core.objs.Track1;
import com.welberex.pos.pertolib.core.objs.Track2;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The card event loop polling the stand-in's reader. */
@RunWith(RobolectricTestRunner.class)
public class CheckEventManagerTest {

    static final String TRACK1 = "B4012001037141112^SILVA/JOAO^25121010000000000000";
    static final String TRACK2 = "4012001037141112=25121010000012345678";

    /** A magnetic event in the reader's fixed-width layout. */
    static String magneticEvent(String track1, String track2) {
        return String.format("1%02d%-76s%02d%-37s   ", track1.length(), track1, track2.length(), track2);
    }

    private final CheckEventManager manager = new CheckEventManager();
    private final BlockingQueue<String> events = new LinkedBlockingQueue<>();
    private Card card;

    @Before
    public void setUp() {
        Device.reset();
        manager.addObserver(new CheckEventManager.CardEventObserver() {
            public void onCardInserted(CheckEventManager self, Card inserted) {
                card = inserted;
                events.add("inserted " + inserted.type);
            }

            public void onCardPresent(CheckEventManager self) {
                events.add("present");
            }

            public void onCardRemoved(CheckEventManager self) {
                events.add("removed");
            }

            public void onCardEventException(CheckEventManager self, Exception ex) {
                events.add("exception " + PertoBCException.getErrorNum());
            }
        });
    }

    private String next() throws InterruptedException {
        String event = events.poll(5, TimeUnit.SECONDS);
        return event == null ? "nothing" : event;
    }

    private void awaitStop() throws InterruptedException {
        CountDownLatch stopped = new CountDownLatch(1);
        manager.stop(stopped::countDown);
        assertTrue(stopped.await(5, TimeUnit.SECONDS));
        assertFalse(manager.isRunning());
    }

    @Test
    public void magneticSwipeGivesAParsedCardAndEndsAOneShotRun() throws Exception {
        Device.script("PPCheckEvent 0 " + magneticEvent(TRACK1, TRACK2));
        manager.setMagneticEnabled(true);
        manager.startIfNotRunning();
        assertEquals("inserted MAGNETIC", next());
        assertEquals("4012001037141112", card.pan);
        assertEquals("SILVA/JOAO", card.holderName);
        awaitStop();
        assertTrue(Device.log().startsWith("PPOpen \nPPAbort\nPPStartCheckEvent 0100\nPPCheckEvent\n"));
        // the reader the run opened is closed
        assertTrue(Device.log().endsWith("PPAbort\nPPClose \n"));
    }

    @Test
    public void chipPresentInsertedAndRemovedWhileRepeating() throws Exception {
        Device.script("PPCheckEvent 1", "PPCheckEvent 0 21", "PPCheckEvent 0 20");
        manager.setChipRemoveEnabled(true);
        manager.setLoopRepeatEnabled(true);
        // a repeating run cannot end before stop, so the second start must start nothing
        manager.startIfNotRunning();
        manager.startIfNotRunning();
        assertEquals("present", next());
        assertEquals("inserted CHIP", next());
        assertEquals("removed", next());
        assertTrue(manager.isRunning());
        awaitStop();
        assertTrue(Device.log().contains("PPStartCheckEvent 0020\n"));
        assertEquals(1, Device.log().split("PPOpen", -1).length - 1);
    }

    @Test
    public void contactlessAfterATimeoutThatRearms() throws Exception {
        Device.script("PPCheckEvent 34", "PPCheckEvent 0 31");
        manager.setNfcEnabled(true);
        manager.startIfNotRunning();
        assertEquals("inserted NFC", next());
        awaitStop();
        assertEquals(2, Device.log().split("PPStartCheckEvent 0001", -1).length - 1);
    }

    @Test
    public void otherErrorsReachTheObservers() throws Exception {
        Device.script("PPCheckEvent 43");
        manager.startIfNotRunning();
        assertEquals("exception " + PertoBCExceptionCode.PP_NOCARD, next());
        awaitStop();
    }

    @Test
    public void stopWhileIdleRunsAtOnce() {
        final boolean[] ran = {false};
        manager.stop(() -> ran[0] = true);
        assertTrue(ran[0]);
    }

    @Test
    public void trackFormatsAndTheEventLayout() {
        Card card = CheckEventManager.cardFromMagstripeEvent(magneticEvent(TRACK1, TRACK2));
        assertEquals("401200", card.bin);
        assertEquals("1112", card.lastDigits);
        assertEquals("12/25", card.validUntil);
        assertEquals("101", card.serviceCode);
        assertEquals(TRACK2, card.track2Data);
        assertFalse(card.magstripeCardWithChip);

        // without track 1 the holder name is empty; a 2xx service code is a card with a chip
        card = CheckEventManager.cardFromMagstripeEvent(magneticEvent("", "5555666677778884=27012010000000000"));
        assertEquals("", card.holderName);
        assertTrue(card.magstripeCardWithChip);

        // 53041: the TecBan PAN gives the last digits
        card = CheckEventManager.cardFromMagstripeEvent(magneticEvent("", "5304123456789012345X7"));
        assertEquals("0041234567890123457", card.panTecBan);
        assertEquals("3457", card.lastDigits);

        // 0019 and 6047: fixed positions
        Track2 track2 = new Track2("001912345678901225001231");
        assertEquals("0019123456789012", track2.pan);
        assertEquals("251231", track2.expirationDate);
        Track1 track1 = new Track1("6047123456789012XX2512YY999");
        assertEquals("6047123456789012", track1.pan);
        assertEquals("25YY", track1.expirationDate);
        assertEquals("999", track1.cvv);
        assertEquals("B", new Track1(TRACK1).formatCode);

        // too short to parse
        assertNull(CheckEventManager.cardFromMagstripeEvent("1000"));
    }
}
