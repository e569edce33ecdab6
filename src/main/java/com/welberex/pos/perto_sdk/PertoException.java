/*
 * Converts integer results from the printer and buzzer native layers into an unchecked
 * PertoException. All PertoExceptionCode constants are registered with their names as messages.
 * Zero and unrecognised codes return quietly.
 */
package com.welberex.pos.perto_sdk;

import java.util.HashMap;
import java.util.Set;

public class PertoException extends RuntimeException {

    private static HashMap<PertoExceptionCode, String> errorCodes = new HashMap<PertoExceptionCode, String>();
    /**
     * Static and shared: the most recent code thrown by any caller; it is never reset on success.
     */
    private static PertoExceptionCode errorNum;

    public PertoException(PertoExceptionCode code) {
        super(errorCodes.get(code));
    }

    static {
        for (PertoExceptionCode e : PertoExceptionCode.values()) {
            errorCodes.put(e, e.toString());
        }

    }

    // check if error number exist and throw exception
    public static void translateError(int errCode) throws PertoException {
        if (errCode == 0) {
            return;
        } else {
            // For example, 14 maps to PERTO_OS_ERROR and throws, while 1 matches no constant and
            // returns without an exception.
            PertoExceptionCode key = getKey(errCode);
            if (key != null) {
                errorNum = key;
                throw new PertoException(key);
            }
        }
    }

    public static PertoExceptionCode getKey(Integer value) {
        Set<PertoExceptionCode> keys = errorCodes.keySet();
        for (PertoExceptionCode s : keys) {
            if (s.getValue() == value) {
                return s;
            }
        }
        return null;
    }

    /* get error code */
    public PertoExceptionCode getErrorNum() {
        return errorNum;
    }
}
