/*
 * Checks several application file services against a Store and MQ cleared before each test:
 * in-process and lock validation, breaking an engagement, filter-feedback counters,
 * operation-record messages, background-check status with the written-exam summary, and API
 * parameter parsing. Each test seeds its own files through AppFileTestData with distinct ids and
 * reads results back through AppFileHelper.queryOne or the MQ factory's published list.
 */
package kd.tsc.tspr.business.domain.appfile;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.api.WebApiContext;
import kd.bos.entity.validate.ValidateResult;
import kd.bos.mq.MQFactory;
import kd.bos.store.Store;
import kd.tsc.tspr.business.domain.appfile.service.AppFileApiHelper;
import kd.tsc.tspr.business.domain.appfile.service.AppFileBGCheckHelper;
import kd.tsc.tspr.business.domain.appfile.service.AppFileFilterHelper;
import kd.tsc.tspr.business.domain.appfile.service.AppFileOpRecordService;
import kd.tsc.tspr.business.domain.appfile.service.AppFileService;
import kd.tsc.tspr.common.constants.appfile.AppFileConstants;
import kd.tsc.tspr.common.constants.appfile.AppFileStatusEnum;
import kd.tsc.tsrbd.common.dto.TSCBaseResponseDTO;
import kd.tsc.tsrbd.common.enums.TSCErrorCodeEnum;
import kd.tsc.tsrbs.business.domain.oprecord.service.OprecordMQ;
import kd.tsc.tsrbs.common.entity.oprecord.OprecordMessageModel;
import kd.tsc.tsrbs.common.enums.OpDefEnum;

import org.apache.commons.lang3.tuple.Pair;

/**
 * 人才数据服务：校验、解约、筛选反馈计数、操作记录、背调状态、接口参数、笔试汇总
 */
class AppFileServiceTest {

    @BeforeEach
    void setUp() {
        Store.reset();
        MQFactory.get().clear();
    }

    @Test
    void validateThroughOperation() {
        DynamicObject inProcess = AppFileTestData.appFile(500L, AppFileConstants.APP_FILE_STATUS_IN);
        DynamicObject eliminated = AppFileTestData.appFile(510L, AppFileConstants.APP_FILE_STATUS_OUT);
        DynamicObject locked = AppFileTestData.appFile(520L, AppFileConstants.APP_FILE_STATUS_IN);
        // 本人锁定的可以操作，他人锁定的不能
        AppFileFlowLockHelper.lockAppFiles(Collections.singletonList(inProcess.getLong("id")), 1L);
        AppFileFlowLockHelper.lockAppFiles(Collections.singletonList(locked.getLong("id")), 7L);

        // Four ids go in, one of them (999) with no row; a bill count of 3 and two errors show
        // that the missing id is neither counted nor reported.
        ValidateResult result = AppFileService.getInstance().validateAppFileInProcessAndLocked(
                Arrays.asList(inProcess.getLong("id"), eliminated.getLong("id"), locked.getLong("id"), 999L), "操作");
        assertEquals(Collections.singletonList(inProcess.getLong("id")), result.getSuccessPkIds());
        assertEquals(3, result.getBillCount());
        Map<Object, String> errors = new HashMap<>();
        result.getAllErrorInfo().forEach(errorInfo -> errors.put(errorInfo.getPkValue(), errorInfo.getMessage()));
        assertEquals(2, errors.size());
        assertEquals("只能对流程中的候选人进行操作", errors.get(eliminated.getPkValue()));
        // The expected lock message comes from the same helper with the same operation name, so a
        // change in wording keeps the test passing.
        assertEquals(AppFileResManagerHelper.getLockedWarn("操作"), errors.get(locked.getPkValue()));
    }

    @Test
    void breakupAppFile() {
        DynamicObject appFile = AppFileTestData.appFile(501L, AppFileConstants.APP_FILE_STATUS_TBEMP);
        // A file in the to-be-employed status is expected to end up in the ENDEMP status.
        AppFileService.getInstance().breakupAppFile(appFile.getLong("id"));
        assertEquals(AppFileStatusEnum.ENDEMP.getValue(), AppFileHelper.queryOne(appFile.getLong("id")).getString("filestatus"));
    }

    @Test
    void filterFeedBackCounters() {
        DynamicObject appFile = AppFileTestData.appFile(502L, AppFileConstants.APP_FILE_STATUS_IN);
        long appFileId = appFile.getLong("id");
        // Four rows: two with status 3 and conclusion 1, one with status 3 and conclusion 2, and
        // one with status 1 and conclusion 0. The expected suitable count of 2 matches the two
        // identical rows; the other two give one no-feedback and one not-suitable, and none is
        // pending.
        AppFileTestData.row("tspr_resumefilter", "appfile", appFileId, "filterfeedbackstatus", "3", "filterfeedbackconclusion", "1");
        AppFileTestData.row("tspr_resumefilter", "appfile", appFileId, "filterfeedbackstatus", "3", "filterfeedbackconclusion", "1");
        AppFileTestData.row("tspr_resumefilter", "appfile", appFileId, "filterfeedbackstatus", "3", "filterfeedbackconclusion", "2");
        AppFileTestData.row("tspr_resumefilter", "appfile", appFileId, "filterfeedbackstatus", "1", "filterfeedbackconclusion", "0");

        AppFileFilterHelper.updateAppFileFilterFeedBackData(Collections.singletonList(appFileId));

        DynamicObject stored = AppFileHelper.queryOne(appFileId);
        assertEquals(1, stored.getInt("nofkfilterfknum"));
        assertEquals(2, stored.getInt("suitfilterfknum"));
        assertEquals(1, stored.getInt("nosuitfilterfknum"));
        assertEquals(0, stored.getInt("pendfilterfknum"));
        // The filter status is a list wrapped in commas at both ends.
        assertEquals(",1,2,3,", stored.getString("filterstatus"));
    }

    @Test
    @SuppressWarnings("unchecked")
    void updateOpRecordCarriesChanges() {
        DynamicObject position = AppFileTestData.row("tspr_position", "name", "Java");
        DynamicObject appFile = AppFileTestData.appFile(503L, AppFileConstants.APP_FILE_STATUS_IN);
        appFile.set("position", position);
        Store.save(appFile);
        Map<String, String> change = new HashMap<>();
        change.put("fieldkey", "phone");
        change.put("newvalue", "139");
        change.put("oldvalue", "138");
        // Params are keyed by the file id as a string, each holding a list of change maps with
        // fieldkey, newvalue and oldvalue.
        Map<String, Object> params = Collections.singletonMap(String.valueOf(appFile.getLong("id")), Collections.singletonList(change));

        AppFileOpRecordService.getInstance().sendOpRecord("HR", OpDefEnum.UPDATE, Collections.singletonList(appFile.getLong("id")), params);

        // Each published entry on the operation-record queue is a list of messages, hence the
        // unchecked cast and the second get(0).
        OprecordMessageModel message = ((List<OprecordMessageModel>) MQFactory.get().getPublished(OprecordMQ.QUEUE).get(0)).get(0);
        assertEquals("tspr_appfile", message.getBizentry());
        assertEquals("HR", message.getOperatorrole());
        assertEquals("138", message.getChangeList().get(0).getOriginalvalue());
        // The operation text is expected to include the position's name, "Java".
        assertEquals(true, message.getOprtext().contains("Java"));
    }

    @Test
    void bgStatusAndExamSummary() {
        DynamicObject appFile = AppFileTestData.appFile(504L, AppFileConstants.APP_FILE_STATUS_IN);
        long appFileId = appFile.getLong("id");
        AppFileBGCheckHelper.updateBGStatus(appFileId, "2");

        Date examTime = new Date();
        // The exam name is a LocaleString on the result row, while the summary field is expected
        // to read back as the plain string.
        DynamicObject exam = AppFileTestData.row("tspr_examresult", "name", new LocaleString("笔试"), "examtime", examTime, "score", "90");
        AppFileDomainService.updateAppFileExamWritten(Collections.singletonMap(appFileId, exam));
        DynamicObject stored = AppFileHelper.queryOne(appFileId);
        assertEquals("2", stored.getString("bgstatus"));
        assertEquals("笔试", stored.getString("lastexamwname"));
        assertEquals("90", stored.getString("lastexamwscore"));
        assertEquals(examTime, stored.getDate("lastexamwtime"));

        // Passing null for a file's exam is expected to clear the stored score.
        AppFileDomainService.updateAppFileExamWritten(Collections.singletonMap(appFileId, null));
        assertNull(AppFileHelper.queryOne(appFileId).get("lastexamwscore"));
    }

    @Test
    void apiParameters() {
        Map<String, Object> data = new HashMap<>();
        // A numeric string "1" and a Long 2L are both accepted; "x" yields a type-mismatch error
        // and a missing key a param-miss error, and on success the left side is null.
        data.put("ids", Arrays.asList("1", 2L));
        data.put("bad", Arrays.asList("x"));
        Pair<TSCBaseResponseDTO, Long[]> ok = AppFileApiHelper.validateLongs(data, "ids");
        assertNull(ok.getLeft());
        assertEquals(2L, ok.getRight()[1]);
        assertEquals(TSCErrorCodeEnum.PARAM_TYPE_MISMATCH.getErrorCode(), AppFileApiHelper.validateLongs(data, "bad").getLeft().getErrorCode());
        assertEquals(TSCErrorCodeEnum.PARAM_MISS.getErrorCode(), AppFileApiHelper.validateLongs(data, "none").getLeft().getErrorCode());

        AppFileTestData.appFile(505L, AppFileConstants.APP_FILE_STATUS_IN);
        WebApiContext ctx = new WebApiContext();
        // extfields is a comma-separated list; one unknown name fails verification, while only
        // known fields give a null response.
        ctx.getData().put("extfields", "name,nosuchfield");
        TSCBaseResponseDTO ret = AppFileOpHelper.getValidateExtFieldsRet(ctx, new java.util.ArrayList<>(), "extfields");
        assertEquals(TSCErrorCodeEnum.PARAM_VERIFICATION_FAILED.getErrorCode(), ret.getErrorCode());
        ctx.getData().put("extfields", "name,filestatus");
        assertNull(AppFileOpHelper.getValidateExtFieldsRet(ctx, new java.util.ArrayList<>(), "extfields"));
    }
}
