/*
 * Copies attachment metadata into an entity's attachment field through the platform's
 * temporary-attachment save, and clears such a field. The ForNew variant reuses each source URL
 * and every source key, with a fresh uid and the target's entity and key. The ForLoad variant
 * downloads each URL into the temporary file cache and builds new metadata that points at the
 * cached copy. Both variants save all entries in one call. If the saved count differs from the
 * input count, they call removeAllFile and throw KDException.
 */
package kd.tsc.tspr.business.domain.hire.common;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;
import java.util.Map;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.TempFileCache;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.id.ID;
import kd.bos.servicehelper.AttachmentServiceHelper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HireAttachmentFileService {

    private static final Logger logger = LoggerFactory.getLogger(HireAttachmentFileService.class);

    /**
     * Passed to saveAsFullUrl as the lifetime of each cached temporary file.
     */
    private static final int FILE_TIME_OUT = 60;


    /**
     * 清空附件文件
     *
     * @param entity  实体
     * @param pkId    实体id
     * @param fileKey 附件文件对应字段
     */
    public static void removeAllFile(String entity, Object pkId, String fileKey) {
        // Removes the field's attachments one by one, using each attachment's uid.
        List<Map<String, Object>> attachments = AttachmentServiceHelper.getAttachments(entity, pkId, fileKey);
        for (Map<String, Object> attachment : attachments) {
            String uid = (String) attachment.get("uid");
            AttachmentServiceHelper.remove(entity, pkId, uid);
        }
    }


    /**
     * 复制附件文件(保存时的情况)
     *
     * @param attachmentFileMsgs 文件信息集合
     * @param appId              app id
     * @param entity             实体
     * @param pkId               实体id
     * @param fileKey            附件文件对应字段
     */
    public static void copyAttachmentFileByAttachMsgForNew(List<Map<String, Object>> attachmentFileMsgs, String appId,
                                                           String entity, Object pkId, String fileKey) throws Exception {
        List<Map<String, Object>> attachmentInfos = Lists.newArrayListWithExpectedSize(attachmentFileMsgs.size());
        for (Map<String, Object> attachMsg : attachmentFileMsgs) {
            String filePath = (String) attachMsg.get("url");

            Map<String, Object> newFileMsg = Maps.newHashMapWithExpectedSize(attachMsg.size());
            // Copies every source key first, then overrides the uid, entity number and bill key
            // with the target's and clears lastModified.
            newFileMsg.putAll(attachMsg);
            // A fresh uid per entry, so the copy does not share the source attachment's uid.
            newFileMsg.put("uid", ID.genStringId());
            newFileMsg.put("url", filePath);
            newFileMsg.put("entityNum", entity);
            newFileMsg.put("billPkId", pkId);
            newFileMsg.put("lastModified", null);
            attachmentInfos.add(newFileMsg);
        }

        Map<String, Object> saveMap = Maps.newHashMapWithExpectedSize(1);
        // All entries are saved under the one attachment field key in a single call.
        saveMap.put(fileKey, attachmentInfos);
        DynamicObjectCollection collection =
                AttachmentServiceHelper.saveTempAttachments(entity, pkId, appId, saveMap);

        // The saved count must match the input. For example, 3 inputs with 2 saved clears the
        // field and throws.
        if (collection.size() != attachmentFileMsgs.size()) {
            removeAllFile(entity, pkId, fileKey);
            logger.error("HireAttachmentFileService.copyAttachmentFileByAttachMsgForNew copy file error");
            throw new KDException(new ErrorCode("", "copy file error"), "copy file error");
        }
    }


    /**
     * 复制附件文件(加载时的情况)
     *
     * @param attachmentFileMsgs 文件信息集合
     * @param appId              app id
     * @param entity             实体
     * @param pkId               实体id
     * @param fileKey            附件文件对应字段
     */
    public static void copyAttachmentFileByAttachMsgForLoad(List<Map<String, Object>> attachmentFileMsgs, String appId,
                                                            String entity, Object pkId, String fileKey) throws Exception {
        List<Map<String, Object>> attachmentInfos = Lists.newArrayListWithExpectedSize(attachmentFileMsgs.size());
        TempFileCache fileCache = CacheFactory.getCommonCacheFactory().getTempFileCache();
        for (Map<String, Object> attachMsg : attachmentFileMsgs) {
            // createdate must hold a Long, or the cast fails before any download starts.
            Long createTimestamp = (Long) attachMsg.get("createdate");
            String filePath = (String) attachMsg.get("url");
            URL fileUrl = null;
            URLConnection conn = null;
            InputStream inputStream = null;
            try {
                fileUrl = new URL(filePath);
                conn = fileUrl.openConnection();
                // Opens the source URL with default connection settings and reads its content.
                inputStream = conn.getInputStream();
                // Streams the content into the temporary cache under a new id; the returned full
                // URL becomes the new attachment's url.
                String tempFileUrl = fileCache.saveAsFullUrl(ID.genStringId(), inputStream, FILE_TIME_OUT);

                Map<String, Object> newFileMsg = Maps.newHashMapWithExpectedSize(attachMsg.size());
                // Copies only these source keys, unlike the ForNew variant, which copies all of
                // them.
                newFileMsg.put("name", attachMsg.get("name"));
                newFileMsg.put("size", attachMsg.get("size"));
                newFileMsg.put("status", attachMsg.get("status"));
                newFileMsg.put("type", attachMsg.get("type"));
                newFileMsg.put("uid", ID.genStringId());
                newFileMsg.put("url", tempFileUrl);
                // uploadTime and createdate both take the source's creation timestamp.
                newFileMsg.put("uploadTime", createTimestamp);
                newFileMsg.put("entityNum", entity);
                newFileMsg.put("billPkId", pkId);
                newFileMsg.put("client", "web");
                newFileMsg.put("createdate", createTimestamp);
                newFileMsg.put("creator", attachMsg.get("creator"));
                newFileMsg.put("endProgress", Boolean.TRUE);

                newFileMsg.put("lastModified", null);

                attachmentInfos.add(newFileMsg);
            } catch (Exception e) {
                // 复制失败，删除所有临时附件再抛异常
                removeAllFile(entity, pkId, fileKey);
                // Any failure on one file clears the field's attachments and throws with the cause
                // wrapped, and later files are not processed.
                logger.error("HireAttachmentFileService.copyAttachmentFileByAttachMsgForLoad copy file error");
                throw new KDException(e, new ErrorCode("", "copy file error"), "copy file error");
            } finally {
                try {
                    // The stream is closed after both success and failure; a close error is only
                    // logged and does not stop the copy.
                    if (null != inputStream) {
                        inputStream.close();
                    }

                } catch (Exception e) {
                    logger.error("HireAttachmentFileService.copyAttachmentFileByAttachMsgForLoad copy file error");
                }
            }
        }

        Map<String, Object> saveMap = Maps.newHashMapWithExpectedSize(1);
        saveMap.put(fileKey, attachmentInfos);
        DynamicObjectCollection collection =
                AttachmentServiceHelper.saveTempAttachments(entity, pkId, appId, saveMap);

        // Same count check as the ForNew variant, applied after all downloads succeed.
        if (collection.size() != attachmentFileMsgs.size()) {
            removeAllFile(entity, pkId, fileKey);
            logger.error("HireAttachmentFileService.copyAttachmentFileByAttachMsgForLoad copy file error");
            throw new KDException(new ErrorCode("", "copy file error"), "copy file error");
        }
    }


}
