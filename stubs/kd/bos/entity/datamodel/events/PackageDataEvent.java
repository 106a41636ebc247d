package kd.bos.entity.datamodel.events;

import java.util.EventObject;

/** Stand-in for the platform's package-data event: the value a list column shows, which a plug-in may reformat. */
public class PackageDataEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    private Object formatValue;

    public PackageDataEvent(Object source, Object formatValue) {
        super(source);
        this.formatValue = formatValue;
    }

    public Object getFormatValue() {
        return formatValue;
    }

    public void setFormatValue(Object formatValue) {
        this.formatValue = formatValue;
    }
}
