/*
 * Polls the card reader on a background thread, turns its event strings into Card objects and
 * passes them to registered observers. startIfNotRunning marks the run as active and starts the
 * thread. run opens the reader, arms it through bcStartCheckEvent with the enabled magnetic, chip
 * and NFC flags, and loops on PPCheckEvent until shouldStop is set, either by stop or after one
 * event when loop repeat is off. The first character of each event picks the magnetic, chip or NFC
 * handler; each handler sets cardLastInserted or notifies observers while holding the list lock.
 * On exit the reader is aborted and closed, the flags are reset, and any runOnStop callback runs
 * on the polling thread.
 */
package com.welberex.pos.pertolib.core;

import android.util.Log;

import com.welberex.pos.perto_sdk.PertoBC;
import com.welberex.pos.perto_sdk.PertoBCException;
import com.welberex.pos.pertolib.core.objs.CheckEventOutput;
import com.welberex.pos.pertolib.core.objs.StartCheckEventInput;
import com.welberex.pos.pertolib.core.objs.Track1;
import com.welberex.pos.pertolib.core.objs.Track2;
import com.welberex.pos.pertolib.core.objs.Track3;
import com.welberex.pos.pertolib.helpers.DeviceUtils;
import com.welberex.pos.pertolib.helpers.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Class to run the main loop (on a separate thread) to wait for card events.
 */
public class CheckEventManager implements Runnable {

    // Singleton instance
    private static CheckEventManager singleton;
    // BC connection instance
    private static PertoBC bc;

    // Variable to indicate if the pulling should be stopped
    private volatile boolean shouldStop = false;
    // Variable to indicate if the thread is running
    private volatile boolean isRunning = false;

    /**
     * Each handler sets this before observers are told, and callers read it through
     * getCardLastInserted. A magnetic read that fails to parse leaves it null.
     */
    private Card cardLastInserted;

    // Flags to select witch (expected) events should be handled
    private boolean nfcEnabled = false;
    /**
     * bcStartCheckEvent reads these flags when it arms the reader, so a change takes effect at the
     * next arm. The only exception is chipRemoveEnabled, which the loop also reads on each
     * PP_PROCESSING status.
     */
    private boolean magneticEnabled = false;
    private boolean chipInsertEnabled = false;
    private boolean chipRemoveEnabled = false;

    /**
     * When false, the loop ends after the first handled event. When true, it pauses, or rearms on
     * PertoSmart, and keeps polling.
     */
    private boolean loopRepeatEnabled = false;
    /**
     * run sets this to true when it starts and clears it after the first onCardPresent, so
     * observers hear that notice once per run.
     */
    private boolean notifyCardPresent = true;

    // Observer Listeners
    private List<CardEventObserver> mObserverList = new ArrayList<>();

    private String mTestEvent = null;
    /**
     * stop stores this while the loop is running. run calls it after the reader is closed and then
     * sets the field back to null.
     */
    private Runnable runOnStop = null;

    /**
     * A Thread can be started only once, so run sets this to null at exit and startThread creates
     * a new one for the next start.
     */
    private Thread thread = new Thread(this);

    private void startThread() {
        if (this.thread == null) this.thread = new Thread(this);
        this.thread.start();
    }

    public static CheckEventManager getInstance() {
        if (singleton == null) {
            singleton = new CheckEventManager();
        }

        return singleton;
    }

    /**
     * Replaces the static bc connection with a new one and opens it. An open failure is only
     * logged, and the run continues with that bc.
     */
    public void openBC() {
        try {
            bc = new PertoBC();
            bc.PPOpen("");
        } catch (PertoBCException ex) {
            Log.d("BC ERROR", "... bc.PPOpen error: " + ex.getMessage());
        }
    }

    /**
     * Adds an observer to the observer list.
     *
     * @param observer to be added to the observer list
     */
    public void addObserver(CardEventObserver observer) {
        // The lock keeps the list from changing while the polling thread iterates over it to
        // notify. An observer that is already in the list is not added again.
        synchronized (mObserverList) {
            if (!mObserverList.contains(observer)) {
                mObserverList.add(observer);
            }
        }
    }

    /**
     * Removes an observer from the observer list.
     *
     * @param observer to be removed from the observer list
     */
    public void removeObserver(CardEventObserver observer) {
        synchronized (mObserverList) {
            if (mObserverList.contains(observer)) {
                mObserverList.remove(observer);
            }
        }
    }

    /**
     * isRunning becomes true before the new thread starts, so a second call starts no second
     * thread.
     */
    public synchronized void startIfNotRunning() {
        if (this.isRunning) return;
        this.isRunning = true;
        startThread();
    }

    public void stop() {
        this.stop(null);
    }

    /**
     * While running, the request is seen at the next loop check, and runOnStop then runs on the
     * polling thread after the reader is aborted and closed. When idle, runOnStop runs now on the
     * caller's thread.
     */
    public synchronized void stop(Runnable runOnStop) {
        if (this.isRunning) {
            this.shouldStop = true;
            this.runOnStop = runOnStop;
        } else {
            if (runOnStop != null) runOnStop.run();
        }
    }

    private void sleepTheThread() {
        this.sleepTheThread(100);
    }

    /**
     * An interrupt only cuts the sleep short. It is swallowed and polling continues.
     */
    private void sleepTheThread(int millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException ignored) {
        }
    }

    /**
     * Tags each message "(main)" for the singleton and "(instance)" for any other object, and logs
     * it at ASSERT, the highest priority.
     */
    private void log(String message) {
        if (PertoApp.reportLogDebugEnabled) {
            String origin = "";
            boolean isSingleton = CheckEventManager.singleton == this;
            if (isSingleton) {
                origin += "(main)";
            } else {
                origin += "(instance)";
            }
            String msg = origin + " " + message;
            Log.println(Log.ASSERT, this.getClass().getSimpleName(), msg);
        }
    }

    /**
     * Main Pulling Method
     */
    @Override
    public void run() {
        // Set here as well because run is public and can be called directly, not only through
        // startIfNotRunning.
        this.isRunning = true;

        this.openBC();

        if (PertoApp.reportLogDebugEnabled) {
            String log = "=== THREAD START === ";
            log += (magneticEnabled ? "(MAG) " : "");
            log += (chipInsertEnabled ? "(CHIP-INS) " : "");
            log += (chipRemoveEnabled ? "(CHIP-REM) " : "");
            log += (nfcEnabled ? "(NFC) " : "");
            log(log);
        }

        try {
            this.notifyCardPresent = true;
            // Aborts any pending check, then arms the reader with the current flags before the
            // first poll.
            bcStartCheckEvent(false);

            while (!shouldStop) {
                String event;
                PertoBC.PertoBCStatus status;
                try {
                    PertoBC.PertoBCOutput output = bc.PPCheckEvent();

                    event = output.getPsOutput();
                    status = output.getStatus();
                } catch (PertoBCException ex) {
                    String thisTag = this.getClass().getSimpleName();
                    String exMessage = ex.getMessage();
                    Log.e(thisTag, exMessage, ex);

                    // A response error or communication timeout is treated as passing: wait 100
                    // ms, rearm and poll again. Any other error code is rethrown to the outer
                    // catch, which tells observers and ends the loop.
                    switch (PertoBCException.getErrorNum()) {
                        case PP_RSPERR:
                        case PP_COMMTOUT:
                            this.sleepTheThread();
                            bcStartCheckEvent(false);
                            continue;
                        default:
                            throw ex;
                    }
                }

                // PP_PROCESSING means no event has finished yet. In chip-remove mode, the first
                // such status of the run sends onCardPresent to observers.
                if (status.equals(PertoBC.PertoBCStatus.PP_PROCESSING)) {
                    this.sleepTheThread();
                    if (isChipRemoveEnabled() && this.notifyCardPresent) {
                        synchronized (mObserverList) {
                            for (CardEventObserver observer : mObserverList) {
                                observer.onCardPresent(this);
                            }
                        }
                        this.notifyCardPresent = false;
                    }
                    continue;
                } else {
                    if (PertoApp.reportLogDebugEnabled)
                        log("... status: " + status.name());
                }

                // An empty event is skipped. On devices that are not PertoSmart the loop also
                // waits 2 s before polling again.
                if (Utils.stringIsEmpty(event)) {
                    if (!DeviceUtils.isPertoSmart()) {
                        if (PertoApp.reportLogDebugEnabled)
                            log("... test wait");
                        // Puts the PertoLib to wait if there is no new event or for test
                        this.sleepTheThread(2000);
                    }
                    continue;
                } else {
                    if (PertoApp.reportLogDebugEnabled)
                        log("... com evento:" + event);
                }

                // The first character gives the source: "1" magnetic, "2" chip, "3" contactless.
                // Any other value is only logged, but it still counts as a handled event for the
                // repeat logic below.
                switch (event.substring(0, 1)) {
                    case "1":
                        // MAGNETIC EVENT
                        onCardMagneticEvent(event);
                        // A magnetic read that fails to parse does not end the run. The reader is
                        // rearmed and polling continues, even with loop repeat off.
                        if (cardLastInserted == null) {
                            this.sleepTheThread();
                            bcStartCheckEvent(false);
                            continue;
                        }
                        break;
                    case "2":
                        // CHIP EVENT
                        onCardChipEvent(event);
                        break;
                    case "3":
                        // Contactless EVENT
                        onCardNFCRead(event);
                        break;
                    default:
                        if (PertoApp.reportLogDebugEnabled) {
                            String eventResponse = "... caiu no default do switch(?):" + event;
                            log(eventResponse);
                        }
                        break;
                }

                if (PertoApp.reportLogDebugEnabled)
                    this.log("=== LOOP END WITH EVENT ===");
                // On PertoSmart the reader is rearmed after each event. Elsewhere the loop only
                // pauses 250 ms and keeps the current arm.
                if (this.loopRepeatEnabled) {
                    if (PertoApp.reportLogDebugEnabled)
                        this.log("... waiting for next loop");
                    if (DeviceUtils.isPertoSmart()) {
                        sleepTheThread();
                        bcStartCheckEvent(false);
                    } else {
                        sleepTheThread(250);
                    }
                } else {
                    shouldStop = true;
                }

            }
        } catch (Exception ex) {
            String thisTag = this.getClass().getSimpleName();
            String exMessage = ex.getMessage();
            Log.e(thisTag, exMessage, ex);
            // Observers are told of the failure while the list is locked. If one observer throws,
            // the observers after it are not told, and that error is only logged.
            synchronized (mObserverList) {
                try {
                    // Notifies a exception on the Pulling Processing if any of the observers exists
                    for (CardEventObserver observer : mObserverList) {
                        observer.onCardEventException(this, ex);
                    }
                } catch (Exception ex2) {
                    String thisTag2 = this.getClass().getSimpleName();
                    String exMessage2 = ex2.getMessage();
                    Log.e(thisTag2, exMessage2, ex2);
                }
            }
        }

        // Set to null so that the next startThread builds a new Thread.
        this.thread = null;
        // This runs whether the loop ended normally or through an exception.
        this.bcAbort();

        // Reset so the next start polls again instead of exiting at once; under stop's lock, so a
        // stop that saw the run still going has set runOnStop before it is read below.
        synchronized (this) {
            this.shouldStop = false;
            this.isRunning = false;
        }

        if (PertoApp.reportLogDebugEnabled)
            this.log("=== THREAD STOPPED ===");

        // Read into a local after the reset. It runs here on the polling thread, and the field is
        // cleared afterwards.
        Runnable runOnStop = this.runOnStop;
        if (runOnStop != null) {
            runOnStop.run();
            this.runOnStop = null;
        }

    }

    /**
     * Builds a MAGNETIC card that keeps the raw event text, so Card.fromStringData can rebuild it
     * later. Any parse error, such as an event shorter than 121 characters, is logged and gives
     * null.
     */
    public static Card cardFromMagstripeEvent(String event) {
        try {
            Card card = new Card(Card.Type.MAGNETIC);

            card.eventData = event;

            CheckEventOutput output = getCheckEventOutput(event);
            fillMagstripeCard(output, card);

            return card;
        } catch (Exception ex) {
            String thisTag = CheckEventManager.class.getSimpleName();
            String exMessage = ex.getMessage();
            Log.e(thisTag, exMessage, ex);
        }
        return null;
    }

    /**
     * Handles the message come from magnetic receiver and stored in the request
     */
    private void onCardMagneticEvent(String event) {
        if (PertoApp.reportLogDebugEnabled)
            this.log("... evento com cartão MAG:" + event);

        try {
            // A null card is turned into an exception so that observers are not notified.
            // cardLastInserted stays null, which tells run to rearm the reader.
            this.cardLastInserted = cardFromMagstripeEvent(event);
            if (cardLastInserted == null) {
                throw new NullPointerException("MAG card parse returned null");
            }

            synchronized (mObserverList) {
                // Dispatch a magnetic event to all observers
                for (CardEventObserver observer : mObserverList) {
                    observer.onCardInserted(this, this.cardLastInserted);
                }
            }
        } catch (Exception ex) {
            String thisTag = this.getClass().getSimpleName();
            String exMessage = ex.getMessage();
            Log.e(thisTag, exMessage, ex);
        }
    }

    /**
     * Needs track 2 with a PAN of at least 6 characters. Track 1 is optional, and without it the
     * holder name is empty. The date is stored year then month, e.g. "2512" gives validUntil
     * "12/25".
     */
    private static void fillMagstripeCard(CheckEventOutput output, Card card) {
        String pan = output.track2.pan;
        card.pan = pan;

        String expirationDate = output.track2.expirationDate;
        if (expirationDate != null) {
            String yy = expirationDate.substring(0, 2);
            String mm = expirationDate.substring(2, 4);
            card.validUntil = mm + "/" + yy;
        }

        card.serviceCode = output.track2.serviceCode;

        String cardHolderName = (output.track1 != null) ? output.track1.cardHolderName : "";
        card.holderName = cardHolderName;

        card.bin = output.track2.pan.substring(0, 6);

        card.track2Data = output.track2.track2data;

        card.panTecBan = output.track2.panTecBan;
        // lastDigits comes from panTecBan when it is set and from the pan otherwise. Either one
        // needs at least four characters.
        String panOrTec = (card.panTecBan != null) ? card.panTecBan : card.pan;
        card.lastDigits = panOrTec.substring(panOrTec.length() - 4);

        // A service code starting with 2 or 6 marks the magstripe card as also having a chip. A
        // null code leaves the default, false.
        if (output.track2.serviceCode != null)
            card.magstripeCardWithChip =
                    output.track2.serviceCode.startsWith("2") ||
                            output.track2.serviceCode.startsWith("6");
    }

    /**
     * Splits a fixed-width event. For type "1": characters 1-2 hold the track 1 length, 3-78 the
     * track 1 text, 79-80 a length, 81-117 the track 2 text and 118-120 the track 3 text, so the
     * string needs at least 121 characters. A length of "00" for track 1 or track 2 leaves that
     * track null. For "2" and "3" only the second character is kept, as isPresent or isDetected.
     */
    private static CheckEventOutput getCheckEventOutput(String event) {
        CheckEventOutput output = new CheckEventOutput();
        String track1Text;
        String track2Text;
        String track3Text;

        // Reads event1
        output.eventType = event.substring(0, 1).trim();

        if (output.eventType.equals("1")) {
            //read event
            int track1dataLength = Integer.parseInt(event.substring(1, 3).trim());
            track1Text = event.substring(3, 79).trim();
            if (track1dataLength > 0) {
                output.track1 = new Track1(track1Text);
            }

            int track2dataLength = Integer.parseInt(event.substring(79, 81).trim());
            track2Text = event.substring(81, 118).trim();
            if (track2dataLength > 0) {
                output.track2 = new Track2(track2Text);
            }

            int track3dataLength = Integer.parseInt(event.substring(79, 81).trim());
            track3Text = event.substring(118, 121).trim();
            if (track3dataLength > 0) {
                output.track3 = new Track3(track3Text);
            }
        } else if (output.eventType.equals("2")) {
            //card event
            output.isPresent = event.substring(1, 2);

        } else if (output.eventType.equals("3")) {
            //NFC event
            output.isDetected = event.substring(1, 2);
        }
        return output;
    }

    /**
     * Handles the message come from the card reader and stored in the check event request
     *
     */
    private void onCardChipEvent(String event) {
        if (PertoApp.reportLogDebugEnabled)
            this.log("... evento com cartão CHIP:" + event);

        try {

            // A second character of "1" means inserted, and a new CHIP card with only its type set
            // goes to observers. "0" sends onCardRemoved. Any other value does nothing.
            if (event.substring(1, 2).equals("1")) {
                this.cardLastInserted = new Card(Card.Type.CHIP);
                getCheckEventOutput(event);
                synchronized (mObserverList) {
                    // Dispatch a chip event to all observers
                    for (CardEventObserver observer : mObserverList) {
                        observer.onCardInserted(this, this.cardLastInserted);
                    }
                }
            }
            if (event.substring(1, 2).equals("0")) {
                synchronized (mObserverList) {
                    for (CardEventObserver observer : mObserverList) {
                        observer.onCardRemoved(this);
                    }
                }
            }
        } catch (Exception ex) {
            String thisTag = this.getClass().getSimpleName();
            String exMessage = ex.getMessage();
            Log.e(thisTag, exMessage, ex);
        }
    }

    /**
     * Handles the message come from the card and stored in the check event request
     */
    private void onCardNFCRead(String event) {
        if (PertoApp.reportLogDebugEnabled)
            this.log("... evento com cartão NFC:" + event);

        // The NFC card has only its type set; the event text is used for logging only.
        this.cardLastInserted = new Card(Card.Type.NFC);

        synchronized (mObserverList) {
            // Dispatch an NFC event to all observers
            for (CardEventObserver observer : mObserverList) {
                observer.onCardInserted(this, this.cardLastInserted);
            }
        }
    }

    /**
     * Aborts the pending check and closes the reader that openBC opened. Errors are logged so that
     * shutdown continues.
     */
    private void bcAbort() {
        // Skipped when no connection has ever been created.
        if (bc != null) {
            try {
                bc.PPAbort();
                if (PertoApp.reportLogDebugEnabled)
                    this.log("... pp aborted");
                bc.PPClose("");
            } catch (Exception ex) {
                String thisTag = this.getClass().getSimpleName();
                String exMessage = ex.getMessage();
                Log.e(thisTag, exMessage, ex);
            }
        }
    }

    /**
     * Builds the arm command from the flags: keys "0"; magstripe "1" or "0"; chip "2" when remove
     * is enabled (remove wins over insert), else "1" for insert, else "0"; NFC "1" or "0". For
     * example, magnetic and chip-insert on gives magstripe "1", chip "1", NFC "0". Unless
     * skipAbort is true, the pending check is aborted first. Failures are only logged and are not
     * passed back to run.
     */
    private void bcStartCheckEvent(boolean skipAbort) {
        try {

            StartCheckEventInput input = new StartCheckEventInput();
            // Options: 1 - Ativa / 0 - Inativa
            input.enableKey = "0";

            input.enableMagstripe = magneticEnabled ? "1" : "0";
            // Options: 1 - Insercao chip via Perto 2 - Remocao Chip via Perto 0 - Inativa
            String enableChip = "0";
            if (chipRemoveEnabled) {
                enableChip = "2";
            } else if (chipInsertEnabled) {
                enableChip = "1";
            }
            input.enableChip = enableChip;

            input.enableNFC = nfcEnabled ? "1" : "0";

            if (!skipAbort) {
                bc.PPAbort();
                if (PertoApp.reportLogDebugEnabled)
                    this.log("... PPAbort Called before StartCheckEvent");
            }

            if (PertoApp.reportLogDebugEnabled)
                this.log("... StartCheckEvent cmd: " + input.toString());

            bc.PPStartCheckEvent(input.toString());
        } catch (Exception ex) {
            String thisTag = this.getClass().getSimpleName();
            String exMessage = ex.getMessage();
            Log.e(thisTag, exMessage, ex);
        }
    }

    public boolean isRunning() {
        return isRunning;
    }

    public Card getCardLastInserted() {
        return cardLastInserted;
    }

    public void setCardLastInserted(Card card) {
        this.cardLastInserted = card;
    }

    public boolean isNfcEnabled() {
        return nfcEnabled;
    }

    public void setNfcEnabled(boolean nfcEnabled) {
        this.nfcEnabled = nfcEnabled;
    }

    public boolean isMagneticEnabled() {
        return magneticEnabled;
    }

    public void setMagneticEnabled(boolean magneticEnabled) {
        this.magneticEnabled = magneticEnabled;
    }

    public boolean isChipInsertEnabled() {
        return chipInsertEnabled;
    }

    public void setChipInsertEnabled(boolean chipEnabled) {
        this.chipInsertEnabled = chipEnabled;
    }

    public boolean isChipRemoveEnabled() {
        return chipRemoveEnabled;
    }

    public void setChipRemoveEnabled(boolean chipRemoveEnabled) {
        this.chipRemoveEnabled = chipRemoveEnabled;
    }

    public void setLoopRepeatEnabled(boolean loopRepeatEnabled) {
        this.loopRepeatEnabled = loopRepeatEnabled;
    }

    public boolean isLoopRepeatEnabled() {
        return loopRepeatEnabled;
    }

    /**
     * stop(runOnStop) overwrites this when it is called while the loop is running.
     */
    public void setRunOnStop(Runnable onStopRun) {
        this.runOnStop = onStopRun;
    }

    /**
     * Observer (interface) for card events.
     */
    public interface CardEventObserver {
        /**
         * Every callback runs on the polling thread while the observer list is locked, so
         * addObserver or removeObserver called from another thread waits until the callback
         * returns.
         */
        void onCardInserted(CheckEventManager self, Card card);

        /* Chip reader only */
        void onCardPresent(CheckEventManager self);

        /* Chip reader only */
        void onCardRemoved(CheckEventManager self);

        /**
         * Receives the exception that ended the polling loop. The reader is aborted and closed
         * after the observers return.
         */
        void onCardEventException(CheckEventManager self, Exception ex);
    }
}
