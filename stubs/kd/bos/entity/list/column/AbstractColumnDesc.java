package kd.bos.entity.list.column;

/** Stand-in for the platform's list column description: the field a list column shows. */
public class AbstractColumnDesc {

    private final String fieldKey;

    public AbstractColumnDesc(String fieldKey) {
        this.fieldKey = fieldKey;
    }

    public String getFieldKey() {
        return fieldKey;
    }
}
