/*
 * Parses a 44-character ITF payment barcode into an amount and a due date, and formats both for
 * display. Codes starting with "8" hold the amount at characters 4–14 and a yyyyMMdd date at
 * 19–26. Other codes hold a four-digit day count at 5–8 and the amount at 9–18. Amounts are read
 * as whole cents and divided by 100.
 */
package com.welberex.pos.pertolib.core.objs;

import com.welberex.pos.pertolib.helpers.Utils;

import java.util.Calendar;
import java.util.Date;

public class PaymentBarcodeResult {
    private String barcode;
    private String barcodeType;
    private Date dueDate;
    private double value;

    public static PaymentBarcodeResult parseBarcode(String barcode, String barcodeType) {
        // Only 44-character codes typed ITF or I25 are parsed, and anything else returns null.
        // Non-digit characters in the sliced fields make the parse calls throw.
        if (barcode.length() == 44 && (barcodeType.equals("ITF") || barcodeType.equals("I25"))) {
            PaymentBarcodeResult pbr = new PaymentBarcodeResult();
            pbr.barcode = barcode;
            pbr.barcodeType = barcodeType;
            if (barcode.startsWith("8")) {
                // Eleven digits of cents, so "00000012345" gives 123.45.
                pbr.value = Double.parseDouble(barcode.substring(4, 15)) / 100.0;
                String dueDateSubstring = barcode.substring(19, 27);
                int year = Integer.parseInt(dueDateSubstring.substring(0, 4));
                int month = Integer.parseInt(dueDateSubstring.substring(4, 6));
                int day = Integer.parseInt(dueDateSubstring.substring(6, 8));
                // A year, month or day outside these ranges leaves dueDate null.
                if (year >= 2000 && year <= 2099 && month >= 1 && month <= 12 && day >= 1 && day <= 31) {
                    pbr.dueDate = Utils.stringToYYYYMMDDDateBR(dueDateSubstring);
                }
            } else {
                // Ten digits of cents, so "0000015050" gives 150.5.
                pbr.value = Double.parseDouble(barcode.substring(9, 19)) / 100.0;
                // due date factor counts days from 1997-10-07
                int factor = Integer.parseInt(barcode.substring(5, 9));
                Calendar dueDateCalendar = Calendar.getInstance();
                // A factor of 1000 lands 1000 days after the base date.
                dueDateCalendar.set(1997, Calendar.OCTOBER, 7, 0, 0, 0);
                dueDateCalendar.add(Calendar.DAY_OF_YEAR, factor);
                pbr.dueDate = dueDateCalendar.getTime();
            }
            return pbr;
        }
        return null;
    }

    public String getBarcode() {
        return barcode;
    }

    public String getBarcodeType() {
        return barcodeType;
    }

    public double getValue() {
        return value;
    }

    public String getValueString() {
        return Utils.doubleToMoneyString(value);
    }

    public Date getDueDate() {
        return dueDate;
    }

    /**
     * Returns the caller's text when dueDate is null, as happens after a rejected date in the "8"
     * branch.
     */
    public String getDueDateString(String dueDateNotDefined) {
        return dueDate != null ? Utils.dateToStringBR(dueDate) : dueDateNotDefined;
    }

    @Override
    public String toString() {
        return "BARCODE:" +barcode + "    TYPE:" + barcodeType+"\nVALUE:"+Utils.doubleToMoneyString(value)+"    DATE:" + Utils.dateToStringBR(dueDate);
    }

}
