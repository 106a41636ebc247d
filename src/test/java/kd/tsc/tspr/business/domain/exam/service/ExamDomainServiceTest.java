/*
 * Tests how ExamDomainService keeps the latest exam of a type summarized on the file. Its delete
 * calls and existence checks are tested as well. The exam() helper saves a non-deleted exam for
 * the single file from setUp. It sets examtime and createtime to the same millis, so ordering by
 * either gives the same result.
 */
package kd.tsc.tspr.business.domain.exam.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collections;
import java.util.Date;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.store.Store;
import kd.tsc.tspr.common.enums.exam.ExamTypeEnum;

class ExamDomainServiceTest {

    private DynamicObject appFile;

    @BeforeEach
    void setUp() {
        Store.reset();
        appFile = new DynamicObject("tspr_appfile");
        appFile.set("name", "candidate");
        Store.save(appFile);
    }

    private DynamicObject exam(String type, String name, long time, String result) {
        DynamicObject exam = new DynamicObject("tssrm_examination");
        exam.set("appfile", appFile);
        exam.set("examtype", type);
        exam.set("name", new LocaleString(name));
        exam.set("examtime", new Date(time));
        exam.set("createtime", new Date(time));
        exam.set("result", result);
        exam.set("score", "88");
        exam.set("isdeleted", Boolean.FALSE);
        return Store.save(exam);
    }

    /**
     * Sync writes the newest exam of the examination type onto the file and recomputes after each
     * delete.
     */
    @Test
    void latestExamOfItsTypeIsWrittenOntoTheAppFileAndRecomputedOnDelete() {
        DynamicObject older = exam("1", "aptitude", 1_000L, "pass");
        DynamicObject latest = exam("1", "personality", 2_000L, "fail");
        // Type "2" is the written type in the second test; though newest at 3000 ms, it is not
        // picked for the examination summary.
        exam("2", "written", 3_000L, "");

        // Only the older exam is passed, yet the file gets the newer one at 2000 ms, so the sync
        // reads all exams of the file.
        ExamDomainService.saveSync(new DynamicObject[]{older}, ExamTypeEnum.DIC_EXAMTYPE_EXAMINATION);
        DynamicObject stored = Store.get("tspr_appfile", appFile.getPkValue());
        assertEquals("personality", stored.getString("lastexamatitle"));
        assertEquals("fail", stored.getString("lastexamaresult"));

        // deleteExam runs before deleteSync, so the recompute sees only the remaining exams:
        // aptitude after the first delete, none after the second.
        ExamDomainService.deleteExam(Collections.singletonList((Long) latest.getPkValue()));
        ExamDomainService.deleteSync(new DynamicObject[]{latest}, ExamTypeEnum.DIC_EXAMTYPE_EXAMINATION);
        assertEquals("aptitude", Store.get("tspr_appfile", appFile.getPkValue()).getString("lastexamatitle"));

        ExamDomainService.deleteExam(Collections.singletonList((Long) older.getPkValue()));
        ExamDomainService.deleteSync(new DynamicObject[]{older}, ExamTypeEnum.DIC_EXAMTYPE_EXAMINATION);
        assertNull(Store.get("tspr_appfile", appFile.getPkValue()).getDate("lastexamatime"));
    }

    /**
     * A written exam is found by the written check but not the examination check, then followed
     * through changeToDelete and deleteExam.
     */
    @Test
    void softDeleteAndExistenceChecks() {
        DynamicObject written = exam("2", "written", 1_000L, "");
        Long writtenId = (Long) written.getPkValue();
        Long appFileId = (Long) appFile.getPkValue();
        assertTrue(ExamDomainService.existWrittenDataByAppFileId(appFileId));
        assertFalse(ExamDomainService.existExaminationDataByAppFileId(appFileId));

        DynamicObject[] marked = ExamWrittenOpService.changeToDelete(Collections.singletonList(writtenId));
        assertTrue(marked[0].getBoolean("isdeleted"));
        // The returned row is marked deleted, yet verifyIsDeleteData still maps the id to false.
        assertFalse(ExamWrittenOpService.verifyIsDeleteData(Collections.singletonList(writtenId)).get(writtenId));

        ExamDomainService.deleteExam(Collections.singletonList(writtenId));
        // After deleteExam the id maps to true and the written check finds nothing.
        assertTrue(ExamDomainService.getExaminationMapByIds(Collections.singletonList(writtenId)).get(writtenId));
        assertFalse(ExamDomainService.existWrittenDataByAppFileId(appFileId));
    }
}
