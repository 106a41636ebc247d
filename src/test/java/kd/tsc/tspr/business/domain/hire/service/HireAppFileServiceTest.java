/*
 * Tests HireAppFileService.filterAppFileByEvent, which checks a list of app file ids before a hire
 * event and returns a ValidateResult of passed ids and per-file errors. Each event is given the
 * valid "good" file plus two files that break that event's rules, and assertResult checks that
 * only "good" passes and that each failure carries its own reason. The unknown event name
 * "hireOther" reports no errors.
 */
package kd.tsc.tspr.business.domain.hire.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.validate.ValidateResult;
import kd.bos.store.Store;
import kd.tsc.tspr.business.domain.appfile.AppFileResManagerHelper;
import kd.tsc.tspr.business.domain.hire.HireTestData;
import kd.tsc.tspr.business.domain.hire.jobrank.HireJobRankKDStringHelper;
import kd.tsc.tspr.business.domain.hire.recommend.HireRecommendKDStringHelper;
import kd.tsc.tspr.business.domain.hire.salary.HireSalaryKDStringHelper;
import kd.tsc.tspr.common.constants.appfile.AppFileConstants;

/**
 * 发起录用操作前的人才校验
 */
class HireAppFileServiceTest {

    /**
     * Created again after each reset, and assertResult expects it to be the only id that passes
     * for every event.
     */
    private DynamicObject good;

    @BeforeEach
    void setUp() {
        Store.reset();
        good = HireTestData.appFile("good");
    }

    @Test
    void eachEventPassesTheGoodAndRefusesTheWrongWithItsReason() {
        DynamicObject recommended = HireTestData.appFile("recommended", "empolyfeedbackresult", "Y");
        DynamicObject inApproval = HireTestData.appFile("inApproval");
        // Putting inApproval into approval with "D" is what blocks the recommend event for it.
        HireTestData.approval(inApproval, "D");
        assertResult(HireAppFileService.filterAppFileByEvent("hireRecommend", ids(good, recommended, inApproval)),
                recommended, HireRecommendKDStringHelper.unEmptyAndNotWaitError(),
                inApproval, HireRecommendKDStringHelper.verifyApprovalStatusOperateError());

        DynamicObject inJobRank = HireTestData.appFile("inJobRank", "jobrankstatus", "I");
        DynamicObject black = HireTestData.appFile("black");
        HireTestData.blackList(black);
        assertResult(HireAppFileService.filterAppFileByEvent("hireJobRank", ids(good, inJobRank, black)),
                inJobRank, HireJobRankKDStringHelper.inJobRankBlock(),
                black, "【black】已加入黑名单，无法执行定岗定级");

        DynamicObject inSalary = HireTestData.appFile("inSalary", "setsalarystatus", "I");
        // An eliminated file is refused with the generic in-process warning, with "操作" filled into
        // its placeholder.
        DynamicObject eliminated = HireTestData.appFile("eliminated", "filestatus", AppFileConstants.APP_FILE_STATUS_OUT);
        assertResult(HireAppFileService.filterAppFileByEvent("hireSalary", ids(good, inSalary, eliminated)),
                inSalary, HireSalaryKDStringHelper.inSalary(),
                eliminated, String.format(AppFileResManagerHelper.getIsInProcessOpWarn(), "操作"));

        // The approval event reuses inJobRank and inSalary but gives each its approval-specific
        // reason.
        assertResult(HireAppFileService.filterAppFileByEvent("hireApproval", ids(good, inJobRank, inSalary)),
                inJobRank, HireJobRankKDStringHelper.jobRankInProcessForApproval(),
                inSalary, HireSalaryKDStringHelper.salaryInProcessForApproval());

        ValidateResult other = HireAppFileService.filterAppFileByEvent("hireOther", ids(good));
        assertTrue(other.getAllErrorInfo().isEmpty());
    }

    /**
     * failedAndReason alternates app file and reason, so its length divided by two is the expected
     * error count. Every message must read "number:reason". Collectors.toMap throws on a repeated
     * pk, so each failed file may appear only once.
     */
    private void assertResult(ValidateResult result, Object... failedAndReason) {
        assertEquals(Collections.singletonList(good.getPkValue()), result.getSuccessPkIds());
        Map<Object, String> errors = result.getAllErrorInfo().stream()
                .collect(Collectors.toMap(OperateErrorInfo::getPkValue, OperateErrorInfo::getMessage));
        assertEquals(failedAndReason.length / 2, errors.size());
        for (int i = 0; i < failedAndReason.length; i += 2) {
            DynamicObject failed = (DynamicObject) failedAndReason[i];
            assertEquals(failed.getString("number") + ":" + failedAndReason[i + 1], errors.get(failed.getPkValue()));
        }
    }

    /**
     * Reads each file's "id" field as a Long, the id type the service receives.
     */
    private static List<Long> ids(DynamicObject... appFiles) {
        return Arrays.stream(appFiles).map(appFile -> appFile.getLong("id")).collect(Collectors.toList());
    }
}
