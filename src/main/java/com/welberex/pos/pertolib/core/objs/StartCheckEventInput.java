/*
 * Carries four enable flags as strings; toString joins them in key, magstripe, chip, NFC order
 * with no separators.
 */
package com.welberex.pos.pertolib.core.objs;

public class StartCheckEventInput {
    public String enableKey;
    public String enableMagstripe;
    public String enableChip;
    public String enableNFC;

    @Override
    public String toString() {
        return enableKey +
                enableMagstripe +
                enableChip +
                enableNFC;
    }
}
