package kd.bos.cache;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import kd.bos.fileservice.FileServiceFactory;

/**
 * Stand-in for the platform's temp file cache: a temp file is kept under "tempfile" of the file service
 * folder and addressed by its {@code file:} URL. Files are not expired here.
 */
public class TempFileCache {

    public String saveAsFullUrl(String id, InputStream in, int timeout) {
        File file = new File(new File(FileServiceFactory.getRoot(), "tempfile"), id);
        try {
            Files.createDirectories(file.getParentFile().toPath());
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return file.toURI().toString();
    }
}
