/*
 * Checks the operation-record texts AppfileOpRecordService produces when a resume filter task is
 * recommended to an interviewer and when filter feedback is given. setUp builds the task, its app
 * file, the app file's position and the candidate resume, which together supply the names in the
 * text. Records go out on the OprecordMQ queue from a thread pool, so sent() waits for the pool
 * before reading.
 */
package kd.tsc.tspr.business.domain.oprecord.service;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.mq.MQFactory;
import kd.bos.store.Store;
import kd.bos.threads.ThreadPools;
import kd.tsc.tsrbs.business.domain.oprecord.service.OprecordMQ;
import kd.tsc.tsrbs.common.entity.oprecord.OprecordMessageModel;
import kd.tsc.tsrbs.common.enums.OpDefEnum;

class AppfileOpRecordServiceTest {

    /**
     * The resume filter task is rebuilt for each test and used by both record calls.
     */
    private DynamicObject task;

    @BeforeEach
    void setUp() {
        Store.reset();
        MQFactory.get().clear();
        DynamicObject position = new DynamicObject("tspr_position");
        position.set("name", "Engineer");
        Store.save(position);
        DynamicObject appFile = new DynamicObject("tspr_appfile");
        appFile.set("position", position);
        Store.save(appFile);
        DynamicObject rsm = new DynamicObject("tstpm_rsm");
        rsm.set("fullname", "Han Meimei");
        Store.save(rsm);
        task = new DynamicObject("tspr_resumefilter");
        task.set("appfile", appFile);
        // The candidate is stored as a bare primary key rather than an object, so the service must
        // resolve it to the resume's full name.
        task.set("candidate", rsm.getPkValue());
        Store.save(task);
    }

    @SuppressWarnings("unchecked")
    private OprecordMessageModel sent() {
        // The service publishes from pooled threads, so without waiting the queue could still be
        // empty when read.
        ThreadPools.awaitAll();
        // Each publish carries a list of message models, and only the first model of the first
        // publish is checked.
        return ((List<OprecordMessageModel>) MQFactory.get().getPublished(OprecordMQ.QUEUE).get(0)).get(0);
    }

    @Test
    void recommendAndFeedbackRecords() {
        DynamicObject interviewer = new DynamicObject("bos_user");
        // The user name is a localized value, which is the form the interviewer name in the text
        // is read from.
        interviewer.set("name", new OrmLocaleValue("Wang"));
        Store.save(interviewer);

        AppfileOpRecordService.getInstance().addResumeFilter(new DynamicObject[]{task},
                Collections.singletonList((Long) interviewer.getPkValue()));
        OprecordMessageModel recommend = sent();
        assertEquals(OpDefEnum.RESUME_FILTER.getCode(), recommend.getOpnumber());
        // The text joins the current operator, the interviewer name, the position name and the
        // candidate name.
        assertEquals("administrator向Wang推荐了应聘Engineer的候选人Han Meimei", recommend.getOprtext());

        // Clearing the queue makes sent() return the feedback record rather than the earlier
        // recommendation.
        MQFactory.get().clear();
        AppfileOpRecordService.getInstance().addResumeFilterFeedback(Collections.singletonList(task));
        assertEquals("administrator反馈筛选了应聘Engineer的候选人Han Meimei", sent().getOprtext());
    }
}
