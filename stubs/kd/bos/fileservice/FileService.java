package kd.bos.fileservice;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Stand-in for the platform's file service: files are kept under a folder on this machine; a file's path
 * on the service is its path under that folder.
 */
public class FileService {

    private final File root;

    FileService(File root) {
        this.root = root;
    }

    /**
     * 上传文件，返回文件在文件服务上的路径
     */
    public String upload(FileItem item) {
        String path = item.getPath();
        File file = new File(root, path);
        for (int i = 1; file.exists() && item.isCreateNewFileWhenExists(); i++) {
            int dot = item.getPath().lastIndexOf('.');
            path = dot > item.getPath().lastIndexOf('/') ? item.getPath().substring(0, dot) + "(" + i + ")" + item.getPath().substring(dot)
                    : item.getPath() + "(" + i + ")";
            file = new File(root, path);
        }
        try {
            Files.createDirectories(file.getParentFile().toPath());
            Files.copy(item.getInputStream(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return path;
    }
}
