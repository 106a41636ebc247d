package kd.bos.dataentity.resource;

/** Stand-in for the platform's resource texts: returns the given text, formatted with its arguments. */
public class ResManager {

    /**
     * Key and project are ignored here; the platform looks up the translated text.
     */
    public static String loadKDString(String text, String key, String project, Object... args) {
        if (args == null || args.length == 0) {
            return text;
        }
        return String.format(text, args);
    }
}
