/*
 * Covers three ValidateUtils checks: phone numbers returning a pass or fail pair with a message,
 * the licence count check, and card numbers validated against a card type code.
 */
package kd.tsc.tspr.business.domain.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.apache.commons.lang3.tuple.Pair;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.store.Store;

class ValidateUtilsTest {

    @BeforeEach
    void setUp() {
        Store.reset();
    }

    @Test
    void phone() {
        // An empty phone gives null rather than a pair, so a caller reading getLeft must check for
        // null first.
        assertNull(ValidateUtils.validatePhone(""));
        assertEquals(Pair.of(Boolean.TRUE, ""), ValidateUtils.validatePhone("13800138000"));
        // A country prefix, spaces and hyphens are accepted; too few digits, or letters, are
        // refused with the format message.
        assertTrue(ValidateUtils.validatePhone("+86 138-0013-8000").getLeft());
        assertEquals(Pair.of(Boolean.FALSE, "手机号格式错误。"), ValidateUtils.validatePhone("12345"));
        assertFalse(ValidateUtils.validatePhone("phone").getLeft());
    }

    @Test
    void licenceCountIsAlwaysRefused() {
        // The test expects a refusal with the over-limit message for a count of 1.
        assertEquals(Pair.of(Boolean.FALSE, "许可数量已超，请联系管理员添加。"), ValidateUtils.validateVerifyCert("tsrsc", "tspr_appfile", 1));
    }

    @Test
    void cardNumber() {
        // For type 1010_S two numbers that differ only in the last character give opposite
        // results, X passing and 1 failing, and an empty number fails.
        assertTrue(ValidateUtils.validateCardNo("1010_S", "11010519491231002X"));
        assertFalse(ValidateUtils.validateCardNo("1010_S", "110105194912310021"));
        assertFalse(ValidateUtils.validateCardNo("1010_S", ""));
        // For type 1020_S a letter followed by digits passes, while a hyphen makes the number
        // fail.
        assertTrue(ValidateUtils.validateCardNo("1020_S", "E12345678"));
        assertFalse(ValidateUtils.validateCardNo("1020_S", "E123-456"));
    }
}
