/*
 * Saves done, direct job-rank records and expects the linked application file to pick up job-rank
 * status "S" and the record's createtime as its last start time. A batch holding one bad record
 * must throw and roll back both the good record and its application-file update.
 */
package kd.tsc.tspr.business.domain.hire.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Date;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDException;
import kd.bos.store.Store;
import kd.tsc.tspr.business.domain.hire.HireTestData;

/**
 * 保存直接定岗定级数据并同步人才
 */
class HireDataHelperTest {

    @BeforeEach
    void setUp() {
        Store.reset();
    }

    @Test
    void saveSyncsTheAppFileInOneTransaction() {
        DynamicObject appFile = HireTestData.appFile("Li");
        Date now = new Date();

        HireDataHelper.saveHireData("tspr_jobrank", new DynamicObject[]{jobRank(appFile, now)}, null);

        assertEquals(1, Store.query("tspr_jobrank").size());
        DynamicObject saved = Store.get("tspr_appfile", appFile.getPkValue());
        assertEquals("S", saved.getString("jobrankstatus"));
        // The last start time equals the record's createtime.
        assertEquals(now, saved.getDate("lasthirejobrankstarttime"));

        DynamicObject wang = HireTestData.appFile("Wang");
        DynamicObject broken = jobRank(appFile, now);
        // A String where an application file belongs makes this record fail during the save.
        broken.set("appfile", "none");
        assertThrows(KDException.class, () -> HireDataHelper.saveHireData("tspr_jobrank",
                new DynamicObject[]{jobRank(wang, now), broken}, null));
        // Still one job-rank row and Wang's file still "W", so the valid record saved before the
        // broken one was rolled back too.
        assertEquals(1, Store.query("tspr_jobrank").size());
        assertEquals("W", Store.get("tspr_appfile", wang.getPkValue()).getString("jobrankstatus"));
    }

    /**
     * Creates an unsaved job-rank record that is already done ("S") with type "D".
     */
    private static DynamicObject jobRank(DynamicObject appFile, Date createTime) {
        DynamicObject jobRank = new DynamicObject("tspr_jobrank");
        jobRank.set("appfile", appFile);
        jobRank.set("handlestatus", "S");
        jobRank.set("type", "D");
        jobRank.set("createtime", createTime);
        return jobRank;
    }
}
