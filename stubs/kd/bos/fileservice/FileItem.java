package kd.bos.fileservice;

import java.io.InputStream;

/**
 * Stand-in for the platform's file item: a file to upload (name, path on the file service, content).
 */
public class FileItem {

    private final String path;
    private final InputStream inputStream;
    private boolean createNewFileWhenExists;

    public FileItem(String fileName, String path, InputStream inputStream) {
        this.path = path;
        this.inputStream = inputStream;
    }

    public String getPath() {
        return path;
    }

    public InputStream getInputStream() {
        return inputStream;
    }

    public boolean isCreateNewFileWhenExists() {
        return createNewFileWhenExists;
    }

    public void setCreateNewFileWhenExists(boolean createNewFileWhenExists) {
        this.createNewFileWhenExists = createNewFileWhenExists;
    }
}
