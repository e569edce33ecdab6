package com.welberex.pos.pertolib.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Barcodes generated for print and read back. */
@RunWith(RobolectricTestRunner.class)
public class BarcodeHelperTest {

    private static void readsBack(String type, String code, BarcodeFormat format, String text) {
        Bitmap bitmap = BarcodeHelper.generateBarcodeForPrint(code, type);
        Result result = BarcodeHelper.parseBarcodeBitmap(bitmap);
        assertEquals(type, format, result.getBarcodeFormat());
        assertEquals(type, text, result.getText());
    }

    @Test
    public void oneDimensional() {
        readsBack("itf", "12345678", BarcodeFormat.ITF, "12345678");
        readsBack("EAN_13", "5901234123457", BarcodeFormat.EAN_13, "5901234123457");
        readsBack("EAN8", "96385074", BarcodeFormat.EAN_8, "96385074");
        readsBack("UPC_A", "036000291452", BarcodeFormat.UPC_A, "036000291452");
        readsBack("UPCE", "01234565", BarcodeFormat.UPC_E, "01234565");
        readsBack("CODABAR", "A123456B", BarcodeFormat.CODABAR, "123456");
        readsBack(" code128 ", "PERTO-128", BarcodeFormat.CODE_128, "PERTO-128");
        readsBack("CODE_39", "PERTO39", BarcodeFormat.CODE_39, "PERTO39");
        readsBack("CODE93", "PERTO93", BarcodeFormat.CODE_93, "PERTO93");
        assertEquals("PERTO39", BarcodeHelper.parseBarcodeBitmap(BarcodeHelper.createCode39("PERTO39")).getText());
        assertEquals("PERTO93", BarcodeHelper.parseBarcodeBitmap(BarcodeHelper.createCode93("PERTO93")).getText());
        assertTrue(BarcodeHelper.createITF("123").getWidth() >= 384);
    }

    @Test
    public void twoDimensionalWithTheirText() {
        readsBack("QR_CODE", "https://example.com/r/1", BarcodeFormat.QR_CODE, "https://example.com/r/1");
        readsBack("AZTEC", "AZTEC 2D", BarcodeFormat.AZTEC, "AZTEC 2D");
        readsBack("DATAMATRIX", "MATRIX 2D", BarcodeFormat.DATA_MATRIX, "MATRIX 2D");
        readsBack("PDF417", "PDF 417", BarcodeFormat.PDF_417, "PDF 417");
    }

    @Test
    public void typesZxingCannotWriteAndUnknownTypes() {
        assertNull(BarcodeHelper.generateBarcodeForPrint("0101234567890128", "RSS14"));
        assertNull(BarcodeHelper.generateBarcodeForPrint("123", "MAXICODE"));
        assertNull(BarcodeHelper.generateBarcodeForPrint("123", "NO_SUCH_TYPE"));
        assertTrue(BarcodeHelper.is1DBarcode(" gs128 "));
        assertTrue(BarcodeHelper.is1DBarcode("UPC_EAN_E"));
        assertFalse(BarcodeHelper.is1DBarcode("QR_CODE"));
        assertFalse(BarcodeHelper.is1DBarcode("NO_SUCH_TYPE"));
    }
}
