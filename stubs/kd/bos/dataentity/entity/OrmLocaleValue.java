package kd.bos.dataentity.entity;

/** Stand-in for the platform's stored multi-language field value. */
public class OrmLocaleValue extends LocaleString {

    private static final long serialVersionUID = 1L;

    public OrmLocaleValue() {
    }

    public OrmLocaleValue(String value) {
        super(value);
    }

    /** The current-language text of a multi-language value, or the value's text. */
    public static String getLocaleValue(Object value) {
        if (value == null) {
            return null;
        }
        if (value instanceof ILocaleString) {
            return ((ILocaleString) value).getLocaleValue();
        }
        return value.toString();
    }
}
