package kd.bos.entity.datamodel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Stand-in for the platform's table value setter: field names and rows of values for new entry rows. */
public class TableValueSetter {

    private final List<String> fields = new ArrayList<>();
    private final List<Object[]> rows = new ArrayList<>();

    public void addField(String... names) {
        fields.addAll(Arrays.asList(names));
    }

    public void addRow(Object... values) {
        rows.add(values);
    }

    public List<String> getFields() {
        return fields;
    }

    public List<Object[]> getRows() {
        return rows;
    }
}
