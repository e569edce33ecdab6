/*
 * Singleton wrapper for a buzzer in its own native library. setTone forwards duration and
 * intensity to native code, and both methods pass results through PertoException.translateError.
 */
package com.welberex.pos.perto_sdk;

public class PertoBuzzer {
    /**
     * Only the initialiser assigns this field in the Java code; isProcessing reports true whenever
     * it is non-zero.
     */
    public int status = 0;

    private native int nativeSetTone(int duration_ms, int intensity);

    private native int nativeGetStatus();

    private static final PertoBuzzer instance;


    static {
        System.loadLibrary("PertoSdkBuzzerNativeLayer");
        // The instance is created after the library loads, so getInstance always returns an object
        // whose native methods are linked.
        instance = new PertoBuzzer();
    }

    private PertoBuzzer() {
    }

    public static PertoBuzzer getInstance() {
        return instance;
    }

    public void setTone(int duration_ms, int intensity) throws PertoException {
        int res = nativeSetTone(duration_ms, intensity);
        PertoException.translateError(res);
    }


    /**
     * The native result only decides whether an exception is thrown. The returned value comes from
     * the public status field, not from that result.
     */
    public Boolean isProcessing() throws PertoException {
        int res = nativeGetStatus();
        PertoException.translateError(res);
        if (status != 0)
            return true;
        return false;
    }


}
