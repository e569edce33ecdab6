/*
 * Renders text as 1D and 2D barcode bitmaps with ZXing, lays them into printable templates, and
 * decodes barcodes from bitmaps. Every encoder goes through createBarcode, which paints the ZXing
 * bit matrix pixel by pixel. generateBarcodeForPrint maps type names to those encoders. Its 2D
 * images then pass through create2DCode, which lays the image out with the code text via the
 * qrcode.xml template. Default widths come from the DeviceUtils print width.
 */
package com.welberex.pos.pertolib.helpers;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.welberex.pos.pertolib.core.PertoApp;
import com.welberex.pos.pertolib.core.parser.TemplateParser;

import java.util.EnumSet;
import java.util.Hashtable;
import java.util.Map;

/**
 * helper class to generate barcode and qr codes templates and to scan barcode and qr codes
 *
 * <p/>
 * <p/>
 * used zxing library
 */
public class BarcodeHelper {

    /**
     * Fixed pixel height for every 1D barcode, and for the non-QR 2D images that
     * generateBarcodeForPrint builds; createBarcode makes its bitmap exactly the height it is
     * given.
     */
    public static final int BARCODE_HEIGHT_PX = 180;


    /**
     * Renders an existing barcode image through the barcode.xml template, with the code as a
     * centered paragraph and the type name bound as template values. A null image returns null at
     * once. Any exception from template loading through rendering is logged and also yields null.
     */
    public static Bitmap create1DNamedBarcode(Bitmap image, String code, String barcodeType) {
        if (image != null) {
            try {
                TemplateParser pt = new TemplateParser();
                pt.loadTemplate(PertoApp.getInstance(), "barcode.xml");
                DeviceUtils.pertoSmart_setupPrinterConfigs(pt);
                pt.setMarginsPx(0, 0, 0, 0);
                // Uses the larger of the image width and the print width; a 600 px image gives 600
                // unless the print width is larger.
                pt.setPrinterWidthPx(Math.max(image.getWidth(), DeviceUtils.PERTO_SMART_PRINT_WIDTH_PX));
                Bundle bundle = new Bundle();
                // An empty code binds an empty string instead of an empty paragraph.
                String codeLabel = code.length() > 0 ? "<p position=\"center\">" + code + "</p>" : "";
                bundle.putString("code", codeLabel);
                bundle.putString("type", barcodeType);

                pt.applyBundle(bundle);
                // Passes the image height plus 150 px; for a 180 px barcode that is 330.
                pt.setRealocateSizePx(image.getHeight() + 150);
                pt.addBitmap("barcode", image);
                return pt.parseToBitmap(PertoApp.getInstance());
            } catch (Exception e) {
                Log.e(BarcodeHelper.class.getSimpleName(), e.getMessage(), e);
            }
        }
        return null;
    }

    /**
     * Only parseToBitmap is inside the try, so exceptions from loading or configuring the template
     * reach the caller. A rendering failure is logged and returns null.
     */
    public static Bitmap create2DCode(Bitmap image, String code) {
        TemplateParser pt = new TemplateParser();
        pt.loadTemplate(PertoApp.getInstance(), "qrcode.xml");
        DeviceUtils.pertoSmart_setupPrinterConfigs(pt);
        pt.setMarginsPx(0, 0, 0, 0);
        String codeLabel = "";
        int i = 0;
        // the code text is printed in centered lines of this many characters
        int lineLength = DeviceUtils.PERTO_SMART_PRINT_MAX_CHARS;
        // Each pass takes at most lineLength characters. With a line length L, a code of 2L+1
        // characters gives three paragraphs, the last holding one character; an empty code gives
        // an empty label.
        while (i < code.length()) {
            codeLabel += "<p position=\"center\">" + code.substring(i, Math.min(code.length(), i + lineLength)) + "</p>";
            i += lineLength;
        }
        Bundle bundle = new Bundle();
        bundle.putString("code", codeLabel);

        pt.applyBundle(bundle);
        // Reserves 300 px per block plus the print width. With line length L, a code of 2L+1
        // characters gives (2 + 1) × 300 = 900 px plus the width. A length of exactly 2L also
        // gives 900, because 2L / L + 1 is 3.
        pt.setRealocateSizePx(((code.length() / lineLength) + 1) * 300 + DeviceUtils.PERTO_SMART_PRINT_WIDTH_PX);
        pt.addBitmap("barcode", image);
        try {
            return pt.parseToBitmap(PertoApp.getInstance());
        } catch (Exception e) {
            Log.e(BarcodeHelper.class.getSimpleName(), e.getMessage(), e);
        }
        return null;
    }


    /**
     * Encodes the text as a square QR image as wide as the print width, then lays it out with its
     * text via create2DCode.
     */
    public static Bitmap createQRCode(String code) {
        Bitmap qrBitmap = createQRCodeBitmap(code, DeviceUtils.PERTO_SMART_PRINT_WIDTH_PX, DeviceUtils.PERTO_SMART_PRINT_WIDTH_PX);
        return create2DCode(qrBitmap, code);
    }

    /**
     * ITF encodes digits in pairs, so an odd-length code gets a leading zero: "12345" becomes
     * "012345".
     */
    public static Bitmap createITF(String code) {
        if (code.length() % 2 == 1) {
            code = "0" + code;
        }
        // Allows 22 px per digit, never less than the print width; a 44-digit code asks for 968
        // px.
        return createITFBarcodeBitmap(code, Math.max(code.length() * 22, DeviceUtils.PERTO_SMART_PRINT_WIDTH_PX), BARCODE_HEIGHT_PX);
    }

    public static Bitmap createCode39(String code) {
        // 44 px per character, counting the start and stop characters that the writer adds, never
        // under 384.
        return createCode39BarcodeBitmap(code, Math.max((code.length() + 2) * 44, DeviceUtils.PERTO_SMART_PRINT_WIDTH_PX), BARCODE_HEIGHT_PX);
    }

    /**
     * Sized like Code 39: "ABC" asks for (3 + 2) × 44 = 220 px unless the print width is larger.
     */
    public static Bitmap createCode93(String code) {
        return createCode93BarcodeBitmap(code, Math.max((code.length() + 2) * 44, DeviceUtils.PERTO_SMART_PRINT_WIDTH_PX), BARCODE_HEIGHT_PX);
    }


    /**
     * Uses the print width as the target width.
     */
    public static Bitmap generateBarcodeForPrint(String code, String barcodeType) {
        return generateBarcodeForPrint(code, barcodeType, DeviceUtils.PERTO_SMART_PRINT_WIDTH_PX);
    }

    /**
     * Picks an encoder after upper-casing and trimming the type, so " ean_13 " and "EAN13" select
     * the same case. 1D types return the bare bitmap at the given width and BARCODE_HEIGHT_PX,
     * with null if encoding fails. Aztec, Data Matrix, MaxiCode and PDF417 are rendered at that
     * size and then passed through create2DCode. Unknown names give null.
     */
    public static Bitmap generateBarcodeForPrint(String code, String barcodeType, int width) {
        Bitmap printImage = null;
        switch (barcodeType.toUpperCase().trim()) {
            case "I_TF":
            case "ITF":
            case "I_25":
            case "I25":
                // Unlike createITF, an odd-length code is not padded here.
                printImage = createITFBarcodeBitmap(code, width, BARCODE_HEIGHT_PX);
                break;
            case "EAN_13":
            case "EAN13":
                printImage = createEAN13BarcodeBitmap(code, width, BARCODE_HEIGHT_PX);
                break;
            case "EAN_8":
            case "EAN8":
                printImage = createEAN8BarcodeBitmap(code, width, BARCODE_HEIGHT_PX);
                break;
            case "UPC_A":
            case "UPCA":
                printImage = createUPCABarcodeBitmap(code, width, BARCODE_HEIGHT_PX);
                break;
            case "UPC_E":
            case "UPCE":
                printImage = createUPCEBarcodeBitmap(code, width, BARCODE_HEIGHT_PX);
                break;


            //---------1D----------------//
            case "CODA_BAR":
            case "CODABAR":
                printImage = createCodabarBarcodeBitmap(code, width, BARCODE_HEIGHT_PX);
                break;
            case "DATABAR":
            case "RSS_140":
            case "RSS_14":
            case "RSS140":
            case "RSS14":
                printImage = createRSS14Bitmap(code, width, BARCODE_HEIGHT_PX);
                break;
            case "DATABAR_EXP":
            case "RSS_14_E":
            case "RSS_14E":
            case "RSS14_E":
            case "RSS_E":
            case "RSS14E":
            case "RSSE":
                printImage = createRSSExpandedBitmap(code, width, BARCODE_HEIGHT_PX);
                break;
            case "UPC_EAN_E":
            case "UPCEAN_E":
            case "UPCEANE":
                printImage = createUPCEANExtensionBitmap(code, width, BARCODE_HEIGHT_PX);
                break;

            case "GS_128":
            case "GS128":
            case "CODE_128":
            case "CODE128":
                printImage = createCode128BarcodeBitmap(code, width, BARCODE_HEIGHT_PX);
                break;

            case "CODE_39":
            case "CODE39":
                // The writers add the start and stop characters themselves.
                printImage = createCode39BarcodeBitmap(code, width, BARCODE_HEIGHT_PX);
                break;
            case "CODE_93":
            case "CODE93":
                printImage = createCode93BarcodeBitmap(code, width, BARCODE_HEIGHT_PX);
                break;

            //------------------ 2D ---------------//
            case "AZ_TEC":
            case "AZTEC":
                printImage = create2DCode(createAztecBitmap(code, width, BARCODE_HEIGHT_PX), code);
                break;
            case "DATA_MATRIX":
            case "DATAMATRIX":
                printImage = create2DCode(createDataMatrixBitmap(code, width, BARCODE_HEIGHT_PX), code);
                break;
            // QR is the one 2D type whose image size comes from createQRCode rather than from
            // width and BARCODE_HEIGHT_PX.
            case "QRCODE":
            case "QR_CODE":
                printImage = createQRCode(code);
                break;
            case "MAXI_CODE":
            case "MAXICODE":
                printImage = create2DCode(createMaxiCodeBitmap(code, width, BARCODE_HEIGHT_PX), code);
                break;
            case "PDF_417":
            case "PDF417":
                printImage = create2DCode(createPdf417Bitmap(code, width, BARCODE_HEIGHT_PX), code);
                break;

            default:
                printImage = null;
        }

        return printImage;
    }

    /**
     * Returns true exactly for the names that generateBarcodeForPrint sends to a 1D encoder, using
     * the same upper-case and trim normalization.
     */
    public static boolean is1DBarcode(String barcodeType) {
        boolean is1DBarCode;
        switch (barcodeType.toUpperCase().trim()) {
            case "I_TF":
            case "ITF":
            case "I_25":
            case "I25":
            case "EAN_13":
            case "EAN13":
            case "EAN_8":
            case "EAN8":
            case "UPC_A":
            case "UPCA":
            case "UPC_E":
            case "UPCE":
            //---------1D----------------//
            case "CODA_BAR":
            case "CODABAR":
            case "DATABAR":
            case "RSS_140":
            case "RSS_14":
            case "RSS140":
            case "RSS14":
            case "DATABAR_EXP":
            case "RSS_14_E":
            case "RSS_14E":
            case "RSS14_E":
            case "RSS_E":
            case "RSS14E":
            case "RSSE":
            case "UPC_EAN_E":
            case "UPCEAN_E":
            case "UPCEANE":
            case "GS_128":
            case "GS128":
            case "CODE_128":
            case "CODE128":
            case "CODE_39":
            case "CODE39":
            case "CODE_93":
            case "CODE93":
                is1DBarCode = true;
                break;
            case "AZ_TEC":
            case "AZTEC":
            case "DATA_MATRIX":
            case "DATAMATRIX":
            case "QRCODE":
            case "QR_CODE":
            case "MAXI_CODE":
            case "MAXICODE":
            case "PDF_417":
            case "PDF417":
            // The 2D names share the default branch, so they and unknown names all give false.
            default:
                is1DBarCode =false;
        }
        return is1DBarCode;

    }

    /**
     * Creates a barcode image bitmap.
     *
     * @param contents The contents to be put in barcode.
     * @return the created barcode image bitmap, or null on error
     */
    public static Bitmap createITFBarcodeBitmap(String contents, int desiredWidth, int desiredHeight) {
        return createBarcode(contents, BarcodeFormat.ITF, desiredWidth, desiredHeight);
    }

    public static Bitmap createCode39BarcodeBitmap(String code, int desiredWidth, int desiredHeight) {
        return createBarcode(code, BarcodeFormat.CODE_39, desiredWidth, desiredHeight);
    }

    public static Bitmap createCode93BarcodeBitmap(String code, int desiredWidth, int desiredHeight) {
        return createBarcode(code, BarcodeFormat.CODE_93, desiredWidth, desiredHeight);
    }

    public static Bitmap createCode128BarcodeBitmap(String code, int desiredWidth, int desiredHeight) {
        return createBarcode(code, BarcodeFormat.CODE_128, desiredWidth, desiredHeight);
    }

    public static Bitmap createEAN13BarcodeBitmap(String code, int desiredWidth, int desiredHeight) {
        return createBarcode(code, BarcodeFormat.EAN_13, desiredWidth, desiredHeight);
    }

    public static Bitmap createEAN8BarcodeBitmap(String code, int desiredWidth, int desiredHeight) {
        return createBarcode(code, BarcodeFormat.EAN_8, desiredWidth, desiredHeight);
    }

    public static Bitmap createUPCABarcodeBitmap(String code, int desiredWidth, int desiredHeight) {
        return createBarcode(code, BarcodeFormat.UPC_A, desiredWidth, desiredHeight);
    }

    public static Bitmap createUPCEBarcodeBitmap(String code, int desiredWidth, int desiredHeight) {
        return createBarcode(code, BarcodeFormat.UPC_E, desiredWidth, desiredHeight);
    }

    //-------------------2D--------------//

    public static Bitmap createQRCodeBitmap(String code, int desiredWidth, int desiredHeight) {
        return createBarcode(code, BarcodeFormat.QR_CODE, desiredWidth, desiredHeight);
    }

    public static Bitmap createAztecBitmap(String code, int desiredWidth, int desiredHeight) {
        return createBarcode(code, BarcodeFormat.AZTEC, desiredWidth, desiredHeight);
    }

    public static Bitmap createCodabarBarcodeBitmap(String code, int desiredWidth, int desiredHeight) {
        return createBarcode(code, BarcodeFormat.CODABAR, desiredWidth, desiredHeight);
    }

    public static Bitmap createDataMatrixBitmap(String code, int desiredWidth, int desiredHeight) {
        return createBarcode(code, BarcodeFormat.DATA_MATRIX, desiredWidth, desiredHeight);
    }

    public static Bitmap createMaxiCodeBitmap(String code, int desiredWidth, int desiredHeight) {
        return createBarcode(code, BarcodeFormat.MAXICODE, desiredWidth, desiredHeight);
    }

    public static Bitmap createPdf417Bitmap(String code, int desiredWidth, int desiredHeight) {
        return createBarcode(code, BarcodeFormat.PDF_417, desiredWidth, desiredHeight);
    }

    public static Bitmap createRSS14Bitmap(String code, int desiredWidth, int desiredHeight) {
        return createBarcode(code, BarcodeFormat.RSS_14, desiredWidth, desiredHeight);
    }


    public static Bitmap createRSSExpandedBitmap(String code, int desiredWidth, int desiredHeight) {
        return createBarcode(code, BarcodeFormat.RSS_EXPANDED, desiredWidth, desiredHeight);
    }

    public static Bitmap createUPCEANExtensionBitmap(String code, int desiredWidth, int desiredHeight) {
        return createBarcode(code, BarcodeFormat.UPC_EAN_EXTENSION, desiredWidth, desiredHeight);
    }

    //--------------------------------------//
    private static Bitmap createBarcode(String contents, BarcodeFormat format, int desiredWidth, int desiredHeight) {
        // Encodes with ZXing at the requested size and copies the matrix into an ARGB bitmap,
        // black for set modules and white otherwise.
        try {
            MultiFormatWriter writer = new MultiFormatWriter();
            BitMatrix result = writer.encode(contents, format, desiredWidth, desiredHeight);

            int matrixWidth = result.getWidth();
            // The bitmap takes the matrix width, which ZXing may make wider than requested, but
            // always desiredHeight; rows past the matrix height are painted white.
            Bitmap bitmap = Bitmap.createBitmap(matrixWidth, desiredHeight, Bitmap.Config.ARGB_8888);

            for (int i = 0; i < matrixWidth; i++) {
                for (int j = 0; j < desiredHeight; j++) {
                    if (i < result.getWidth() && j < result.getHeight()) {
                        bitmap.setPixel(i, j, result.get(i, j) ? Color.BLACK : Color.WHITE);
                    } else {
                        bitmap.setPixel(i, j, Color.WHITE);
                    }
                }
            }
            return bitmap;
        } catch (Exception e) {
            // Contents invalid for the format, such as letters in an EAN-13 code, end here: the
            // error is logged and null is returned.
            Log.e(ImageUtils.class.getSimpleName(), e.getMessage(), e);
            return null;
        }
    }


    /**
     * Decodes one barcode of any ZXing format, with TRY_HARDER for a slower, more thorough search.
     * Returns null when none is found. Other failures, including a null bitmap, are logged through
     * DebugUtils and also return null.
     */
    public static Result parseBarcodeBitmap(Bitmap bitmap) {
        try {
            // Holds one ARGB int per pixel; getPixels fills it row by row with a stride equal to
            // the width.
            int[] intArray = new int[bitmap.getWidth() * bitmap.getHeight()];
            //copy pixel data from the Bitmap into the 'intArray' array
            bitmap.getPixels(intArray, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());

            // RGBLuminanceSource reduces the pixels to luminance, and HybridBinarizer thresholds
            // them locally before decoding.
            LuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), intArray);

            BinaryBitmap bitmapScan = new BinaryBitmap(new HybridBinarizer(source));

            Map<DecodeHintType, Object> hints = new Hashtable<>();
            hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
            hints.put(DecodeHintType.POSSIBLE_FORMATS, EnumSet.allOf(BarcodeFormat.class));

            MultiFormatReader reader = new MultiFormatReader();
            return reader.decode(bitmapScan, hints);
        } catch (NotFoundException ex) {
            return null;
        } catch (Exception ex) {
            DebugUtils.logEx(BarcodeHelper.class, ex);
            return null;
        }
    }


    /**
     * True only when width is strictly greater than the print width; an equal width gives false.
     */
    public static boolean isWidthRotated(int width) {
        return width > DeviceUtils.PERTO_SMART_PRINT_WIDTH_PX;
    }
}
