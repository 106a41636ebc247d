package kd.bos.entity.report;

/** Stand-in for the platform's cell style: the fore colour of one field in one grid row. */
public class CellStyle {

    private String fieldKey;
    private int row;
    private String foreColor;

    public String getFieldKey() {
        return fieldKey;
    }

    public void setFieldKey(String fieldKey) {
        this.fieldKey = fieldKey;
    }

    public int getRow() {
        return row;
    }

    public void setRow(int row) {
        this.row = row;
    }

    public String getForeColor() {
        return foreColor;
    }

    public void setForeColor(String foreColor) {
        this.foreColor = foreColor;
    }
}
