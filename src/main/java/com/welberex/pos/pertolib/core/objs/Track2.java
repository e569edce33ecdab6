/*
 * Splits raw track 2 text into card fields on construction. Data starting "0019", "6047" or
 * "53041" is cut at fixed positions, and other data is read as '='-separated fields.
 */
package com.welberex.pos.pertolib.core.objs;

public class Track2 {
    public String track2data;
    /** primary account number */
    public String pan;
    public String expirationDate;
    public String serviceCode;
    public String cvv;
    public String panTecBan;

    public Track2(String track2data) {
        this.track2data = track2data;
        fillAttributes();
    }

    private void fillAttributes() {
        if (track2data.startsWith("0019")) {
            pan = track2data.substring(0, 16);
            String rest = track2data.substring(16);
            // Same cut as in track 1: a remainder "ABCDEF" gives "ABEF".
            expirationDate = rest.substring(0,2) + rest.substring(4);
        } else if (track2data.startsWith("6047")) {
            pan = track2data.substring(0, 16);
            String rest = track2data.substring(16, 24);
            expirationDate = rest.substring(2, 4) + rest.substring(6);
            cvv = track2data.substring(24);

        } else if (track2data.startsWith("53041")){
            pan = track2data.substring(0, 19);
            // Builds a 19-character value from "0", PAN characters 2–18 and the data's last
            // character. Expiration and service code stay null on this path.
            panTecBan = "0"+pan.substring(2) + track2data.substring(track2data.length()-1);
        } else {
            // fields separated by '=': PAN, expiration + service code
            String[] tokens = track2data.split("=");
            pan = tokens[0];

            if (tokens.length > 1) {
                String last = tokens[1];
                expirationDate = last.substring(0,4);
                // Data with no '=' sets only pan. Otherwise the second field needs at least seven
                // characters: four for the expiration and three for the service code.
                serviceCode = last.substring(4,7);
            }
        }
    }

}
