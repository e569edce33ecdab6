/*
 * Static helpers for emptiness checks, Brazilian date formats, padding, money text, thread checks
 * and random strings drawn from fixed alphabets. The date parsers return null on any failure, and
 * the formatters return an empty string for null or failing input, so callers test results instead
 * of catching exceptions. randomString is the single generator behind the alphabet-specific
 * variants, and all of them share one Random.
 */
package com.welberex.pos.pertolib.helpers;

import android.os.Looper;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Random;

public class Utils {
    public static final String STRING_NOT_APPLICABLE = "";
    private static Random random = new Random();
    public static final String RANDOM_STRING_CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
    public static final String RANDOM_NUMERICSTRING_CHARS = "0123456789";
    public static final String RANDOM_HEXASTRING_CHARS = "ABCDEF0123456789";
    public static final String RANDOM_ALPHA_CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";


    public static boolean stringIsEmpty(String s) {
        if (s == null) return true;
        return s.isEmpty();
    }

    public static boolean listIsEmpty(List l) {
        if (l == null) return true;
        return l.isEmpty();
    }

    public static String exceptionMessage(Throwable t) {
        // Unlike DebugUtils.getExceptionMessage, this version does not guard against null: a null
        // throwable throws NullPointerException.
        if (stringIsEmpty(t.getMessage())) return t.getClass().getSimpleName();
        return t.getMessage();
    }

    /**
     * converte uma string (já no formato de data do brasil) para data
     */
    public static Date stringToDateBR(String date) {

        Date dateFormated = null;

        try {
            // Strict parsing rejects out-of-range fields, so day 31 in month 02 returns null
            // instead of rolling into the next month. A null string also lands in the catch and
            // returns null. parse(String) reads from the start of the text, so trailing characters
            // after a valid date are accepted.
            SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
            format.setLenient(false);
            dateFormated = format.parse(date);
        } catch (Exception e) {
            return null;
        }

        return dateFormated;

    }


    /**
     * converte uma string no formato yyyyMMdd para data.
     */
    public static Date stringToYYYYMMDDDateBR(String date) {

        Date dateFormated = null;

        try {
            // Same strict rule, but for eight digits with the year first and no separators.
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
            format.setLenient(false);
            dateFormated = format.parse(date);
        } catch (Exception e) {
            return null;
        }

        return dateFormated;

    }

    /**
     * converte uma string (já no formato de data e hora do brasil/dd/MM/yyyy HH:mm:ss) para data
     */
    public static Date stringToDateTimeBR(String dateTime) {

        Date dateFormated = null;

        try {
            // Needs both the date and the time part, with a 24-hour clock; a date alone fails and
            // returns null.
            SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
            format.setLenient(false);
            dateFormated = format.parse(dateTime);
        } catch (Exception e) {
            return null;
        }

        return dateFormated;

    }

    /**
     * converte uma Date em uma String no formato de data do brasil
     */
    public static String dateToStringBR(Date date) {

        if(date == null){
            return "";
        }

        // A new formatter is made on every call, so no mutable SimpleDateFormat is shared between
        // threads.
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");

        try {
            return format.format(date);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * converte uma Date em uma String no formato de data e hora do brasil.
     */
    public static String dateTimeToStringBR(Date date) {

        if(date == null){
            return "";
        }

        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");

        try {
            return format.format(date);
        } catch (Exception e) {
            return "";
        }
    }

    public static String timeToString(Date date) {

        if(date == null){
            return "";
        }

        SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");

        try {
            return format.format(date);
        } catch (Exception e) {
            return "";
        }
    }

    public static String stringRepeat(String c, Integer count) {
        StringBuilder sb = new StringBuilder();
        // A count of zero or less gives "". A null count throws when it is unboxed. The whole of c
        // is repeated, so a two-character c doubles the length.
        while(count > 0) {
            sb.append(c);
            count--;
        }
        return sb.toString();
    }

    public static String stringPadLeft(String s, String c, Integer len) {
        if (s.length() < len) {
            // Adds only enough copies to reach len, e.g. s "42", c "0", len 5 gives "00042". A
            // string already at or past len is returned unchanged, never cut.
            return stringRepeat(c, len - s.length()) + s;
        }
        return s;
    }

    public static String stringPadRight(String s, String c, Integer len) {
        if (s.length() < len) {
            return s + stringRepeat(c, len - s.length());
        }
        return s;
    }

    public static String doubleToMoneyString(double value) {
        // calcula o valor
        BigDecimal bd = new BigDecimal(value).setScale(2, BigDecimal.ROUND_HALF_UP);
        NumberFormat nf = NumberFormat.getCurrencyInstance();
        String formattedBalance = nf.format(bd);
        // The currency format follows the default locale. Stripping R, $ and spaces (non-breaking
        // ones too) leaves only the number, e.g. 1234.5 becomes "1.234,50" under pt-BR.
        return formattedBalance.replaceAll("[R$ \u00A0]", "");
    }


    public static boolean isMainThread()
    {
        // A thread without a Looper gets null here, which never equals the main Looper, so it
        // returns false.
        return Looper.myLooper() == Looper.getMainLooper();
    }


    public static String randomString(int len) {
        return randomString(len, null);
    }

    public static String randomString(int len, String chars) {
        StringBuilder sb = new StringBuilder();
        // A null alphabet means letters and digits. A len of zero or less gives "". An empty
        // alphabet with a positive len makes nextInt(0) throw IllegalArgumentException.
        if (chars == null) chars = RANDOM_STRING_CHARS;
        for (int i = 0; i < len; i++)
            sb.append(chars.charAt(Utils.random.nextInt(chars.length())));
        return sb.toString();
    }

    public static String randomAlphaString(int len) {
        return randomString(len, RANDOM_ALPHA_CHARS);
    }

    public static String randomHexaString(int len) {
        return randomString(len, RANDOM_HEXASTRING_CHARS);
    }

    public static String randomNumericString(int len) {
        return randomString(len, RANDOM_NUMERICSTRING_CHARS);
    }



}
