package kd.tsc.tsrbs.common.utils;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/** Stand-in for tsrbs's link-parameter encryption: the value encoded as URL-safe Base64. */
public class EncryptionDecryptUtil {

    public static String getEncryptStr(String value) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(String.valueOf(value).getBytes(StandardCharsets.UTF_8));
    }

    public static String getEncryptStr(Long value) {
        return getEncryptStr(String.valueOf(value));
    }
}
