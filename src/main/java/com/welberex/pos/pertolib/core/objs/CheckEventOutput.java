/*
 * Holds one event's result as public fields: type, key code, three parsed card tracks and two
 * status strings.
 */
package com.welberex.pos.pertolib.core.objs;

public class CheckEventOutput {
    public String eventType;

    public String keyCode;

    public Track1 track1;

    public Track2 track2;

    public Track3 track3;

    public String isPresent;

    public String isDetected;


}
