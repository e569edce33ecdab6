/*
 * Singleton wrapper for a thermal printer in its own native library. Most methods forward one call
 * and translate the integer result with PertoException. Status checks first try
 * PertoStatus.mapStatus and fall back to translateError. The image, barcode and QR methods first
 * write a PNG to one fixed file from PertoApp, then print it by path. Concurrent prints therefore
 * overwrite each other's file.
 */
package com.welberex.pos.perto_sdk;

import android.graphics.Bitmap;

import com.welberex.pos.pertolib.core.PertoApp;
import com.welberex.pos.pertolib.helpers.BarcodeHelper;
import com.welberex.pos.pertolib.helpers.ImageUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Class for managing Printer Class
 */
public class PertoPrinter {

    /**
     * setPaperType sends the ordinal, so AFP_235 is 0, TF50KS_E4 is 1, PD150R is 2 and HA220AA is
     * 3; reordering the constants changes what the native layer receives.
     */
    public enum PaperType {AFP_235, TF50KS_E4, PD150R, HA220AA}

    /**
     * Not read or written by any Java code in this class.
     */
    private long handlePointer;
    public int horizontalDPI;
    public int verticalDPI;
    public int lineHeight;
    public int dotsPerLine;
    public int bytesPerLine;
    public int formFeedLines;
    public int contrast;

    private native int nativeGetInfo();

    private native void nativeInit();

    private native int nativePrinterFinalize();

    private native int nativeGetHandle();

    private native int nativeCheckPrinterStatus();

    private native int nativeSetPaperType(int nPaper);

    private native int nativePrepareText(String psText);

    private native int nativePrepareRawText(String psText);

    private native int nativeStartPrinting();

    private native int nativeCheckPaper();

    private native int nativeReturnPaper();

    private native int nativeMicroFeed(int nLines);

    private native int nativeGetContrast();

    private native int nativeSetContrast(int nContrast);

    private native int nativePrintImage(String psImagePath);

    private native int nativeResetPrinter();

    private static final PertoPrinter instance;

    static {
        System.loadLibrary("PertoSdkPrinterNativeLayer");
        instance = new PertoPrinter();
    }

    /**
     * nativeInit runs before getInfo so that the native layer is initialised before information is
     * queried. Both return values are ignored, so a failure here does not stop construction.
     */
    private PertoPrinter() {
        nativeInit();
        getInfo();
    }

    public static PertoPrinter getInstance() {
        return instance;
    }

    /**
     * Only positive n feeds paper; microFeed(0) and microFeed(-3) both call nativeReturnPaper and
     * ignore n.
     */
    public void microFeed(int n) throws PertoException {
        int errNum;
        if (n > 0)
            errNum = nativeMicroFeed(n);
        else
            errNum = nativeReturnPaper();
        PertoException.translateError(errNum);
    }

    /**
     * A recognised state gives true only for PERTO_IS_RUNNING. An unrecognised code is translated,
     * and the method returns false if that does not throw.
     */
    public Boolean isProcessing() throws PertoException {
        int status = nativeCheckPrinterStatus();
        PertoStatus.State state = PertoStatus.mapStatus(status);
        if (state != null) {
            if (state.equals(PertoStatus.State.PERTO_IS_RUNNING)) {
                return true;
            }
            return false;
        } else {
            PertoException.translateError(status);
        }
        return false;
    }

    public void setPaperType(PaperType n) throws PertoException {
        int res = nativeSetPaperType(n.ordinal());
        PertoException.translateError(res);
    }

    public void prepareText(String psText) throws PertoException {
        int res = nativePrepareText(psText);
        PertoException.translateError(res);
    }

    public void startPrinting() throws PertoException {
        int res = nativeStartPrinting();
        PertoException.translateError(res);
    }

    /* get horizontalDPI */
    public Integer getHorizontalDPI() throws PertoException {
        return horizontalDPI;
    }

    /* get verticalDPI */
    public Integer getVerticalDPI() throws PertoException {
        return verticalDPI;
    }

    /* get lineHeight */
    public Integer getLineHeight() throws PertoException {
        return lineHeight;
    }

    /* get dotsPerLine */
    public Integer getDotsPerLine() throws PertoException {
        return dotsPerLine;
    }

    /* get bytesPerLine */
    public Integer getBytesPerLine() throws PertoException {
        return bytesPerLine;
    }

    /* get formFeedLines */
    public Integer getFormFeedLines() throws PertoException {
        return formFeedLines;
    }

    private void getInfo() {
        nativeGetInfo();
    }

    /**
     * False only when the mapped state is PERTO_NO_PAPER; any other recognised state, or an
     * unknown code that does not throw, gives true.
     */
    public Boolean isPaperPresent() throws PertoException {
        int status = nativeCheckPaper();
        PertoStatus.State state = PertoStatus.mapStatus(status);
        if (state != null) {
            if (state.equals(PertoStatus.State.PERTO_NO_PAPER)) {
                return false;
            }
            return true;
        } else {
            PertoException.translateError(status);
        }
        return true;
    }

    public void setContrast(int contrast) throws PertoException {
        int res = nativeSetContrast(contrast);
        PertoException.translateError(res);
    }


    /**
     * A zero native result returns the contrast field. A non-zero result that is not a known error
     * code returns 0.
     */
    public Integer getContrast() throws PertoException {
        int res = nativeGetContrast();
        if (res != 0) {
            PertoException.translateError(res);
        } else {
            return contrast;
        }
        return 0;
    }

    /* Prints image */
    public void printImage(String psFileName) throws PertoException {
        int res = nativePrintImage(psFileName);
        PertoException.translateError(res);
    }

    /* Prints image read from a stream */
    public void printImage(InputStream inputStream) throws PertoException {
        // On an IOException, the method translates 14 (PERTO_OS_ERROR), which is a known code and
        // throws. nativePrintImage is therefore reached only after the file was written.
        File printFile = PertoApp.getInstance().getExternalPublicFileForApp("printer", "print_file.png");
        try {
            ImageUtils.saveImageToPrintFile(inputStream, printFile);
        } catch (IOException e) {
            e.printStackTrace();
            PertoException.translateError(PertoExceptionCode.PERTO_OS_ERROR.getValue());
        }
        int res = nativePrintImage(printFile.getAbsolutePath());
        PertoException.translateError(res);
    }

    public void printBarcode(String data, String type) throws PertoException {
        File printFile = PertoApp.getInstance().getExternalPublicFileForApp("printer", "print_file.png");
        try {
            // The barcode bitmap comes from generateBarcodeForPrint; create1DNamedBarcode then
            // receives that bitmap together with the same data and type.
            Bitmap bitmap = BarcodeHelper.create1DNamedBarcode(BarcodeHelper.generateBarcodeForPrint(data, type), data, type);
            ImageUtils.saveBitmapToPrintFile(bitmap, printFile);
        } catch (IOException e) {
            e.printStackTrace();
            PertoException.translateError(PertoExceptionCode.PERTO_OS_ERROR.getValue());
        }

        int res = nativePrintImage(printFile.getAbsolutePath());
        PertoException.translateError(res);
    }

    public void printQRcode(String data) throws PertoException {
        File printFile = PertoApp.getInstance().getExternalPublicFileForApp("printer", "print_file.png");
        try {
            Bitmap bitmap = BarcodeHelper.generateBarcodeForPrint(data, "QRCODE");
            ImageUtils.saveBitmapToPrintFile(bitmap, printFile);
        } catch (IOException e) {
            e.printStackTrace();
            PertoException.translateError(PertoExceptionCode.PERTO_OS_ERROR.getValue());
        }
        int res = nativePrintImage(printFile.getAbsolutePath());
        PertoException.translateError(res);
    }

    public void resetPrinter() throws PertoException {
        int res = nativeResetPrinter();
        PertoException.translateError(res);
    }

    /**
     * Sends text through the raw preparation path only; unlike prepareText, which is followed by
     * startPrinting, nothing here starts printing.
     */
    public void printRawText(String text) throws PertoException {
        int res = nativePrepareRawText(text);
        PertoException.translateError(res);
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        nativePrinterFinalize();
    }
}
