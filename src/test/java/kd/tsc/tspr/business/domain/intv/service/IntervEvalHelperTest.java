/*
 * Checks the helpers that read back interview progress for an application file. setUp reuses
 * ArgIntvHelperTest.arrangeOne to arrange alice, bob and carol for tomorrow, and writes round and
 * group rows from the stored arrangement. It then marks bob's evaluation as done, with result "A"
 * and content "solid", and leaves carol's untouched. The tests can therefore compare an evaluated
 * candidate with one that has not been evaluated.
 */
package kd.tsc.tspr.business.domain.intv.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.FormDataModel;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.orm.query.QFilter;
import kd.bos.store.Store;
import kd.tsc.tspr.common.entity.intv.response.IntvInfoDTO;

class IntervEvalHelperTest {

    private final ArgIntvHelperTest arranged = new ArgIntvHelperTest();

    private DynamicObject bobEvl;

    @BeforeEach
    void setUp() {
        Store.reset();
        arranged.arrangeOne(1);
        // Round and group rows are written from the stored arrangement's entries, so lookups keyed
        // by entry id find matching rows.
        IntvTestData.groupRows(Store.get("tspr_argintv", arranged.argIntv.getPkValue()));
        bobEvl = Store.query("tspr_intvevl", new QFilter("application", "=", arranged.appFile.getLong("id"))).get(0);
        bobEvl.set("handlestatus", "B");
        bobEvl.set("interviewstatus", "B");
        bobEvl.set("intvevlrslt", "A");
        bobEvl.set("interviewcontent", "solid");
        bobEvl.set("interviewevaluator", arranged.intver);
        Store.save(bobEvl);
    }

    @Test
    void interviewInfoPerAppFile() {
        DynamicObject file = Store.rows("tsrbd_intverfile").get(0);
        // Adds an interviewer type name to alice's file, which bob's info is expected to list.
        file.getDynamicObjectCollection("tsrbd_intverfileentry").addNew().set("intvertypename", "技术面试官");
        Store.save(file);
        // Carol's application id is taken from the one application-file task whose application is
        // not bob's.
        long carol = Store.query("tspr_appfiletask", new QFilter("application", "!=", arranged.appFile.getLong("id"))).get(0).getLong("application.id");

        Map<Long, List<IntvInfoDTO>> info = QueryHelper.selectIntvInfoByAppFileIdList(List.of(arranged.appFile.getLong("id"), carol));

        IntvInfoDTO bob = info.get(arranged.appFile.getLong("id")).get(0);
        assertEquals("alice", bob.getIntverName());
        assertEquals(List.of("技术面试官"), bob.getIntverTypeNameList());
        // 9 * 3600_000L is 32,400,000 ms, so the expected time is 09:00 tomorrow.
        assertEquals(IntvTestData.day(1).getTime() + 9 * 3600_000L, bob.getIntverTime().getTime());
        assertEquals("solid", bob.getIntvContent());
        // Carol has not been evaluated, so her interview content is expected to be null.
        assertNull(info.get(carol).get(0).getIntvContent());
    }

    @Test
    void progressCardOfAppFile() {
        String appFileId = String.valueOf(arranged.appFile.getLong("id"));
        // Only the first row of the joined data set is used, since bob has a single interview.
        DataSet dataSet = IntervEvalHelper.joinDataSet("intvcard", appFileId);
        Row row = dataSet.iterator().next();
        Map<String, Object> card = new HashMap<>();
        // Both helpers write into the same card map, which the assertions below read from.
        IntervEvalHelper.getOtherFields(row, card, appFileId);
        IntervEvalHelper.getIntvevlMap(row, card);

        assertEquals("alice", card.get("intver"));
        assertEquals("First round", card.get("intvtit"));
        assertEquals("进行中", card.get("intvsts"));
        assertEquals("现场面试", card.get("intvway"));
        assertEquals("进行中", card.get("taskstatus"));
        assertEquals("候选人未答复", card.get("applicationanswer"));
        assertEquals("已评价", card.get("invtevlsts"));
        assertEquals("通过", card.get("intvevlrslt"));
        // The expected time is LocalDate's yyyy-MM-dd text followed by " 09:00:00".
        assertEquals(java.time.LocalDate.now().plusDays(1) + " 09:00:00", card.get("intvtime"));
        // The left value of the pair is expected to be false for bob's finished evaluation.
        assertEquals(Boolean.FALSE, IntervEvalHelper.selectIntvStateByPk(String.valueOf(bobEvl.getLong("id"))).getLeft());

        // The card model needs the appfiletask value and an entry row at index 0 before
        // refreshPage can fill row 0.
        FormDataModel model = new FormDataModel(new DynamicObject("tspr_intvcard"));
        model.setValue("appfiletask", card.get("appfiletask"));
        model.getEntryEntity("entryentity").addNew();
        CardEntry cardEntry = new CardEntry("entryentity");
        IntervEvalHelper.refreshPage(cardEntry, model, 0, IntervEvalHelper.selectIntvByPk(String.valueOf(bobEvl.getLong("id")), "1"), "1");
        // For an evaluated interview, pass1 is expected to be visible, invtevlsts1 hidden, and the
        // content copied into intvcontent1.
        assertTrue(cardEntry.isChildVisible("pass1", 0));
        assertFalse(cardEntry.isChildVisible("invtevlsts1", 0));
        assertEquals("solid", model.getValue("intvcontent1", 0));
    }
}
