package com.welberex.pos.pertolib.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;

import com.welberex.pos.pertolib.core.objs.PaymentBarcodeResult;
import com.welberex.pos.pertolib.helpers.ImageUtils;
import com.welberex.pos.pertolib.helpers.Utils;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Payment barcodes and the intents that the library builds. */
@RunWith(RobolectricTestRunner.class)
public class IntegratorTest {

    // a utility bill: value at 4..14, due date at 19..26
    static final String BILL = "83620000001234500002025123100000000000000000";
    // a bank slip: due date factor at 5..8, value at 9..18
    static final String SLIP = "23791100000000123450000000000000000000000000";

    private final Context context = PertoApp.getInstance();

    private static void installPertoPay() {
        ComponentName main = new ComponentName(Integrator.PERTOPAY_PACKAGE_NAME, "br.com.welberex.pertopay.Main");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(PertoApp.getInstance().getPackageManager()).addActivityIfNotPresent(main);
        shadowOf(PertoApp.getInstance().getPackageManager()).addIntentFilterForActivity(main, launcher);
    }

    @Test
    public void parseBarcode() {
        PaymentBarcodeResult bill = PaymentBarcodeResult.parseBarcode(BILL, "ITF");
        assertEquals(123.45, bill.getValue(), 0);
        assertEquals("31/12/2025", Utils.dateToStringBR(bill.getDueDate()));
        PaymentBarcodeResult slip = PaymentBarcodeResult.parseBarcode(SLIP, "I25");
        assertEquals(123.45, slip.getValue(), 0);
        assertEquals("03/07/2000", Utils.dateToStringBR(slip.getDueDate()));
        // a bill date out of range leaves no due date
        assertEquals("-", PaymentBarcodeResult.parseBarcode(BILL.replace("20251231", "20251331"), "ITF").getDueDateString("-"));
        assertNull(PaymentBarcodeResult.parseBarcode(BILL.substring(1), "ITF"));
        assertNull(PaymentBarcodeResult.parseBarcode(BILL, "EAN13"));
    }

    @Test
    public void barcodePaymentNeedsThePaymentApp() {
        assertNull(Integrator.intentForBarcodePayment(context, BILL, "ITF"));
        installPertoPay();
        assertNull(Integrator.intentForBarcodePayment(context, BILL, "QR_CODE"));
        Intent intent = Integrator.intentForBarcodePayment(context, BILL, "ITF");
        assertEquals(Integrator.PERTOPAY_PACKAGE_NAME, intent.getComponent().getPackageName());
        assertEquals(123.45, intent.getDoubleExtra(Integrator.EXTRA_PERTOPAY_VALUE_COMPLETE, 0), 0);
        assertFalse(intent.getBooleanExtra(Integrator.EXTRA_PERTOPAY_CARD_USE, true));
    }

    @Test
    public void appsAndLaunchIntent() {
        assertFalse(Integrator.isPertoPayInstalled());
        assertNull(Integrator.intentForPertoPay(context));
        assertFalse(Integrator.isAppInstalled(""));
        installPertoPay();
        assertTrue(Integrator.isPertoPayInstalled());
        assertEquals(Integrator.PERTOPAY_PACKAGE_NAME, Integrator.getPertoPayPackageInfo().packageName);
        assertEquals("br.com.welberex.pertopay.Main", Integrator.intentForPertoPay(context).getComponent().getClassName());
    }

    @Test
    public void emailAndGalleryIntents() {
        Intent email = Integrator.intentForEmailActivityForMessage("ana@example.com", "Recibo", "Obrigado", context);
        assertEquals(Intent.ACTION_VIEW, email.getAction());
        assertEquals("mailto:ana@example.com?subject=Recibo&body=Obrigado", email.getDataString());

        Intent chooser = Integrator.intentForGalleryPhoto(context, "Foto");
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent content = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, content.getAction());
        assertEquals("image/*", content.getType());
        Intent pick = (Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        assertEquals(Intent.ACTION_PICK, pick.getAction());
    }

    /** The gallery's provider: it tells the picture's path in the DATA column. */
    public static class Gallery extends ContentProvider {
        static String path;

        public boolean onCreate() {
            return true;
        }

        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{path});
            return cursor;
        }

        public String getType(Uri uri) {
            return "image/jpeg";
        }

        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void galleryPictureTurnedUprightByItsExif() throws Exception {
        Bitmap wide = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        wide.eraseColor(Color.WHITE);
        File jpeg = new File(context.getCacheDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(jpeg)) {
            wide.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ExifInterface exif = new ExifInterface(jpeg.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();

        Gallery.path = jpeg.getPath();
        Robolectric.setupContentProvider(Gallery.class, "gallery");
        Intent data = new Intent().setData(Uri.parse("content://gallery/photo/1"));
        Bitmap upright = Integrator.bitmapFromGalleryActivityResult(context, Activity.RESULT_OK, data);
        assertArrayEquals(new int[]{20, 40}, new int[]{upright.getWidth(), upright.getHeight()});
        assertNull(Integrator.bitmapFromGalleryActivityResult(context, Activity.RESULT_CANCELED, data));

        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_NORMAL));
        exif.saveAttributes();
        assertEquals(40, ImageUtils.bitmapWithExifRotateIfNeeded(jpeg.getPath()).getWidth());
    }
}
