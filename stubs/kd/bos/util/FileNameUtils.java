package kd.bos.util;

/**
 * Stand-in for the platform's file name utility: the path of an attachment on the file service.
 */
public class FileNameUtils {

    private FileNameUtils() {
    }

    public static String getAttachmentFileName(String tenantId, String accountId, String uid, String fileName) {
        return "/" + tenantId + "/" + accountId + "/attachments/" + uid + "/" + fileName;
    }
}
