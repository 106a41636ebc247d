package kd.bos.dataentity.resource;

/** Stand-in for the platform's multi-language text of an enum value: the text and its resource key, loaded through ResManager. */
public class MultiLangEnumBridge {

    private final String description;

    private final String resourceID;

    private final String systemType;

    public MultiLangEnumBridge(String description, String resourceID, String systemType) {
        this.description = description;
        this.resourceID = resourceID;
        this.systemType = systemType;
    }

    public String loadKDString() {
        return ResManager.loadKDString(description, resourceID, systemType);
    }
}
