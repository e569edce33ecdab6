/*
 * Lists the error codes that PertoException recognises, each with its integer. Values below 2 and
 * those in the gaps, such as 20 to 27, match no constant and do not throw. PertoPrinter reuses
 * PERTO_OS_ERROR's value (14) to report local file failures.
 */
package com.welberex.pos.perto_sdk;

public enum PertoExceptionCode {
    PERTO_INVALID_UUID(2),
    PERTO_INVALID_PARAMETER(3),
    PERTO_NULL_PARAMETER(4),
    PERTO_INVALID_HANDLE(5),
    PERTO_ACCESS_DENIED(6),
    PERTO_NO_DEVICE(7),
    PERTO_NOT_SUPPORTED(8),
    PERTO_LOW_MEMORY(9),

    PERTO_NO_DATA(10),
    PERTO_SMALL_BUFFER(11),
    PERTO_NO_PAPER(12),
    PERTO_HW_ERROR(13),
    PERTO_OS_ERROR(14),
    PERTO_ACCESS_ERROR(15),
    PERTO_INVALID_FORMAT(16),
    PERTO_TIMEOUT(17),
    PERTO_CANCEL(18),
    PERTO_ABORTED(19),

    PERTO_VOLTAGE(28),
    PERTO_TEMPERATURE(29),
    PERTO_PROTOCOL_ERROR(58),
    PERTO_IS_RUNNING(59),
    PERTO_IS_NOT_RUNNING(60),
    PERTO_USER_EXIST(65),
    PERTO_USER_NOT_EXIST(66);


    /**
     * getKey compares against this value, so each number must stay unique.
     */
    public final int code;

    PertoExceptionCode(int code) {
        this.code = code;
    }

    public int getValue() {
        return code;
    }
}
