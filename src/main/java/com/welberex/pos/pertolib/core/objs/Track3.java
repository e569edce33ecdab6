/*
 * Keeps the raw track 3 text given to the constructor; the constructor fills none of the other
 * fields, so they stay null.
 */
package com.welberex.pos.pertolib.core.objs;

public class Track3 {
    public String track3Data;
    public String pan;
    public String expirationDate;
    public String serviceCode;
    public String formatCode;
    public String name;

    public Track3(String track3Data) {
        this.track3Data = track3Data;
    }

    private void fillAttributes() {
    }
}
