/*
 * Checks three reads and writes that join talent files (tspr_appfile) to resumes and candidates.
 * One test turns a talent file's resume into a hcf_candidate row. One builds interview info for a
 * candidate from the position behind its talent file. One builds the list card for a resume from
 * its school and work-experience rows. All data is made through AppFileTestData in a Store reset
 * before each test.
 */
package kd.tsc.tspr.business.domain.appfile;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.store.Store;
import kd.tsc.tspr.business.domain.appfile.list.AppFileListViewDetailHelper;
import kd.tsc.tspr.business.domain.appfile.list.entity.AppFileListDetailViewVO;
import kd.tsc.tspr.business.domain.appfile.service.AppFileInvHelper;
import kd.tsc.tspr.common.constants.appfile.AppFileConstants;

/**
 * 简历同步到HCF候选人、候选人面试信息、候选人卡片
 */
class AppFileCandidateTest {

    @BeforeEach
    void setUp() {
        Store.reset();
    }

    @Test
    void addRsmToCandidate() {
        // The work-experience row points at the resume by id through its rsm field, which is how
        // it is counted with the candidate's data.
        DynamicObject rsm = AppFileTestData.row("tstpm_srrsm", "fullname", "张三");
        AppFileTestData.row("tstpm_srrsmworkexp", "rsm", rsm.getLong("id"), "companyname", "A");
        DynamicObject appFile = AppFileTestData.appFile(700L, AppFileConstants.APP_FILE_STATUS_IN);
        appFile.set("appres", rsm);
        // The resume is attached to the talent file and saved again so the helper finds it through
        // the file's id.
        Store.save(appFile);

        // Writes a hcf_candidate row for the talent file; the asserts expect the file id, an apply
        // value of "rsm" and the file number as billno.
        AppFileDataHelper.addRsmToCandidate(appFile.getLong("id"));

        DynamicObject candidate = Store.query("hcf_candidate").get(0);
        assertEquals(appFile.getLong("id"), candidate.getLong("appfileid"));
        assertEquals("rsm", candidate.getString("apply"));
        assertEquals(appFile.getString("number"), candidate.getString("billno"));
        // 简历本身与一条工作经历
        assertEquals(2, candidate.getInt("datacount"));
    }

    @Test
    @SuppressWarnings("unchecked")
    void candidateInterviewInfo() {
        DynamicObject org = AppFileTestData.row("haos_adminorg", "name", "研发部");
        DynamicObject category = AppFileTestData.row("tsrbd_reccategory", "name", "社招");
        DynamicObject position = AppFileTestData.row("tspr_position", "name", "Java", "adminorg", org, "reccategory", category);
        DynamicObject appFile = AppFileTestData.appFile(701L, AppFileConstants.APP_FILE_STATUS_IN);
        appFile.set("position", position);
        Store.save(appFile);
        // The candidate is linked only by appfileid, so the info is reached through candidate,
        // talent file, position, and the position's admin org and recruitment category.
        DynamicObject candidate = AppFileTestData.row("hcf_candidate", "appfileid", appFile.getLong("id"));

        // Returns one map per candidate id, with the id as a string under candidateId and the
        // details as a nested map under info, hence the unchecked cast below.
        List<Map<String, Object>> infos = AppFileInvHelper.getCandidateIntInfo(Collections.singletonList(candidate.getLong("id")));

        assertEquals(String.valueOf(candidate.getLong("id")), infos.get(0).get("candidateId"));
        Map<String, Object> info = (Map<String, Object>) infos.get(0).get("info");
        assertEquals("Java", info.get("interviewPos"));
        assertEquals("研发部", info.get("interviewOrg"));
        assertEquals("社招", info.get("source"));
    }

    @Test
    void cardDetail() {
        DynamicObject school = AppFileTestData.row("tsrbd_school", "name", "清华");
        // Gender code "1" is expected to show as "女" and age 30 as "30岁"; no talent file is
        // needed, since the card is looked up by resume id.
        DynamicObject rsm = AppFileTestData.row("tstpm_srrsm", "gender", "1", "age", 30, "workingyears", 5,
                "highesteduschool", school, "photo", "p.png");
        // The 2015–2018 job ended before the 2018–2020 one began, and the card lists the later
        // company first: "New", then "Old".
        AppFileTestData.row("tstpm_srrsmworkexp", "rsm", rsm.getLong("id"), "companyname", "Old",
                "startdate", java.sql.Date.valueOf("2015-01-01"), "endingdate", java.sql.Date.valueOf("2018-01-01"));
        AppFileTestData.row("tstpm_srrsmworkexp", "rsm", rsm.getLong("id"), "companyname", "New",
                "startdate", java.sql.Date.valueOf("2018-02-01"), "endingdate", java.sql.Date.valueOf("2020-08-01"));

        AppFileListDetailViewVO vo = AppFileListViewDetailHelper.getAppFileListDetailViewVOByAppRsmId(rsm.getLong("id"));

        assertEquals("女", vo.getSex());
        assertEquals("30岁", vo.getAge());
        assertEquals("清华", vo.getSchool());
        assertEquals("New", vo.getCompanyNameFirst());
        assertEquals("Old", vo.getCompanyNameSecond());
    }
}
