/*
 * Sends crypto-buffer and key-erase commands to a separate native library. Results go through
 * PertoBCException.translateError, so the status and key rules of PertoBC apply.
 * PertoCommandCrypto bundles the parameters of one crypto request for the native call.
 */
package com.welberex.pos.perto_sdk;

public class PertoCommand {

    static {
        System.loadLibrary("PertoSdkPertoCommandNativeLayer");
    }

    /**
     * Inner class, created by PPCryptoBuffer with this PertoCommand as its enclosing instance.
     * psOutput has no getter or setter.
     */
    public class PertoCommandCrypto {
        private int slot;
        private int algo;
        private String key;
        private String iv;
        private String buffer;
        private String psOutput;

        public PertoCommandCrypto() {
        }

        /**
         * The parameter order (algo, slot) is the reverse of the field order, and callers must
         * follow the constructor.
         */
        public PertoCommandCrypto(int algo, int slot, String key, String iv, String buffer, String psOutput) {
            this.slot = slot;
            this.algo = algo;
            this.key = key;
            this.iv = iv;
            this.buffer = buffer;
            this.psOutput = psOutput;
        }

        public int getSlot() {
            return slot;
        }

        public int getAlgo() {
            return algo;
        }

        public String getKey() {
            return key;
        }

        public String getIv() {
            return iv;
        }

        public String getBuffer() {
            return buffer;
        }

        public void setSlot(int slot) {
            this.slot = slot;
        }

        public void setAlgo(int algo) {
            this.algo = algo;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public void setIv(String iv) {
            this.iv = iv;
        }

        public void setBuffer(String buffer) {
            this.buffer = buffer;
        }
    }

    private native int nativePertoPPCryptoBuffer(PertoCommandCrypto crypto, PertoBC.PertoBCOutput output);
    private native int nativePertoPPEraseKeys();

    public void PPEraseKeys() {
        int errNum = nativePertoPPEraseKeys();
        PertoBCException.translateError(errNum, null);
    }

    /**
     * psInput1 to psInput4 become key, iv, buffer and psOutput in that order. A new PertoBC is
     * created on each call only to build the inner output object; its first use also loads the BC
     * native library.
     */
    public PertoBC.PertoBCOutput PPCryptoBuffer(int algo, int slot, String psInput1, String psInput2, String psInput3, String psInput4) {
        PertoCommandCrypto crypto = new PertoCommandCrypto(algo, slot, psInput1, psInput2, psInput3, psInput4);
        PertoBC bc = new PertoBC();
        PertoBC.PertoBCOutput out = bc.new PertoBCOutput();
        int errNum = nativePertoPPCryptoBuffer(crypto, out);
        PertoBCException.translateError(errNum, out);
        return out;
    }
}
