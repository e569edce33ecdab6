/*
 * Holds one payment as it is entered, in a process-wide single instance: application and modality,
 * typed amount, installments, password status, the card read and a flag for each stage.
 * getInstance() returns null until newInstance or getInstance(true) creates one, and clearInstance
 * drops it. The derived methods read these fields to format display text, build a Bundle of result
 * values, and decide whether the flow can still be cancelled, needs a password or waits for a chip
 * card to be removed.
 */
package com.welberex.pos.pertolib.model;

import android.os.Bundle;

import com.welberex.pos.pertolib.core.Card;
import com.welberex.pos.pertolib.helpers.Utils;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.Date;

public class TransactionState {

    /**
     * Singleton object
     */
    private static TransactionState singleton = null;
    public static TransactionState getInstance() { return singleton; }
    /**
     * With autoCreate, an existing instance is kept and a new one is made only when none exists;
     * without it, this behaves like getInstance().
     */
    public static TransactionState getInstance(boolean autoCreate) {
        if (singleton == null && autoCreate)
            singleton = new TransactionState();
        return singleton;
    }
    public static void clearInstance() { singleton = null; }
    public static TransactionState newInstance() {
        singleton = new TransactionState();
        return singleton;
    }
    private TransactionState() { }

    /**
     * Constantes Identificadoras
     */
    public static final String BANRICOMPRAS_APP_ID = "Banricompras";
    public static final String CREDIT_APP_ID = "Crédito";
    public static final String DEBIT_APP_ID = "Débito";

    /**
     * Controles de fluxo
     */
    public boolean flowTypingFirst = false;


    /**
     * APLICATIVO E MODALIDADE
     */
    public String appIdentifier;
    public String modalityIdentifier;
    public String modalityName;


    /**
     * VALOR
     */
    public double value = 0d;
    public boolean valueTyped = false;
    /**
     * Strips the "R$ " prefix from getCurrencyValueString, leaving only the number; before a value
     * is typed it passes "-" through.
     */
    public String getValueString() { return getCurrencyValueString().replaceAll("[R$ ]", ""); }
    public String getCurrencyValueString() {
        // An untyped value shows "-" even though value holds 0, so an amount of zero is told apart
        // from an empty field.
        if (!valueTyped) return "-";
        BigDecimal bd = new BigDecimal(value).setScale(2, BigDecimal.ROUND_HALF_UP);
        NumberFormat nf = NumberFormat.getCurrencyInstance();
        String moneyString = nf.format(bd);
        // Whatever symbol the locale adds is removed, and a fixed "R$ " prefix is put in front.
        return "R$ " + moneyString.replaceAll("[R$ ]", "");
    }


    /**
     * PARCELAMENTO
     */
    public boolean hasInstallments = false;
    public int installments = 0;
    public boolean installmentsTyped = false;
    public String getInstallmentsString() {
        // Gives e.g. "3x" only when installments apply and have been typed; otherwise "-".
        if (hasInstallments && installmentsTyped) {
            return String.valueOf(installments) + "x";
        } else {
            return "-";
        }
    }


    /**
     * SENHA
     */
    public String passwordHash = null;
    public boolean passwordTyped = false;


    /**
     * TRANSACAO GERAL
     */
    public Card card;
    public boolean transactionStarted = false;
    public boolean transactionCompleted = false;
    public boolean transactionCanceled = false;
    public boolean cardChipRemoved = false;
    public boolean printReceiptComplete = false;
    public boolean paymentComplete = false;


    /**
     * DADOS DE RETORNO DA TRANSACAO
     */
    private Bundle transactionInfo = null;
    public Bundle getTransactionInfo(boolean fakeValues) {

        // The Bundle is built on the first call only. Date, time, the random digit and hex fields,
        // value and installments are fixed then, and later calls return the same values even if
        // the amount changes.
        if (transactionInfo == null) {
            transactionInfo = new Bundle();

            Date d = new Date();
            transactionInfo.putString("date", Utils.dateToStringBR(d));
            transactionInfo.putString("time", Utils.timeToString(d));
            transactionInfo.putString("card_end", Utils.randomNumericString(4));
            transactionInfo.putString("rhexa1", Utils.randomHexaString(16));
            transactionInfo.putString("rnum1", Utils.randomNumericString(11));
            transactionInfo.putString("value", getValueString());
            transactionInfo.putString("installments", hasInstallments ? getInstallmentsString() : "");
            // nsu holds 8 random digits and aut holds 6.
            transactionInfo.putString("nsu", Utils.stringPadLeft(Utils.randomNumericString(8), "0", 8));
            transactionInfo.putString("aut", Utils.stringPadLeft(Utils.randomNumericString(6), "0", 6));
        }

        // Rewritten on every call, so an application or modality chosen after the first call still
        // shows up.
        transactionInfo.putString("mod_via", getAppAndModalityViaString());

        return transactionInfo;
    }
    public String getAppAndModalityViaString() {
        StringBuilder sb = new StringBuilder();
        // The name is appended after a space only when it is non-null, e.g. appIdentifier "Débito"
        // with no modality gives "Débito". A null appIdentifier appends the text "null".
        sb.append(appIdentifier);
        sb.append(modalityName != null ? " " + modalityName : "");
        return sb.toString();
    }


    public boolean isCancelable() {
        // Cancelling is allowed only before the transaction starts and while no end flag is set;
        // any one of them being true blocks it.
        if (transactionStarted)     return false;
        if (transactionCompleted)   return false;
        if (paymentComplete)        return false;
        if (transactionCanceled)    return false;
        return true;
    }

    public boolean isPasswordNeeded() {

        // The checks run in order: no card means a password is needed; a card saying none is
        // needed means no password; an NFC card needs one while the value is untyped or above 50,
        // so 50.00 gives false and 50.01 gives true; every other case needs one.
        if (card == null) {
            // se não tem gravação de cartão, deve solicitar senha
            return true;
        }

        if (!card.isPasswordNeeded()) {
            // se tem gravação de cartão mas ela indica que não precisa de senha, entao não precisa de senha
            return false;
        }

        if (card.type.equals(Card.Type.NFC)) {
            // os cartões NFC precisam usar senha somente para valores acima de R$50,00
            if (!valueTyped)    return true;    // se o valor ainda nao foi preenchido, deve solicitar senha
            if (value <= 50)    return false;   // se o valor é 50 reais ou menos, não precisa de senha
        }

        // fora das regras anteriores, a senha é necessária
        return true;
    }

    public boolean isCardRemoveNeeded() {
        // Only a chip card is waited on, and only until cardChipRemoved is set or the payment
        // completes; other card types never need removal.
        if (paymentComplete) return false;
        if (card == null) return false;
        if (card.type.equals(Card.Type.CHIP)) {
            return !cardChipRemoved;
        }
        return false;
    }


}
