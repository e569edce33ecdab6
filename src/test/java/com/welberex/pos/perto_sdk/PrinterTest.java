/*
 * Prints text, images, barcodes and QR codes through PertoPrinter and checks the device folder.
 * Text lands in paper.txt. Each image is saved as image-n.png with an [image-n.png] mark on the
 * paper, and printedCode decodes the image back into the code it holds. setUp empties the folder
 * first, so numbering starts at 1 in every test.
 */
package com.welberex.pos.perto_sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.welberex.pos.Device;
import com.welberex.pos.pertolib.core.PertoApp;
import com.welberex.pos.pertolib.helpers.BarcodeHelper;
import com.welberex.pos.pertolib.helpers.ImageUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Printing text and images through PertoPrinter onto the stand-in's paper. */
@RunWith(RobolectricTestRunner.class)
public class PrinterTest {

    private final PertoPrinter printer = PertoPrinter.getInstance();

    @Before
    public void setUp() {
        Device.reset();
    }

    /** The code that the n-th image on the paper reads back as. */
    private static String printedCode(int n) throws Exception {
        // Fails early with a clear assertion when the mark is missing, rather than later on a null
        // bitmap.
        assertTrue(Device.paper().contains("[image-" + n + ".png]"));
        Bitmap image = BitmapFactory.decodeFile(Device.file("image-" + n + ".png").getPath());
        // Reading the image back checks the printed picture itself, not just that some file was
        // written.
        return BarcodeHelper.parseBarcodeBitmap(image).getText();
    }

    @Test
    public void textWaitsForStartPrintingAndResetDropsIt() throws Exception {
        // resetPrinter must drop the pending "dropped", so only "Hello" reaches the paper.
        printer.prepareText("dropped");
        printer.resetPrinter();
        printer.prepareText("Hello");
        assertEquals("", Device.paper());
        printer.startPrinting();
        assertEquals("Hello\n", Device.paper());
        printer.setPaperType(PertoPrinter.PaperType.HA220AA);
        assertTrue(Device.log().contains("ResetPrinter\n"));
        // HA220AA reaches the device as paper type 3.
        assertTrue(Device.log().contains("SetPaperType 3\n"));
    }

    @Test
    public void imagesFromAFileAndAStream() throws Exception {
        File png = new File(Device.dir(), "code.png");
        ImageUtils.saveBitmapToPrintFile(BarcodeHelper.createQRCodeBitmap("from a file", 200, 200), png);
        printer.printImage(png.getPath());
        assertEquals("from a file", printedCode(1));

        // The same file is overwritten with a second code; reading image 2 back proves the stream
        // print used the new content.
        ImageUtils.saveBitmapToPrintFile(BarcodeHelper.createQRCodeBitmap("read from an input stream", 200, 200), png);
        try (InputStream in = new FileInputStream(png)) {
            printer.printImage(in);
        }
        assertEquals("read from an input stream", printedCode(2));
    }

    @Test
    public void barcodeAndQrCode() throws Exception {
        printer.printBarcode("PERTO-128", "CODE128");
        assertEquals("PERTO-128", printedCode(1));
        printer.printQRcode("https://example.com/receipt/42");
        assertEquals("https://example.com/receipt/42", printedCode(2));
    }

    @Test
    public void aPrintFileThatCannotBeWrittenIsAnOsError() throws Exception {
        // This is the print file used for images. The test replaces it with a folder so that
        // writing it fails.
        File printFile = PertoApp.getInstance().getExternalPublicFileForApp("printer", "print_file.png");
        // Deletes any file left from earlier so that mkdir can succeed.
        printFile.delete();
        assertTrue(printFile.mkdir());
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        BarcodeHelper.createQRCodeBitmap("42", 100, 100).compress(Bitmap.CompressFormat.PNG, 100, png);
        try {
            // The stream image, the barcode and the QR code all need that file, so each must fail
            // with PERTO_OS_ERROR.
            for (Runnable print : new Runnable[]{() -> printer.printImage(new ByteArrayInputStream(png.toByteArray())),
                    () -> printer.printBarcode("PERTO-128", "CODE128"), () -> printer.printQRcode("42")}) {
                try {
                    print.run();
                    throw new AssertionError("printed without its image");
                } catch (PertoException e) {
                    assertEquals(PertoExceptionCode.PERTO_OS_ERROR, e.getErrorNum());
                }
            }
        } finally {
            // Removes the folder so later image tests can write the print file again.
            printFile.delete();
        }
        // None of the failures may reach the device's PrintImage call.
        assertFalse(Device.log().contains("PrintImage"));
    }

    @Test
    public void aMissingImageIsAnInvalidParameter() throws Exception {
        try {
            printer.printImage(new File(Device.dir(), "none.png").getPath());
            throw new AssertionError("no image to print");
        } catch (PertoException e) {
            // A file that does not exist is an invalid parameter, not an OS error, and it leaves
            // no image on the paper.
            assertEquals(PertoExceptionCode.PERTO_INVALID_PARAMETER, e.getErrorNum());
        }
        assertFalse(Device.paper().contains("image"));
    }
}
