/*
 * Runs the library the way a payment app would, inside a Robolectric test that main starts with
 * the command line. The test first fills a receipt template from the file and the KEY=VALUE
 * arguments, renders it to a bitmap and prints it as PNG through PertoPrinter. It then appends the
 * script file's lines to the device script and registers a card observer on CheckEventManager. It
 * starts the manager and waits for one card or one error, stops the manager, and prints what it
 * got.
 */
package com.welberex.pos.pertolib.example;

import android.graphics.Bitmap;

import com.welberex.pos.Device;
import com.welberex.pos.example.RobolectricStart;
import com.welberex.pos.perto_sdk.PertoPrinter;
import com.welberex.pos.pertolib.core.Card;
import com.welberex.pos.pertolib.core.CheckEventManager;
import com.welberex.pos.pertolib.core.PertoApp;
import com.welberex.pos.pertolib.core.parser.TemplateParser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Uses the library as a payment app would, under Robolectric with the terminal's stand-in: it
 * renders a receipt template to a bitmap and prints it, then reads one card from the reader.
 *
 * Usage: examples/start library TEMPLATE [KEY=VALUE ...] SCRIPT
 * The KEY=VALUE fields fill the template's {KEY} fields; SCRIPT's lines are added to the
 * stand-in's script.txt (the card event that PPCheckEvent answers with).
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryExample {

    public static void main(String[] args) {
        // Both the template and the script are required, so there must be at least two arguments;
        // exit code 2 marks a usage error.
        if (args.length < 2) {
            System.err.println("usage: examples/start library TEMPLATE [KEY=VALUE ...] SCRIPT");
            System.exit(2);
        }
        RobolectricStart.start(LibraryExample.class, args);
    }

    @Test
    public void run() throws Exception {
        String[] args = RobolectricStart.args();

        // The receipt
        TemplateParser parser = new TemplateParser();
        parser.loadTemplateString(new String(Files.readAllBytes(new File(args[0]).toPath()), StandardCharsets.UTF_8));
        parser.setFontUbuntuMono();
        // Every argument between the first (the template) and the last (the script) is a field.
        // For example, "NOTE=a=b" splits once into key NOTE and value "a=b", and a bare "NOTE"
        // gets an empty value. A key given twice keeps its last value.
        for (int i = 1; i < args.length - 1; i++) {
            String[] field = args[i].split("=", 2);
            parser.getDataBundle().putString(field[0], field.length > 1 ? field[1] : "");
        }
        Bitmap receipt = parser.parseToBitmap(PertoApp.getInstance());
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value of 100 has no effect; the bytes are then handed to
        // printImage as a stream.
        receipt.compress(Bitmap.CompressFormat.PNG, 100, png);
        PertoPrinter.getInstance().printImage(new ByteArrayInputStream(png.toByteArray()));
        System.out.println("receipt printed: " + receipt.getWidth() + "x" + receipt.getHeight() + " px");

        // One card from the reader, which answers from the script
        Device.script(Files.readAllLines(new File(args[args.length - 1]).toPath(), StandardCharsets.UTF_8)
                .toArray(new String[0]));
        // Holds the first Card or Exception that the observer reports: the reader side adds to it,
        // and this thread waits on it.
        final BlockingQueue<Object> events = new LinkedBlockingQueue<>();
        CheckEventManager manager = CheckEventManager.getInstance();
        // All three readers are enabled, so a scripted swipe, chip or contactless event can each
        // end the wait.
        manager.setMagneticEnabled(true);
        manager.setChipInsertEnabled(true);
        manager.setNfcEnabled(true);
        // The observer is registered before startIfNotRunning so the first event cannot fire while
        // nothing is listening.
        manager.addObserver(new CheckEventManager.CardEventObserver() {
            public void onCardInserted(CheckEventManager self, Card card) {
                events.add(card);
            }

            public void onCardPresent(CheckEventManager self) {
            }

            public void onCardRemoved(CheckEventManager self) {
            }

            public void onCardEventException(CheckEventManager self, Exception ex) {
                events.add(ex);
            }
        });
        System.out.println("waiting for a card...");
        manager.startIfNotRunning();
        // Returns null after 30 s with no event. Only the first event is used; later ones stay in
        // the queue.
        Object event = events.poll(30, TimeUnit.SECONDS);
        CountDownLatch stopped = new CountDownLatch(1);
        // stop signals completion through the callback; the wait gives up after 10 s, and the test
        // carries on either way.
        manager.stop(stopped::countDown);
        stopped.await(10, TimeUnit.SECONDS);

        if (event instanceof Card) {
            Card card = (Card) event;
            System.out.println("type:        " + card.type);
            System.out.println("pan:         " + card.pan);
            System.out.println("bin:         " + card.bin);
            System.out.println("lastDigits:  " + card.lastDigits);
            System.out.println("holderName:  " + card.holderName);
            System.out.println("validUntil:  " + card.validUntil);
            System.out.println("serviceCode: " + card.serviceCode);
            System.out.println("track2Data:  " + card.track2Data);
        } else {
            // An Exception passed to onCardEventException arrives here and is printed through its
            // toString.
            System.out.println(event == null ? "no card event within 30 s" : "card reader error: " + event);
        }
    }
}
