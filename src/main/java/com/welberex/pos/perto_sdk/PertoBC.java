/*
 * Wraps a card-payment pinpad API that lives in a native library, loaded when the class is first
 * used. Each public PP method calls its private native counterpart and hands the integer result to
 * PertoBCException.translateError. That call either throws, or records a status and sometimes a
 * key on the PertoBCOutput that the method returns. Many operations come as a Start method that
 * only reports errors and a companion method that returns a fresh PertoBCOutput. The Java code
 * does not enforce any order between these calls.
 */
package com.welberex.pos.perto_sdk;

public class PertoBC {

    static {
        // Runs once at class initialisation, so every native method below depends on it; if the
        // library is missing, the first use of PertoBC fails with an UnsatisfiedLinkError.
        System.loadLibrary("PertoSdkBCNativeLayer");
    }

    /**
     * PertoBCException builds its int-to-status table from getValue, so it maps 0 to PP_OK, 1 to
     * PP_PROCESSING and 2 to PP_NOTIFY; renumbering a constant here changes what a native return
     * code means.
     */
    public enum PertoBCStatus {
        PP_OK(0), PP_PROCESSING(1), PP_NOTIFY(2);
        private final int status;

        private PertoBCStatus(int i) {
            status = i;
        }

        public int getValue() {
            return status;
        }
    }

    /**
     * These numbers are also native return codes: PertoBCException looks them up by getValue, so a
     * return of 13 becomes PP_CANCEL. None of them collides with a PertoBCExceptionCode value, so
     * a key code never throws.
     */
    public enum PertoBCKey {
        PP_F1(4), PP_F2(5), PP_F3(6), PP_F4(7), PP_BACKSP(8), PP_CANCEL(13);
        private final int key;

        private PertoBCKey(int i) {
            key = i;
        }

        public int getValue() {
            return key;
        }
    }

    /**
     * Inner, non-static class, so code outside PertoBC needs an enclosing instance to create one,
     * as in bc.new PertoBCOutput(). The two text fields have no setters, and in the Java code only
     * the two-argument constructor assigns them; with the no-argument constructor they start as
     * null.
     */
    public class PertoBCOutput {
        private String psOutput;
        private String psMsgNotify;
        private PertoBCStatus status;
        private PertoBCKey key;

        public PertoBCOutput() {
        }

        public PertoBCOutput(String output, String notify) {
            psOutput = output;
            psMsgNotify = notify;
        }

        public String getPsOutput() {
            return psOutput;
        }

        public String getPsMsgNotify() {
            return psMsgNotify;
        }

        public PertoBCStatus getStatus() {
            return status;
        }

        public PertoBCKey getKey() {
            return key;
        }

        public void setStatus(PertoBCStatus status) {
            this.status = status;
        }

        public void setKey(PertoBCKey key) {
            this.key = key;
        }
    }


    private native int nativePPOpen(String psSettings);

    private native int nativePPClose(String psSettings);

    private native int nativePPAbort();

    private native int nativePPGetInfo(String psInput, PertoBCOutput pOutput);

    private native int nativePPDefineWKPAN(String psInput, PertoBCOutput pOutput);

    private native int nativePPDisplay(String psInput);

    private native int nativePPDisplayEx(String psInput);

    private native int nativePPStartGetKey();

    private native int nativePPGetKey();

    private native int nativePPStartGetPIN(String psInput);

    private native int nativePPGetPin(PertoBCOutput output);

    private native int nativePPStartCheckEvent(String psInput);

    private native int nativePPCheckEvent(PertoBCOutput output);

    private native int nativePPEncryptBuffer(String psInput, PertoBCOutput output);

    private native int nativePPGetDUKPT(String psInput, PertoBCOutput output);

    private native int nativePPStartChipDirect(String psInput);

    private native int nativePPChipDirect(PertoBCOutput output);

    private native int nativePPStartRemoveCard(String psInput);

    private native int nativePPRemoveCard(PertoBCOutput output);

    private native int nativePPStartGetCard(String psInput);

    private native int nativePPGetCard(PertoBCOutput output);

    private native int nativePPResumeGetCard();

    private native int nativePPChangeParameter(String psInput);

    private native int nativePPStartGoOnChip(String psInput1, String psInput2, String psInput3);

    private native int nativePPGoOnChip(PertoBCOutput output);

    private native int nativePPFinishChip(String psInput1, String psInput2, PertoBCOutput output);

    private native int nativePPTableLoadInit(String psInput);

    private native int nativePPTableLoadRec(String psInput);

    private native int nativePPTableLoadEnd();

    private native int nativePPGetTimeStamp(String psInput, PertoBCOutput output);


    /**
     * Methods that pass null as output accept status and key codes silently. For example, a return
     * of 1 is in statusCodes but output is null, 1 is not a key code, and getKey(1) finds no
     * exception code, so the method simply returns.
     */
    public void PPOpen(String psSettings) {
        int errCode = nativePPOpen(psSettings);
        PertoBCException.translateError(errCode, null);
    }

    public void PPClose(String psSettings) {
        int errCode = nativePPClose(psSettings);
        PertoBCException.translateError(errCode, null);
    }

    public void PPAbort() {
        int errCode = nativePPAbort();
        PertoBCException.translateError(errCode, null);
    }

    /**
     * Shared pattern for the methods that return output. A new object is made per call and passed
     * to the native method, then translateError sets the status: PP_OK on 0, PP_PROCESSING or
     * PP_NOTIFY on 1 or 2, or a key together with PP_OK on 4 to 8 or 13. Known error codes throw
     * instead of returning.
     */
    public PertoBCOutput PPGetInfo(String psInput) {
        PertoBCOutput output = new PertoBCOutput();
        int errCode = nativePPGetInfo(psInput, output);
        PertoBCException.translateError(errCode, output);
        return output;
    }

    public PertoBCOutput PPDefineWKPAN(String psInput) {
        PertoBCOutput output = new PertoBCOutput();
        int errCode = nativePPDefineWKPAN(psInput, output);
        PertoBCException.translateError(errCode, output);
        return output;
    }

    public void PPDisplay(String psInput) {
        int errCode = nativePPDisplay(psInput);
        PertoBCException.translateError(errCode, null);
    }

    public void PPDisplayEx(String psInput) {
        int errCode = nativePPDisplayEx(psInput);
        PertoBCException.translateError(errCode, null);
    }

    public void PPStartGetKey() {
        int errCode = nativePPStartGetKey();
        PertoBCException.translateError(errCode, null);
    }

    /**
     * nativePPGetKey takes no output object, so the result comes only from the return code: 8
     * yields key PP_BACKSP with status PP_OK, and 0 yields status PP_OK with the key left null.
     */
    public PertoBCOutput PPGetKey() {
        PertoBCOutput output = new PertoBCOutput();
        int errCode = nativePPGetKey();
        PertoBCException.translateError(errCode, output);
        return output;
    }

    public void PPStartGetPIN(String psInput) {
        int errCode = nativePPStartGetPIN(psInput);
        PertoBCException.translateError(errCode, null);
    }

    public PertoBCOutput PPGetPin() {
        PertoBCOutput output = new PertoBCOutput();
        int errCode = nativePPGetPin(output);
        PertoBCException.translateError(errCode, output);
        return output;
    }

    public void PPStartCheckEvent(String psInput) {
        int errCode = nativePPStartCheckEvent(psInput);
        PertoBCException.translateError(errCode, null);
    }

    public PertoBCOutput PPCheckEvent() {
        PertoBCOutput output = new PertoBCOutput();
        int errCode = nativePPCheckEvent(output);
        PertoBCException.translateError(errCode, output);
        return output;
    }

    public PertoBCOutput PPEncryptBuffer(String psInput) {
        PertoBCOutput output = new PertoBCOutput();
        int errCode = nativePPEncryptBuffer(psInput, output);
        PertoBCException.translateError(errCode, output);
        return output;
    }

    public PertoBCOutput PPGetDUKPT(String psInput) {
        PertoBCOutput output = new PertoBCOutput();
        int errCode = nativePPGetDUKPT(psInput, output);
        PertoBCException.translateError(errCode, output);
        return output;
    }

    public void PPStartChipDirect(String psInput) {
        int errCode = nativePPStartChipDirect(psInput);
        PertoBCException.translateError(errCode, null);
    }

    public PertoBCOutput PPChipDirect() {
        PertoBCOutput output = new PertoBCOutput();
        int errCode = nativePPChipDirect(output);
        PertoBCException.translateError(errCode, output);
        return output;
    }

    public void PPStartRemoveCard(String psInput) {
        int errCode = nativePPStartRemoveCard(psInput);
        PertoBCException.translateError(errCode, null);
    }

    public PertoBCOutput PPRemoveCard() {
        PertoBCOutput output = new PertoBCOutput();
        int errCode = nativePPRemoveCard(output);
        PertoBCException.translateError(errCode, output);
        return output;
    }

    public void PPStartGetCard(String psInput) {
        int errCode = nativePPStartGetCard(psInput);
        PertoBCException.translateError(errCode, null);
    }

    public PertoBCOutput PPGetCard() {
        PertoBCOutput output = new PertoBCOutput();
        int errCode = nativePPGetCard(output);
        PertoBCException.translateError(errCode, output);
        return output;
    }

    public void PPResumeGetCard() {
        int errCode = nativePPResumeGetCard();
        PertoBCException.translateError(errCode, null);
    }

    public void PPChangeParameter(String psInput) {
        int errCode = nativePPChangeParameter(psInput);
        PertoBCException.translateError(errCode, null);
    }

    /**
     * The three strings are forwarded unchanged and in the same order; errors are reported only
     * through the exception, because there is no output object.
     */
    public void PPStartGoOnChip(String psInput1, String psInput2, String psInput3) {
        int errCode = nativePPStartGoOnChip(psInput1, psInput2, psInput3);
        PertoBCException.translateError(errCode, null);
    }

    public PertoBCOutput PPGoOnChip() {
        PertoBCOutput output = new PertoBCOutput();
        int errCode = nativePPGoOnChip(output);
        PertoBCException.translateError(errCode, output);
        return output;
    }

    /**
     * Unlike the other poll-style methods, this one passes two inputs together with the output
     * object in a single native call.
     */
    public PertoBCOutput PPFinishChip(String psInput1, String psInput2) {
        PertoBCOutput output = new PertoBCOutput();
        int errCode = nativePPFinishChip(psInput1, psInput2, output);
        PertoBCException.translateError(errCode, output);
        return output;
    }

    /**
     * The three table-load calls are thin wrappers with null output, so only a known
     * PertoBCExceptionCode aborts a load sequence; any other non-zero result passes unnoticed.
     */
    public void PPTableLoadInit(String psInput) {
        int errCode = nativePPTableLoadInit(psInput);
        PertoBCException.translateError(errCode, null);
    }

    public void PPTableLoadRec(String psInput) {
        int errCode = nativePPTableLoadRec(psInput);
        PertoBCException.translateError(errCode, null);
    }

    public void PPTableLoadEnd() {
        int errCode = nativePPTableLoadEnd();
        PertoBCException.translateError(errCode, null);
    }

    public PertoBCOutput PPGetTimeStamp(String psInput) {
        PertoBCOutput output = new PertoBCOutput();
        int errCode = nativePPGetTimeStamp(psInput, output);
        PertoBCException.translateError(errCode, output);
        return output;
    }

}
