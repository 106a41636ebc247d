package kd.bos.identity.service;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.format.ResolverStyle;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the platform's identity-card service (bos IIdentityService): a mainland identity card
 * number (country "CN01") is 18 characters, 17 digits holding a real birth date, and the check character
 * of GB 11643 (weights 2^(17-i) mod 11).
 */
public class IdentityService {

    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};

    private static final String CHECK_CODES = "10X98765432";

    public Map<String, Object> validIdentityCardNo(Long certTypeId, String countryNumber, String cardNo) {
        Map<String, Object> result = new HashMap<>(1);
        result.put("isSuccess", cardNo != null && cardNo.matches("\\d{17}[\\dXx]") && isBirthDate(cardNo.substring(6, 14))
                && Character.toUpperCase(cardNo.charAt(17)) == checkCode(cardNo));
        return result;
    }

    private static boolean isBirthDate(String text) {
        try {
            return !LocalDate.parse(text, DateTimeFormatter.ofPattern("uuuuMMdd").withResolverStyle(ResolverStyle.STRICT))
                    .isAfter(LocalDate.now());
        } catch (DateTimeParseException e) {
            return false;
        }
    }

    private static char checkCode(String cardNo) {
        int sum = 0;
        for (int i = 0; i < WEIGHTS.length; i++) {
            sum += (cardNo.charAt(i) - '0') * WEIGHTS[i];
        }
        return CHECK_CODES.charAt(sum % 11);
    }
}
