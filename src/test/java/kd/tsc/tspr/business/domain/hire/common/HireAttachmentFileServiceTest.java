/*
 * Copies a file attachment into the attachment panel of a hire salary bill and checks the copy's
 * name and byte content. It then removes all attachments from that panel. Finally it expects a
 * batch with one missing source file to throw KDException and leave the panel empty, so a failing
 * copy keeps none of the batch. Source files are written to a JUnit temporary directory, and Store
 * is reset before each test.
 */
package kd.tsc.tspr.business.domain.hire.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import kd.bos.exception.KDException;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.bos.store.Store;

/**
 * 录用单据间复制附件
 */
class HireAttachmentFileServiceTest {

    /**
     * JUnit creates this directory for the test and deletes it afterwards.
     */
    @TempDir
    Path dir;

    @BeforeEach
    void setUp() {
        Store.reset();
    }

    @Test
    void copyThenRemoveAndAFailedCopyLeavesNothing() throws Exception {
        Path file = Files.write(dir.resolve("offer.txt"), "offer".getBytes(StandardCharsets.UTF_8));
        List<Map<String, Object>> source = Collections.singletonList(attachment(file.toFile()));

        // Arguments are the source list, the app number, the target form, the target pk 9 and the
        // panel key; the same target is used by every later step.
        HireAttachmentFileService.copyAttachmentFileByAttachMsgForLoad(source, "tssrm", "tspr_hiresalarybill", 9L, "attachmentpanel");

        List<Map<String, Object>> copied = AttachmentServiceHelper.getAttachments("tspr_hiresalarybill", 9L, "attachmentpanel");
        assertEquals(1, copied.size());
        assertEquals("offer.txt", copied.get(0).get("name"));
        // The copy's url is a file URI; reading it back proves the five bytes of "offer" were
        // copied, not only the metadata.
        assertEquals("offer", new String(Files.readAllBytes(new File(new URI((String) copied.get(0).get("url"))).toPath()),
                StandardCharsets.UTF_8));

        HireAttachmentFileService.removeAllFile("tspr_hiresalarybill", 9L, "attachmentpanel");
        assertTrue(AttachmentServiceHelper.getAttachments("tspr_hiresalarybill", 9L, "attachmentpanel").isEmpty());

        // The first entry is valid and the second names a file that was never written.
        List<Map<String, Object>> partlyMissing = Arrays.asList(attachment(file.toFile()),
                attachment(dir.resolve("missing.txt").toFile()));
        assertThrows(KDException.class, () -> HireAttachmentFileService.copyAttachmentFileByAttachMsgForNew(
                partlyMissing, "tssrm", "tspr_hiresalarybill", 9L, "attachmentpanel"));
        // Even the valid first file must not remain after the failed batch.
        assertTrue(AttachmentServiceHelper.getAttachments("tspr_hiresalarybill", 9L, "attachmentpanel").isEmpty());
    }

    /**
     * Builds the map shape the copy service reads. Size is fixed at 5, the byte length of "offer".
     */
    private static Map<String, Object> attachment(File file) {
        Map<String, Object> attachment = new HashMap<>();
        attachment.put("url", file.toURI().toString());
        attachment.put("name", file.getName());
        attachment.put("size", 5L);
        attachment.put("type", "txt");
        attachment.put("status", "success");
        attachment.put("createdate", 0L);
        attachment.put("creator", 1L);
        return attachment;
    }
}
