package it.zenviro.comp.pay;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import org.junit.jupiter.api.Test;

/** The MAC that guards the return from the payment site. */
class PayTest {

	@Test
	void theMacHoldsForItsTextAndItsComponentOnly() throws Exception {
		Pay pay = new Pay("P1");
		// The MAC text starts with "1" for a payment and "" for a cancel, then the order, then the
		// rest.
		String paid = pay.mac("1" + "order-7" + "-123:456");
		assertEquals(paid, pay.mac("1order-7-123:456"));
		// The MAC is always 64 characters long.
		assertEquals(64, paid.length());
		assertNotEquals(paid, pay.mac("" + "order-7" + "-123:456"), "a cancel's MAC is not a payment's");
		assertNotEquals(paid, pay.mac("1order-8-123:456"));
		// Even with the same id, P1, a new component has its own key.
		assertNotEquals(paid, new Pay("P1").mac("1order-7-123:456"), "another component's key makes another MAC");
	}
}
