/*
 * Splits raw track 1 text into card fields as soon as it is constructed. Data starting "0019" or
 * "6047" is cut at fixed positions, with the PAN as the first 16 characters. Anything else is read
 * as '^'-separated fields.
 */
package com.welberex.pos.pertolib.core.objs;

public class Track1 {
    public String track1data;

    /**
     * primary account number
     */
    public String pan;
    public String formatCode;
    public String cardHolderName;
    public String expirationDate;
    public String serviceCode;
    public String cvv;

    public Track1(String track1data) {
        this.track1data = track1data;
        fillAttributes();
    }

    private void fillAttributes() {
        if (track1data.startsWith("0019")) {
            pan = track1data.substring(0, 16);
            String rest = track1data.substring(16);
            // Drops characters 2–3 of the remainder, so a remainder "ABCDEF" gives "ABEF".
            expirationDate = rest.substring(0,2) + rest.substring(4);
        } else if (track1data.startsWith("6047")) {
            pan = track1data.substring(0, 16);
            String rest = track1data.substring(16, 24);
            // Takes data characters 18–19 and 22–23; everything from index 24 becomes cvv.
            expirationDate = rest.substring(2, 4) + rest.substring(6);
            cvv = track1data.substring(24);
        } else {
            // fields separated by '^': format code + PAN, name, expiration + service code
            String[] tokens = track1data.split("\\^");
            String panToken = tokens[0];
            // An empty first field, as when the data is empty or starts with '^', makes this
            // substring throw.
            formatCode = panToken.substring(0, 1);
            pan = panToken.substring(1);

            if (tokens.length > 1) {
                cardHolderName = tokens[1];
                if (tokens.length > 2) {
                    String last = tokens[2];
                    // The third field needs at least seven characters, or these substrings throw.
                    expirationDate = last.substring(0,4);
                    serviceCode = last.substring(4,7);
                }
            }
        }
    }
}
