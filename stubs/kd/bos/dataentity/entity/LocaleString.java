package kd.bos.dataentity.entity;

import java.util.HashMap;

/** Stand-in for the platform's multi-language text; the current language is zh_CN. */
public class LocaleString extends HashMap<String, String> implements ILocaleString {

    private static final long serialVersionUID = 1L;

    /**
     * Fixed here, unlike the platform, which uses the context's current language.
     */
    public static final String CURRENT = "zh_CN";

    public LocaleString() {
    }

    public LocaleString(String value) {
        setLocaleValue(value);
    }

    public static LocaleString fromMap(java.util.Map<String, String> map) {
        LocaleString localeString = new LocaleString();
        localeString.putAll(map);
        return localeString;
    }

    @Override
    public String getLocaleValue() {
        String value = get(CURRENT);
        if (value == null && !isEmpty()) {
            value = containsKey("GLang") ? get("GLang") : values().iterator().next();
        }
        return value;
    }

    @Override
    public void setLocaleValue(String value) {
        put(CURRENT, value);
    }

    public String getDefaultItem() {
        return getLocaleValue();
    }

    @Override
    public String toString() {
        String value = getLocaleValue();
        return value == null ? "" : value;
    }
}
