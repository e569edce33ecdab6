/*
 * Builds Android Intents that hand work to other apps, and checks which apps are installed.
 * Package lookups use the PackageManager of PertoApp.getInstance(), or of a passed Context for
 * launch intents, and each lookup failure is logged and turned into false or null instead of being
 * thrown. Barcode payments parse the barcode with PaymentBarcodeResult, then add the amount and a
 * card-use flag to the payment app's launch intent. Gallery picking takes two steps: start the
 * chooser from intentForGalleryPhoto, then pass the activity result to
 * bitmapFromGalleryActivityResult.
 */
package com.welberex.pos.pertolib.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.welberex.pos.pertolib.core.objs.PaymentBarcodeResult;
import com.welberex.pos.pertolib.helpers.ImageUtils;
import com.welberex.pos.pertolib.helpers.Utils;

public class Integrator {

    /**
     * Package whose launch intent carries the barcode payment extras; isPertoPayInstalled,
     * getPertoPayPackageInfo and intentForPertoPay all look up this name.
     */
    public static final String PERTOPAY_PACKAGE_NAME = "br.com.welberex.pertopay";
    public static final String PERTO_PACKAGE_PREFFIX = "br.com.welberex";

    /**
     * Names of the Intent extras; both barcode payment methods set EXTRA_PERTOPAY_VALUE_COMPLETE
     * to the parsed value and EXTRA_PERTOPAY_CARD_USE to false.
     */
    public static final String EXTRA_PERTOPAY_VALUE_FIRST = "extra_value_first";
    public static final String EXTRA_PERTOPAY_VALUE_COMPLETE = "extra_value_complete";
    public static final String EXTRA_PERTOPAY_CARD_USE = "extra_card_use";
    public static final String EXTRA_PERTOPAY_CARD_STRINGDATA = "extra_card_stringdata";
    public static final String EXTRA_PERTOPAY_CARD_TYPE = "extra_card_type";

    // APP - Info

    public static boolean isAppInstalled(String packageName) {
        // A name that Utils.stringIsEmpty rejects returns false before any PackageManager lookup.
        if (Utils.stringIsEmpty(packageName)) {
            return false;
        }
        final PackageManager pm = PertoApp.getInstance().getPackageManager();
        try {
            // getPackageInfo throws NameNotFoundException for a package that is not installed, so
            // reaching the return means it was found; the exception is logged at error level and
            // gives false.
            pm.getPackageInfo(packageName, 0);
            return true;
        } catch (Exception e) {
            Log.e(Integrator.class.getSimpleName(), e.getMessage(), e);
        }
        return false;
    }

    public static Intent intentForPackage(Context context, String packageName) {
        final PackageManager pm = context.getPackageManager();
        // Returns null when the package is not installed or has no launcher activity.
        return pm.getLaunchIntentForPackage(packageName);
    }

    public static ApplicationInfo getAppPackageInfo(String packageName) {
        if (Utils.stringIsEmpty(packageName)) {
            return null;
        }
        final PackageManager pm = PertoApp.getInstance().getPackageManager();
        try {
            // Flags 0 ask for the basic ApplicationInfo only; a missing package throws and ends in
            // the null below.
            return pm.getApplicationInfo(packageName, 0);
        } catch (Exception e) {
            Log.e(Integrator.class.getSimpleName(), e.getMessage(), e);
        }
        return null;
    }

    public static boolean isPertoPayInstalled() {
        return isAppInstalled(PERTOPAY_PACKAGE_NAME);
    }

    public static ApplicationInfo getPertoPayPackageInfo() {
        return getAppPackageInfo(PERTOPAY_PACKAGE_NAME);
    }

    public static Intent intentForPertoPay(Context context) {
        return intentForPackage(context, PERTOPAY_PACKAGE_NAME);
    }

    // Barcode Payment

    public static Intent intentForBarcodePayment(Context context, String barcode, String barcodeFormat) {
        // The barcode must parse first: a null parse result, or a payment app that is not
        // installed, gives a null Intent instead of a launch.
        PaymentBarcodeResult result = PaymentBarcodeResult.parseBarcode(barcode, barcodeFormat);
        if (result == null || !isPertoPayInstalled()) {
            return null;
        }

        Intent intentForPerto = intentForPertoPay(context);
        intentForPerto.putExtra(EXTRA_PERTOPAY_VALUE_COMPLETE, result.getValue());
        // false marks the payment as not using a card; the amount goes under the complete-value
        // key, not the first-value key.
        intentForPerto.putExtra(EXTRA_PERTOPAY_CARD_USE, false);

        return intentForPerto;

    }

    /**
     * Sets the same extras as the barcode-string overload, for a barcode the caller has already
     * parsed.
     */
    public static Intent intentForBarcodePayment(Context context, PaymentBarcodeResult result) {
        if (result == null || !isPertoPayInstalled()) {
            return null;
        }
        Intent intent = intentForPertoPay(context);
        intent.putExtra(EXTRA_PERTOPAY_VALUE_COMPLETE, result.getValue());
        intent.putExtra(EXTRA_PERTOPAY_CARD_USE, false);
        return intent;

    }

    // Email

    public static Intent intentForEmailActivityForMessage(String email, String title, String message) {
        // Delegates with the Context stored by PertoConfigs.setContext.
        return intentForEmailActivityForMessage(email, title, message, PertoConfigs.getContext());
    }

    public static Intent intentForEmailActivityForMessage(String email, String title, String message, Context context) {
        try {
            // Subject and body are encoded, so a '&', '?' or '#' inside them stays in its field.
            return new Intent(Intent.ACTION_VIEW, Uri.parse("mailto:" + email + "?subject=" + Uri.encode(title) + "&body=" + Uri.encode(message)));
        } catch (Exception e) {
            // Any exception while building the URI or the Intent yields null, so callers must
            // check the result before starting an activity.
            return null;
        }
    }

    // GALLERY

    public static Intent intentForGalleryPhoto(Context context, String title) {
        // content picker intent
        Intent contentIntent = new Intent(Intent.ACTION_GET_CONTENT);
        contentIntent.setType("image/*");

        // gallery intent
        Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        galleryIntent.setType("image/*");

        // intent for chooser
        Intent chooser = Intent.createChooser(contentIntent, title);
        // EXTRA_INITIAL_INTENTS adds the gallery pick as an extra choice beside the apps that
        // answer the GET_CONTENT picker.
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{galleryIntent});

        return chooser;
    }

    public static Bitmap bitmapFromGalleryActivityResult(Context context, int resultCode, Intent data) {
        // Any result other than RESULT_OK, such as a cancelled pick, returns null without reading
        // data.
        if (resultCode == Activity.RESULT_OK) {
            try {
                Uri selectedImage = data.getData();
                // The DATA column holds the file path of the chosen image; the bitmap loader below
                // takes a path, not the content Uri.
                String[] filePathColumn = {MediaStore.Images.Media.DATA};
                String picturePath;
                try (Cursor cursor = context.getContentResolver().query(
                        selectedImage, filePathColumn, null, null, null)) {
                    // Only the first row is read. A null or empty cursor makes the lines below
                    // throw, and that is caught after the cursor is closed.
                    cursor.moveToFirst();
                    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                    picturePath = cursor.getString(columnIndex);
                }
                // The path is handed to ImageUtils.bitmapWithExifRotateIfNeeded; any exception
                // from the query or the load, including one from a null data Intent, is logged and
                // gives null.
                return ImageUtils.bitmapWithExifRotateIfNeeded(picturePath);
            } catch (Exception e) {
                Log.e(Integrator.class.getSimpleName(), e.getMessage(), e);
            }
        }
        return null;
    }

}
