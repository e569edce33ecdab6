/*
 * Checks card and transaction rules: serializing a Card to string data and back, and when a card
 * or transaction needs a password or a typed CVV. It also covers deriving the BIN and last digits
 * from the PAN, and credit and debit applications. Finally, it checks how TransactionState formats
 * values, installments and receipt info, and how it decides cancelling and card removal. Each test
 * gets a new TransactionState.
 */
package com.welberex.pos.pertolib.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.welberex.pos.pertolib.model.TransactionState;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Card and transaction rules. */
@RunWith(RobolectricTestRunner.class)
public class CardTest {

    private TransactionState state;

    @Before
    public void setUp() {
        // The US locale fixes the grouping and decimal signs, so 1234.5 formats as "1,234.50".
        Locale.setDefault(Locale.US);
        state = TransactionState.newInstance();
    }

    private static Card card(Card.Type type, String serviceCode) {
        Card card = new Card(type);
        card.serviceCode = serviceCode;
        return card;
    }

    @Test
    public void stringDataRoundTrip() {
        // Builds a swiped card from the track data shared with CheckEventManagerTest, then
        // round-trips it.
        Card swiped = CheckEventManager.cardFromMagstripeEvent(
                CheckEventManagerTest.magneticEvent(CheckEventManagerTest.TRACK1, CheckEventManagerTest.TRACK2));
        Card back = Card.fromStringData(swiped.toStringData());
        assertEquals(Card.Type.MAGNETIC, back.type);
        assertEquals("4012001037141112", back.pan);
        assertEquals("SILVA/JOAO", back.holderName);

        back = Card.fromStringData(new Card(Card.Type.CHIP).toStringData());
        assertEquals(Card.Type.CHIP, back.type);
        assertNull(back.pan);
        // An unknown type id still yields a card, of type UNKNOW. Id 2 yields null, as do text
        // that is not JSON and null.
        assertEquals(Card.Type.UNKNOW, Card.fromStringData("{\"TYPE_ID\":77}").type);
        assertNull(Card.fromStringData("{\"TYPE_ID\":2}"));
        assertNull(Card.fromStringData("not json"));
        assertNull(Card.fromStringData(null));
    }

    @Test
    public void passwordAndCvvByTypeAndServiceCode() {
        state.card = card(Card.Type.MAGNETIC, "101");
        // With service code 101 a magnetic card needs no password, while 206 does.
        assertFalse(state.card.isPasswordNeeded());
        assertTrue(card(Card.Type.MAGNETIC, "206").isPasswordNeeded());
        assertTrue(card(Card.Type.NFC_MAGSTRIPE, "120").isPasswordNeeded());
        assertTrue(card(Card.Type.CHIP, null).isPasswordNeeded());
        assertFalse(card(Card.Type.VIRTUAL, "120").isPasswordNeeded());
        state.card.panTecBan = "0041234567890123457";
        // A fresh card with service code 101 now needs a password because panTecBan was set on the
        // transaction's card, so the rule reads more than the card's own fields. This line must
        // come after the previous one.
        assertTrue(card(Card.Type.MAGNETIC, "101").isPasswordNeeded());

        Card virtual = card(Card.Type.VIRTUAL, null);
        assertTrue(virtual.isCvvTypeNeeded());
        virtual.cardCvvStatus = Card.CvvStatus.TYPED;
        // A virtual card asks for a CVV until one is typed; a chip card does not ask for one.
        assertFalse(virtual.isCvvTypeNeeded());
        assertFalse(card(Card.Type.CHIP, null).isCvvTypeNeeded());
    }

    @Test
    public void panAndApplications() {
        Card card = new Card(Card.Type.CHIP);
        card.setPan("5555666677778884");
        // The BIN is the first six digits and lastDigits the last four of "5555666677778884".
        assertEquals("555566", card.bin);
        assertEquals("8884", card.lastDigits);

        assertFalse(card.isCombo());
        card.cardApplications = new ArrayList<>(Arrays.asList(
                CardApplication.makeForType(CardApplication.CardAppType.CREDITO)));
        // One credit application is not a combo; adding a debit application makes it one.
        assertFalse(card.isCombo());
        CardApplication debit = CardApplication.makeForType(CardApplication.CardAppType.DEBITO);
        card.cardApplications.add(debit);
        assertTrue(card.isCombo());
        assertEquals("Débito", debit.label);
        assertEquals("A0000000000001", debit.aid);
        // UNKNOW falls back to the credit label, and type id 3 maps to UNKNOW.
        assertEquals("Crédito", CardApplication.makeForType(CardApplication.CardAppType.UNKNOW).label);
        assertEquals(CardApplication.CardAppType.UNKNOW, CardApplication.CardAppType.getByTypeId(3));
    }

    @Test
    public void transactionState() {
        // An untyped value and untyped installments show as "-".
        assertEquals("-", state.getValueString());
        assertEquals("-", state.getInstallmentsString());
        state.value = 1234.5;
        state.valueTyped = true;
        state.hasInstallments = true;
        state.installments = 3;
        state.installmentsTyped = true;
        assertEquals("1,234.50", state.getValueString());
        assertEquals("R$ 1,234.50", state.getCurrencyValueString());
        assertEquals("3x", state.getInstallmentsString());

        assertTrue(state.isCancelable());
        state.transactionStarted = true;
        assertFalse(state.isCancelable());

        state.appIdentifier = TransactionState.CREDIT_APP_ID;
        state.modalityName = "À vista";
        Bundle info = state.getTransactionInfo(false);
        assertEquals("1,234.50", info.getString("value"));
        assertEquals("3x", info.getString("installments"));
        assertEquals("Crédito À vista", info.getString("mod_via"));
        // The NSU is eight digits and stays the same on later calls.
        assertTrue(info.getString("nsu").matches("\\d{8}"));
        String nsu = info.getString("nsu");
        state.modalityName = null;
        assertEquals(nsu, state.getTransactionInfo(false).getString("nsu"));
        // With no modality, mod_via is just the application name.
        assertEquals("Crédito", state.getTransactionInfo(false).getString("mod_via"));
    }

    @Test
    public void transactionPasswordAndCardRemoval() {
        // With no card, a password is needed and removal is not.
        assertTrue(state.isPasswordNeeded());
        assertFalse(state.isCardRemoveNeeded());

        state.card = new Card(Card.Type.NFC);
        assertTrue(state.isPasswordNeeded());
        state.valueTyped = true;
        state.value = 50;
        // A contactless value of 50 needs no password while 50.01 does, so the limit of 50 is
        // inclusive.
        assertFalse(state.isPasswordNeeded());
        state.value = 50.01;
        assertTrue(state.isPasswordNeeded());
        state.card = card(Card.Type.MAGNETIC, "101");
        assertFalse(state.isPasswordNeeded());

        state.card = new Card(Card.Type.CHIP);
        // A chip card must be removed until cardChipRemoved is set or the payment completes.
        assertTrue(state.isCardRemoveNeeded());
        state.cardChipRemoved = true;
        assertFalse(state.isCardRemoveNeeded());
        state.cardChipRemoved = false;
        state.paymentComplete = true;
        assertFalse(state.isCardRemoveNeeded());
    }
}
