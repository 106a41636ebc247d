/*
 * Checks that a mail preview fills the template variables for a candidate. The values come from
 * the stored arrangement and the preview row, and they are keyed by the Chinese variable names
 * used in mail templates.
 */
package kd.tsc.tspr.business.domain.intv.service.intvmail;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.store.Store;
import kd.tsc.tspr.business.domain.intv.service.IntvTestData;

class IntvMailPreviewHelperTest {

    @BeforeEach
    void setUp() {
        Store.reset();
    }

    @Test
    void previewVariablesOfOneCandidate() {
        DynamicObject intver = IntvTestData.user("alice");
        // The start is given in seconds of the day, 9 * 3600 = 32,400, which matches the 9 *
        // 3,600,000 ms offset set on the preview.
        DynamicObject argIntv = IntvTestData.argIntv(IntvTestData.arranger(), IntvTestData.day(1), 9 * 3600,
            new DynamicObject[]{intver}, new DynamicObject[]{IntvTestData.intverFile(intver)}, IntvTestData.appFile("bob"));
        DynamicObject group = IntvTestData.groups(argIntv).get(0);
        DynamicObject preview = new DynamicObject("tspr_intvmailpreview");
        // Interviewers are held as multi-select base data, each entry keeping the user in
        // fbasedataid.
        preview.getDynamicObjectCollection("intver").addNew().set("fbasedataid", intver);
        preview.set("intvdatetime", new Date(IntvTestData.day(1).getTime() + 9 * 3600_000L));
        // A 60-minute duration from 09:00 gives the expected range 09:00-10:00.
        preview.set("groupduration", 60);
        // The division is copied from the arrangement's first group, so the place variable starts
        // with that division's name.
        preview.set("admindivision", group.getString("admindivision"));
        preview.set("interviewlocation", "Room 1");
        preview.set("interviewroom", "-301");
        Map<String, String> vars = new HashMap<>();

        IntvMailPreviewHelper.getInstance().setDynamicVarMap(argIntv, preview, vars, "candidate");

        assertEquals("bob", vars.get("候选人姓名"));
        assertEquals("alice", vars.get("面试官姓名"));
        // The place is the division name, location and room joined with no separators: "Shenzhen"
        // + "Room 1" + "-301".
        assertEquals("ShenzhenRoom 1-301", vars.get("面试地点"));
        // Only the hour range is checked; if the check fails, the message shows the whole value.
        assertTrue(vars.get("面试时间").contains("09:00-10:00"), vars.get("面试时间"));
        assertTrue(vars.get("面试安排表").contains("Java developer") && vars.get("面试安排表").contains("bob"));
    }
}
