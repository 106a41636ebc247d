package kd.bos.i18n.mservice;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.i18n.api.model.TelephoneParseResult;

/**
 * Stand-in for the platform's i18n telephone service: a number is "+code national" or a national number
 * (calling code 86); the national number of China (CN) must be a mobile number of 11 digits, of other
 * countries 4 to 15 digits.
 */
public class I18nServiceHelper {

    private static final Pattern PHONE = Pattern.compile("(?:\\+(\\d{1,3})[ -]?)?(\\d[\\d -]*\\d)");

    private static final Map<String, List<String>> CALLING_CODES = new HashMap<>();

    static {
        CALLING_CODES.put("86", Collections.singletonList("CN"));
        CALLING_CODES.put("852", Collections.singletonList("HK"));
        CALLING_CODES.put("1", Arrays.asList("US", "CA"));
    }

    private I18nServiceHelper() {
    }

    public static TelephoneParseResult parseTelephone(String phone) {
        Matcher matcher = PHONE.matcher(phone.trim());
        if (!matcher.matches()) {
            return new TelephoneParseResult(false, null, Collections.emptyList());
        }
        String code = matcher.group(1) == null ? "86" : matcher.group(1);
        List<String> countries = CALLING_CODES.getOrDefault(code, Collections.singletonList(code));
        return new TelephoneParseResult(true, matcher.group(2).replaceAll("[ -]", ""), countries);
    }

    public static Map<String, String> verifyTelephoneNumberFormat(String telephone, String[] countries) {
        boolean valid = false;
        for (String country : countries) {
            valid |= "CN".equals(country) ? telephone.matches("1[3-9]\\d{9}") : telephone.matches("\\d{4,15}");
        }
        Map<String, String> result = new HashMap<>(1);
        result.put("code", String.valueOf(valid));
        return result;
    }
}
