package kd.bos.metadata.form.control;

import kd.bos.metadata.form.Style;

/** Stand-in for the platform's vector icon metadata: key, font class and size, clickability and style. */
public class VectorAp {

    private String key;
    private String fontClass;
    private int fontSize;
    private boolean clickable;
    private Style style;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getfontClass() {
        return fontClass;
    }

    public void setfontClass(String fontClass) {
        this.fontClass = fontClass;
    }

    public int getFontSize() {
        return fontSize;
    }

    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
    }

    public boolean isClickable() {
        return clickable;
    }

    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }

    public Style getStyle() {
        return style;
    }

    public void setStyle(Style style) {
        this.style = style;
    }
}
