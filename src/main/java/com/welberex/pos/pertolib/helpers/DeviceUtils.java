/*
 * Device-specific helpers: detect one device model from Build fields, apply fixed font, size and
 * margin settings to a TemplateParser for it, and play short beeps. The constants hold that
 * device's print limits: 38 characters per line and 384 pixels of width.
 */
package com.welberex.pos.pertolib.helpers;

import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.welberex.pos.pertolib.core.parser.TemplateParser;

public class DeviceUtils {

    public static final int PERTO_SMART_PRINT_MAX_CHARS = 38;
    public static final int PERTO_SMART_PRINT_WIDTH_PX = 384;

    public static boolean isPertoSmart() {
        // Only MODEL decides the match, compared after lowercasing; MANUFACTURER is only checked
        // for null.
        if (Build.MANUFACTURER == null) return false;
        if (Build.MODEL == null) return false;
        return Build.MODEL.toLowerCase().equals("veloh smart");
    }

    public static void pertoSmart_setupPrinterConfigs(TemplateParser parser) {
        // configuracoes gerais
        parser.setFontUbuntuMono();
        parser.setDefaultFontSize(20f);
        parser.setMarginsPx(2, 10 ,2 ,10);

    }

    public static void playDoneBeep(Context context) {
        ToneGenerator toneGenerator = new ToneGenerator(AudioManager.STREAM_MUSIC, ToneGenerator.MAX_VOLUME);
        toneGenerator.startTone(ToneGenerator.TONE_CDMA_PIP, 150);
        // Each beep creates its own ToneGenerator and releases it on the main thread once the tone
        // ends, after 150 ms here and 500 ms in playWarnBeep.
        new Handler(Looper.getMainLooper()).postDelayed(toneGenerator::release, 150);
    }

    public static void playWarnBeep(Context context) {
        ToneGenerator toneGenerator = new ToneGenerator(AudioManager.STREAM_ALARM, 150);
        toneGenerator.startTone(ToneGenerator.TONE_CDMA_ONE_MIN_BEEP, 500);
        new Handler(Looper.getMainLooper()).postDelayed(toneGenerator::release, 500);
    }

}
