/*
 * Checks status changes made through AppFileStatusHelper and the rows each change leaves in
 * tspr_appfilestatusrec. Store and queue are reset before each test, so records read by index are
 * the ones that test wrote.
 */
package kd.tsc.tspr.business.domain.appfile;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.mq.MQFactory;
import kd.bos.store.Store;
import kd.tsc.tspr.common.constants.appfile.AppFileConstants;
import kd.tsc.tsrbs.business.domain.oprecord.service.OprecordMQ;
import kd.tsc.tsrbs.common.entity.oprecord.OprecordMessageModel;
import kd.tsc.tsrbs.common.enums.OpDefEnum;

/**
 * 简历状态变更（淘汰、作废、恢复记录）与状态变更记录
 */
class AppFileStatusHelperTest {

    @BeforeEach
    void setUp() {
        Store.reset();
        MQFactory.get().clear();
    }

    /**
     * Eliminating a locked file has four effects. It marks the file out, records the old and new
     * status with the reason, releases the flow lock and publishes one op record.
     */
    @Test
    void eliminateRecordsUnlocksAndSendsOpRecord() {
        DynamicObject appFile = AppFileTestData.appFile(300L, AppFileConstants.APP_FILE_STATUS_IN);
        long appFileId = appFile.getLong("id");
        // The file is locked first so the test can see elimination release the lock.
        AppFileFlowLockHelper.lockAppFiles(Collections.singletonList(appFileId), 1L);

        // Reason id 55 reappears on the status record; the map pairs a locale with its text.
        AppFileStatusHelper.eliminateAppFile(new DynamicObject[]{AppFileHelper.queryOne(appFileId)}, "1", 55L,
                Collections.singletonMap("zh_CN", "不合适"));

        DynamicObject stored = AppFileHelper.queryOne(appFileId);
        assertTrue(AppFileHelper.isOut(stored));
        assertNotNull(stored.getDate("eliminatetime"));
        assertEquals("1", stored.getString("isbinddelyrec"));
        DynamicObject record = Store.query("tspr_appfilestatusrec").get(0);
        assertEquals(appFileId, record.getLong("appfile.id"));
        assertEquals("1", record.getString("operatetype"));
        assertEquals(55L, record.getLong("reason"));
        assertEquals(AppFileConstants.APP_FILE_STATUS_IN, record.getString("oldfilestatus"));
        assertEquals(AppFileConstants.APP_FILE_STATUS_OUT, record.getString("newfilestatus"));
        // 淘汰时释放流程锁
        assertFalse(AppFileFlowLockHelper.isLocked(stored));
        // Besides isLocked turning false, the lock row itself is kept and carries unlock type "1".
        assertEquals("1", Store.query("tspr_appfileflowlock").get(0).getString("unlocktype"));
        @SuppressWarnings("unchecked")
        List<OprecordMessageModel> messages = (List<OprecordMessageModel>) MQFactory.get().getPublished(OprecordMQ.QUEUE).get(0);
        assertEquals(OpDefEnum.ELIMINATE.getCode(), messages.get(0).getOpnumber());
        assertEquals(appFileId, messages.get(0).getBizobj());
    }

    @Test
    void invalidAndRecoverRecords() {
        DynamicObject appFile = AppFileTestData.appFile(301L, AppFileConstants.APP_FILE_STATUS_IN);
        AppFileStatusHelper.invalidAppFiles(new DynamicObject[]{appFile});
        assertTrue(AppFileHelper.isInvalid(AppFileHelper.queryOne(appFile.getLong("id")).getString("filestatus")));

        AppFileStatusHelper.addStatusRecordByRecoverOp(Collections.singletonList(appFile.getLong("id")));
        List<DynamicObject> records = Store.query("tspr_appfilestatusrec");
        assertEquals("5", records.get(0).getString("operatetype"));
        assertEquals(AppFileConstants.APP_FILE_STATUS_INVALID, records.get(0).getString("newfilestatus"));
        assertEquals("4", records.get(1).getString("operatetype"));
        assertEquals(AppFileConstants.APP_FILE_STATUS_IN, records.get(1).getString("newfilestatus"));
    }
}
