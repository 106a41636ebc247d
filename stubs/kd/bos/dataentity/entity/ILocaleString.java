package kd.bos.dataentity.entity;

import java.io.Serializable;
import java.util.Map;

/** Stand-in for the platform's multi-language text: language code -> text. */
public interface ILocaleString extends Map<String, String>, Serializable {

    String getLocaleValue();

    void setLocaleValue(String value);

    default String getLocaleValue_zh_CN() {
        return get("zh_CN");
    }

    default void setLocaleValue_zh_CN(String value) {
        put("zh_CN", value);
    }

    default void setLocaleValue_en(String value) {
        put("en", value);
    }

    default void setLocaleValue_zh_TW(String value) {
        put("zh_TW", value);
    }
}
