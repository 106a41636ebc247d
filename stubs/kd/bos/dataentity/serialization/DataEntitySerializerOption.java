package kd.bos.dataentity.serialization;

/** Stand-in for the platform's entity serialization options. */
public class DataEntitySerializerOption {

    private boolean includeComplexProperty;

    public boolean isIncludeComplexProperty() {
        return includeComplexProperty;
    }

    public void setIncludeComplexProperty(boolean includeComplexProperty) {
        this.includeComplexProperty = includeComplexProperty;
    }
}
