package kd.bos.entity;

/** Stand-in for the platform's app metadata cache: the app of a number, whose id here is its number. */
public class AppMetadataCache {

    private AppMetadataCache() {
    }

    public static AppInfo getAppInfo(String appNumber) {
        return new AppInfo(appNumber, appNumber);
    }
}
