package kd.bos.filter;

/** Stand-in for the platform's filter column of a list: the field it filters. */
public class FilterColumn {

    private String fieldName;

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }
}
