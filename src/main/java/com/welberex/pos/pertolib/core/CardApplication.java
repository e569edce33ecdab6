/*
 * Describes one card application (credit, debit or unknown) by type, label and AID. makeForType
 * builds one with a fixed label and AID for each type.
 */
package com.welberex.pos.pertolib.core;

public class CardApplication {

    public enum CardAppType {
        CREDITO(1),
        DEBITO(2),
        UNKNOW(666);

        private final int typeId;

        CardAppType(int idCardAppType) {
            this.typeId = idCardAppType;
        }

        public int getAppTypeId() {
            return this.typeId;
        }

        /**
         * An id with no match, such as 3, gives UNKNOW.
         */
        public static CardAppType getByTypeId(int typeId) {
            for (CardAppType type : CardAppType.values()) {
                if (type.typeId == typeId) {
                    return type;
                }
            }
            return UNKNOW;
        }
    }

    public CardAppType cardAppType;

    public String label;
    public String aid;

    public static CardApplication makeForType(CardAppType cardAppType) {
        CardApplication ret = new CardApplication();

        ret.cardAppType = cardAppType;

        // Every type other than DEBITO, UNKNOW included, gets the credit label and AID.
        if (cardAppType.equals(CardAppType.DEBITO)) {
            ret.label = "Débito";
            ret.aid = "A0000000000001";
        } else {
            ret.label = "Crédito";
            ret.aid = "A0000000000002";
        }

        return ret;
    }

}
