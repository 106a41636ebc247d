/*
 * Tests BackgroundSurveyDomainService lookups of survey rows, and the op record messages it
 * builds. Messages are built for a changed conclusion and for newly uploaded report attachments.
 * setUp saves one position and one file linked to it, and survey() and attach() save rows that
 * point at that file and survey. The position and candidate names therefore appear in the message
 * text.
 */
package kd.tsc.tspr.business.domain.bgsurvey.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.mq.MQFactory;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.bos.store.Store;
import kd.tsc.tsrbs.business.domain.oprecord.service.OprecordMQ;
import kd.tsc.tsrbs.common.entity.oprecord.OprecordMessageModel;
import kd.tsc.tsrbs.common.enums.OpDefEnum;

class BackgroundSurveyDomainServiceTest {

    /**
     * File saved in setUp; every survey in these tests points at it.
     */
    private DynamicObject appFile;

    @BeforeEach
    void setUp() {
        Store.reset();
        MQFactory.get().clear();
        DynamicObject position = new DynamicObject("tspr_position");
        position.set("name", "Engineer");
        Store.save(position);
        appFile = new DynamicObject("tspr_appfile");
        appFile.set("name", "Li Lei");
        appFile.set("position", position);
        Store.save(appFile);
    }

    /**
     * createtime decides which survey counts as newest.
     */
    private DynamicObject survey(String conclusion, long createTime) {
        DynamicObject survey = new DynamicObject("tssrm_bakgroundsurvey");
        survey.set("appfile", appFile);
        survey.set("cmbconclusion", conclusion);
        survey.set("createtime", new Date(createTime));
        return Store.save(survey);
    }

    /**
     * formid, pkid as a string and panelkey match the arguments later passed to getAttachments.
     */
    private void attach(DynamicObject survey, String uid, String name) {
        DynamicObject attachment = new DynamicObject(AttachmentServiceHelper.ATTACHMENT);
        attachment.set("formid", "tssrm_bakgroundsurvey");
        attachment.set("pkid", String.valueOf(survey.getPkValue()));
        attachment.set("panelkey", "attachmentpanelap");
        attachment.set("uid", uid);
        attachment.set("name", name);
        Store.save(attachment);
    }

    /**
     * Each published item is a list of messages; index picks the batch.
     */
    @SuppressWarnings("unchecked")
    private List<OprecordMessageModel> sent(int index) {
        return (List<OprecordMessageModel>) MQFactory.get().getPublished(OprecordMQ.QUEUE).get(index);
    }

    /**
     * Two surveys at 1000 and 2000 ms: both are listed, the 2000 ms one is returned as current,
     * and id 0 finds none.
     */
    @Test
    void surveysOfAnAppFileNewestFirst() {
        survey("A", 1_000L);
        DynamicObject newest = survey("B", 2_000L);
        Long appFileId = (Long) appFile.getPkValue();
        assertEquals(2, BackgroundSurveyDomainService.getBackgroundSurveysByAppFile(appFileId).length);
        assertEquals(newest.getPkValue(), BackgroundSurveyDomainService.getBackgroundSurveyByAppFile(appFileId).getPkValue());
        assertNull(BackgroundSurveyDomainService.getBackgroundSurveyByAppFile(0L));
    }

    @Test
    void operationRecordsOfResultAndReports() {
        DynamicObject survey = survey("A", 1_000L);
        // The survey is loaded by id and given conclusion B without saving, so the message
        // compares stored A with new B.
        DynamicObject changed = BackgroundSurveyDomainService.getBackgroundSurveyById(survey.getPkValue());
        changed.set("cmbconclusion", "B");
        OprecordMessageModel result = BackgroundSurveyDomainService.getBackgroundsurveyOMM(changed);
        assertEquals(OpDefEnum.UPDATE_BGSUR_RESULT.getCode(), result.getOpnumber());
        assertEquals("administrator更新了应聘Engineer的候选人Li Lei的背调结果", result.getOprtext());
        // The change list shows A as 通过 and B as 不通过.
        assertEquals("通过", result.getChangeList().get(0).getOriginalvalue());
        assertEquals("不通过", result.getChangeList().get(0).getNewvalue());

        attach(survey, "u1", "kept.pdf");
        // Snapshot taken after the first upload only and copied into its own list before the next
        // uploads.
        List<Map<String, Object>> before = new ArrayList<>(AttachmentServiceHelper.getAttachments("tssrm_bakgroundsurvey", survey.getPkValue(), "attachmentpanelap"));
        attach(survey, "u2", "first.pdf");
        attach(survey, "u3", "second.pdf");
        BackgroundSurveyDomainService.sendAttachOperateRecord((Long) survey.getPkValue(), (Long) appFile.getPkValue(), before);
        OprecordMessageModel upload = sent(0).get(0);
        assertEquals(OpDefEnum.UPLOAD_BGSUR_REPORT.getCode(), upload.getOpnumber());
        // Only the two files added after the snapshot are named, in upload order.
        assertEquals("administrator上传了应聘Engineer的候选人Li Lei的背调报告《first.pdf》、《second.pdf》", upload.getOprtext());
    }
}
