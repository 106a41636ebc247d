package kd.bos.fileservice;

import java.io.File;

/**
 * Stand-in for the platform's file service factory: the attachment file service keeps its files under
 * the folder named by the system property {@code kd.fileservice.root} (default: "kd-files" in the
 * temp folder).
 */
public class FileServiceFactory {

    private static final FileService ATTACHMENT_FILE_SERVICE = new FileService(getRoot());

    private FileServiceFactory() {
    }

    public static FileService getAttachmentFileService() {
        return ATTACHMENT_FILE_SERVICE;
    }

    /**
     * 文件服务的根目录
     */
    public static File getRoot() {
        return new File(System.getProperty("kd.fileservice.root",
                new File(System.getProperty("java.io.tmpdir"), "kd-files").getPath()));
    }
}
