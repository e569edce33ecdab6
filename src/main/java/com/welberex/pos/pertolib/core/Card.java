/*
 * Holds what a card read produced and decides from its Type, CVV status and service code whether a
 * CVV or password must be asked for. toStringData keeps only the type id and the raw event text as
 * JSON. fromStringData rebuilds a card from that JSON: magnetic cards are parsed again from the
 * event text through CheckEventManager.cardFromMagstripeEvent, and every other type comes back as
 * an empty Card of that type. isPasswordNeeded also reads the shared TransactionState card, so its
 * answer depends on that state as well as on this object.
 */
package com.welberex.pos.pertolib.core;

import android.util.Log;

import com.welberex.pos.pertolib.helpers.DebugUtils;
import com.welberex.pos.pertolib.model.TransactionState;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Card wrapper class
 *
 */
public class Card implements Serializable {

    /**
     * These ids have the same values as CardApplication.CardAppType CREDITO(1) and DEBITO(2).
     */
    public static final int APPLICATION_TYPE_CREDIT_ID = 1;
    public static final int APPLICATION_TYPE_DEBIT_ID = 2;

    /**
     * These are the JSON keys that toStringData writes and fromStringData reads back, so renaming
     * either one breaks strings that were already saved.
     */
    private static final String JSON_TYPE_ID = "TYPE_ID";
    private static final String JSON_EVENT_DATA = "EVENT_DATA";

    /**
     * Card Security Code possible status.
     */
    public enum CvvStatus {
        UNKNOW,
        NO_TYPED,
        TYPED,
        NOT_EXISTS, // Card don't have Security Code
        UNREADABLE // Security Code Unreadable
    }

    /**
     * Type of card / payment data source.
     */
    public enum Type {
        /**
         * typeId is the number that toStringData stores, so each value must stay the same for
         * saved data to load back as the same type.
         */
        UNKNOW(9, "Desconhecido"),
        NFC(3, "Cartão Contacless (NFC - EMV)"),
        NFC_MAGSTRIPE(5, "Cartão Contacless (NFC - MagStripe)"),
        MAGNETIC(2, "Cartão tarja magnética"),
        CHIP(1, "Cartão com chip"),
        VIRTUAL(4, "Virtual");

        private final int typeId;
        private final String label;

        Type(int typeId, String label) {
            this.typeId = typeId;
            this.label = label;
        }

        public int getTypeId() {
            return this.typeId;
        }

        public String getLabel() {
            return this.label;
        }

        /**
         * Scans all six values in order. An id with no match, such as 7, gives UNKNOW and never
         * null.
         */
        public static Type getByTypeId(int intValue) {
            for (Type value : Type.values()) {
                if (value.typeId == intValue) {
                    return value;
                }
            }
            return UNKNOW;
        }
    }

    // Basic fields
    public Type type = null;
    public String eventData;

    public String cardCvv = null;
    public CvvStatus cardCvvStatus = CvvStatus.UNKNOW;

    public int expirationMonth = 0;
    public int expirationYear = 0;

    public String holderName = null;
    public String bin = null;
    public String pan = null;
    public String panTecBan = null;
    public String serviceCode = null;

    public Boolean magstripeCardWithChip = false;

    public String panSequence = null;
    public String track2Data = null;

    public String validUntil = null;
    /**
     * Stays "0000" until setPan or fillMagstripeCard writes the real last four digits.
     */
    public String lastDigits = "0000";

    public String aid;
    public String selectApplicationLabel;
    public String selectedApplicationId;

    public ArrayList<CardApplication> cardApplications;

    public String criptoData;
    public String atc;
    public String tsi;

    /**
     * pan must have at least six characters or substring throws. For example, "1234567890123456"
     * gives bin "123456" and lastDigits "3456".
     */
    public void setPan(String pan) {
        bin = pan.substring(0, 6);
        this.pan = pan;
        lastDigits = pan.substring(pan.length() - 4);
    }

    /**
     * Only a card with two or more applications, such as credit plus debit, counts as combo. A
     * null list or a single entry does not.
     */
    public boolean isCombo() {
        return cardApplications != null && cardApplications.size() > 1;
    }

    /**
     * Only a VIRTUAL card whose CVV status is still UNKNOW returns true; every other type and
     * status returns false. type must be set, because a switch on a null enum throws.
     */
    public boolean isCvvTypeNeeded() {
        boolean ret = false;
        switch (this.type) {
            case CHIP:
                break;
            case VIRTUAL:
                switch (this.cardCvvStatus) {
                    case NOT_EXISTS:
                        break;
                    case NO_TYPED:
                        break;
                    case TYPED:
                        break;
                    case UNKNOW:
                        ret = true;

                        break;
                    case UNREADABLE:
                        break;
                    default:
                        break;
                }
            default:
                break;
        }
        return ret;
    }

    /**
     * CHIP and NFC ask for the password (TransactionState then lets NFC go without one up to
     * 50), and VIRTUAL and other types never do. MAGNETIC and
     * NFC_MAGSTRIPE ask when the TransactionState card has panTecBan, or when this card's service
     * code ends in 0, 5, 6 or 7.
     */
    public boolean isPasswordNeeded() {
        boolean ret = false;

        TransactionState state = TransactionState.getInstance();

        switch (this.type) {
            case NFC:
            case CHIP:
                ret = true;
                break;
            case MAGNETIC:
            case NFC_MAGSTRIPE:
                // This checks the panTecBan of the card held by TransactionState, not the
                // panTecBan of this card.
                if (state.card.panTecBan != null) {
                    ret = true;
                } else {
                    // Only the last digit counts: "201" ends in 1 and asks for no password, while
                    // "206" ends in 6 and asks for one.
                    if (this.serviceCode != null) {
                        if (this.serviceCode.endsWith("0") ||
                                this.serviceCode.endsWith("5") ||
                                this.serviceCode.endsWith("6") ||
                                this.serviceCode.endsWith("7")) {
                            ret = true;
                        }
                    }
                }
                break;
            case VIRTUAL:
                ret = false;
                break;
            default:
                ret = false;
                break;
        }

        return ret;
    }

    public Card(Type type) {
        this.type = type;
    }

    /**
     * If put fails, the error is logged and whatever was already added is returned, down to "{}".
     */
    public String toStringData() {
        JSONObject json = new JSONObject();
        try {
            json.put(JSON_TYPE_ID, this.type.getTypeId());
            json.put(JSON_EVENT_DATA, this.eventData);
        } catch (Exception ex) {
            String selfName = this.getClass().getSimpleName();
            String message = DebugUtils.getExceptionMessage(ex);
            Log.e(selfName, message, ex);
        }
        return json.toString();
    }

    /**
     * Returns null for null input, bad JSON, a MAGNETIC entry without EVENT_DATA, or one whose
     * event fails to parse. For example, {"TYPE_ID":1} gives a new CHIP card with only its type
     * set.
     */
    public static Card fromStringData(String stringData) {
        try {
            if (stringData == null) {
                String selfClassName = Card.class.getSimpleName();
                Log.d(selfClassName, "stringData esta NULL!");
                return null;
            }

            JSONObject json = new JSONObject(stringData);

            int idCardType = json.getInt(JSON_TYPE_ID);
            Type type = Type.getByTypeId(idCardType);

            Card card;

            switch (type) {
                case MAGNETIC:
                    if (json.has(JSON_EVENT_DATA)) {
                        String eventData = json.getString(JSON_EVENT_DATA);
                        card = CheckEventManager.cardFromMagstripeEvent(eventData);
                    } else {
                        return null;
                    }
                    break;
                case VIRTUAL:
                case NFC:
                case NFC_MAGSTRIPE:
                case CHIP:
                case UNKNOW:
                    card = new Card(type);
                    break;
                default:
                    return null;
            }

            return card;
        } catch (Exception ex) {
            String selfName = Card.class.getSimpleName();
            String message = DebugUtils.getExceptionMessage(ex);
            Log.e(selfName, message, ex);
        }
        return null;
    }

}
