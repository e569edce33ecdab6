/*
 * Writes bitmaps to the file the printer prints from, and reads photos the right way up. Stream
 * input and bitmap input both go through saveBitmapToPrintFile, which turns a missing bitmap into
 * an IOException. bitmapWithExifRotateIfNeeded decodes a file and then rotates it by its EXIF
 * orientation.
 */
package com.welberex.pos.pertolib.helpers;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Writes the images that the printer prints, and reads pictures upright.
 */
public class ImageUtils {

    /**
     * Decodes the image in the stream and saves it into the print file as PNG.
     */
    public static void saveImageToPrintFile(InputStream inputStream, File printFile) throws IOException {
        // decodeStream returns null for data it cannot decode, and the next method turns that null
        // into an IOException.
        saveBitmapToPrintFile(BitmapFactory.decodeStream(inputStream), printFile);
    }

    public static void saveBitmapToPrintFile(Bitmap bitmap, File printFile) throws IOException {
        if (bitmap == null) {
            throw new IOException("no image to print");
        }
        // Try-with-resources closes the stream even when compress fails. A path that cannot be
        // opened, such as a folder, throws from the constructor before anything is written.
        try (FileOutputStream out = new FileOutputStream(printFile)) {
            if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                throw new IOException("could not write " + printFile);
            }
        }
    }

    /**
     * Decodes the image file and turns it by the rotation that its EXIF orientation tells.
     */
    public static Bitmap bitmapWithExifRotateIfNeeded(String path) throws IOException {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        int degrees;
        // A missing orientation tag counts as normal. Mirrored and transposed orientations fall
        // through to the default and come back unrotated.
        switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                degrees = 90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                degrees = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                degrees = 270;
                break;
            default:
                degrees = 0;
        }
        if (bitmap == null || degrees == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // Rotating by 90 or 270 swaps the sides; for example, 400x300 becomes 300x400.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
