/*
 * Turns integer results from the pinpad native layer into either fields on a PertoBC.PertoBCOutput
 * or a thrown unchecked PertoBCException. A static initialiser fills lookup tables from
 * PertoBCExceptionCode, PertoBCStatus and PertoBCKey, plus literal status and key numbers.
 * translateError checks each code in turn against the status, key and error tables.
 */
package com.welberex.pos.perto_sdk;

import com.welberex.pos.perto_sdk.PertoBC.PertoBCKey;
import com.welberex.pos.perto_sdk.PertoBC.PertoBCStatus;

import java.util.HashMap;
import java.util.Set;

public class PertoBCException extends RuntimeException {

    /**
     * Holds every PertoBCExceptionCode with its enum name as the message. getKey scans these keys,
     * so only codes present here can ever be thrown.
     */
    private static HashMap<PertoBCExceptionCode, String> errorCodes = new HashMap<PertoBCExceptionCode, String>();
    private static HashMap<Integer, String> statusCodes = new HashMap<>();
    private static HashMap<Integer, String> keyCodes = new HashMap<>();
    private static final HashMap<Integer, PertoBCStatus> intToBCStatus = new HashMap<>();
    private static final HashMap<Integer, PertoBCKey> intToBCKey = new HashMap<>();
    private final static String PERTO_DEFAULT_ERROR = "Perto: unknown bc code error";
    /**
     * Static and shared by all callers and threads; it holds the code of the most recent exception
     * thrown and is never cleared when a later call succeeds.
     */
    private static PertoBCExceptionCode errorNum;

    public PertoBCException(PertoBCExceptionCode code) {
        // The message is the constant's name, for example PP_TIMEOUT; a null code is absent from
        // the map and gets the default text.
        super(errorCodes.containsKey(code) ? errorCodes.get(code) : PERTO_DEFAULT_ERROR);
    }

    static {
        for (PertoBCExceptionCode e : PertoBCExceptionCode.values()) {
            errorCodes.put(e, e.toString());
        }
        statusCodes.put(1, "PP_PROCESSING");
        statusCodes.put(2, "PP_NOTIFY");

        keyCodes.put(4, "PP_F1");
        keyCodes.put(5, "PP_F2");
        keyCodes.put(6, "PP_F3");
        keyCodes.put(7, "PP_F4");
        keyCodes.put(8, "PP_BACKSP");
        keyCodes.put(13, "PP_CANCEL");

        for (PertoBCStatus s : PertoBCStatus.values()) {
            intToBCStatus.put(s.getValue(), s);
        }
        for (PertoBCKey k : PertoBCKey.values()) {
            intToBCKey.put(k.getValue(), k);
        }

    }

    public static void translateError(int errCode, PertoBC.PertoBCOutput output) throws PertoBCException {
        if (errCode == 0) {
            if (output != null) {
                output.setStatus(PertoBCStatus.PP_OK);
            }
        } else {
            // statusCodes has no entry for 0, which the branch above handles. The status and key
            // sets are disjoint, so the order of these two checks does not change any result.
            if (statusCodes.containsKey(errCode) && output != null) {
                output.setStatus(mapStatus(errCode));
            } else if (keyCodes.containsKey(errCode) && output != null) {
                output.setKey(mapKey(errCode));
                output.setStatus(PertoBCStatus.PP_OK);
            } else {
                // A non-zero code that matches no table, such as 99, returns without throwing and
                // leaves output untouched.
                PertoBCExceptionCode key = getKey(errCode);
                if (key != null) {
                    errorNum = key;
                    throw new PertoBCException(key);
                }
            }
        }
    }

    public static PertoBCExceptionCode getErrorNum() {
        return errorNum;
    }

    /**
     * Linear scan over the map keys, comparing the unboxed value; returns null when no constant
     * carries that number.
     */
    public static PertoBCExceptionCode getKey(Integer value) {
        Set<PertoBCExceptionCode> keys = errorCodes.keySet();
        for (PertoBCExceptionCode s : keys) {
            if (s.getValue() == value) {
                return s;
            }
        }
        return null;
    }

    private static PertoBCStatus mapStatus(Integer value) {
        return intToBCStatus.get(value);
    }

    private static PertoBCKey mapKey(Integer value) {
        return intToBCKey.get(value);
    }
}
