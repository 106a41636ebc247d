/*
 * Checks the advert input rules, each with a passing and a failing value. goodAdvert builds an
 * advert that satisfies every rule. The tests then break fields all at once or one at a time, and
 * read either the notice text and field tips collected on the form view or the return value of a
 * single rule. Each rule that has an unlimited or negotiable flag is checked again after the flag
 * is set.
 */
package kd.tsc.tspr.business.domain.advertising.service.valid;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.form.FieldTip;
import kd.bos.form.FormShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.store.Store;

/**
 * 广告录入校验，每条规则一个合格值一个不合格值
 */
class AdvertValidateTest {

    /**
     * One day in milliseconds, 24 × 3600 × 1000 = 86,400,000, used to place dates relative to the
     * current time.
     */
    private static final long DAY = 24L * 3600 * 1000;

    @BeforeEach
    void setUp() {
        Store.reset();
    }

    /**
     * Every range runs low to high (experience 1 to 3, salary 10000 to 20000) and the end date
     * lies 30 days after now, so no rule should fire on this advert.
     */
    static DynamicObject goodAdvert() {
        DynamicObject advert = new DynamicObject("tspr_advertdetailex");
        advert.set("name", new OrmLocaleValue("Java开发"));
        advert.set("recruscene", 1L);
        advert.set("poscategory", 2L);
        advert.getDynamicObjectCollection("workaddr").addNew().set("fbasedataid_id", 3L);
        advert.set("posrespon", "开发");
        advert.set("posqual", "本科");
        advert.set("workexpdown", 1);
        advert.set("workexpup", 3);
        advert.set("recruitnum", 2);
        advert.set("salarydown", 10000L);
        advert.set("salaryup", 20000L);
        advert.set("salarytype", 4L);
        advert.set("currency", 5L);
        advert.set("education", 6L);
        advert.set("startdate", new Date());
        advert.set("enddate", new Date(System.currentTimeMillis() + 30 * DAY));
        return advert;
    }

    @Test
    void validateCommonInputShowsEveryBrokenRule() {
        // The validator gets a second goodAdvert instance, separate from the one shown in the
        // view; with every rule met the notice is empty and no tip is added.
        FormView view = new FormView(new FormShowParameter(), goodAdvert());
        CommonValidate good = new CommonValidate(goodAdvert()).validateCommonInput(view);
        assertEquals("", good.wrapperNotice().toString());
        assertTrue(view.getFieldTips().isEmpty());

        // Required fields are left unset and both ranges are inverted (experience 5 above 3,
        // salary 20000 above 10000), so every listed message is expected in a single notice.
        DynamicObject bad = new DynamicObject("tspr_advertdetailex");
        bad.set("workexpdown", 5);
        bad.set("workexpup", 3);
        bad.set("salarydown", 20000L);
        bad.set("salaryup", 10000L);
        bad.set("salarytype", 4L);
        // The start date, two days back, falls after the end date, three days back, and the end
        // date is already past, which triggers two separate date messages.
        bad.set("startdate", new Date(System.currentTimeMillis() - 2 * DAY));
        bad.set("enddate", new Date(System.currentTimeMillis() - 3 * DAY));
        view = new FormView(new FormShowParameter(), bad);
        String notice = new CommonValidate(bad).validateCommonInput(view).wrapperNotice().toString();
        for (String part : new String[]{"请按要求填写", "广告名称", "招聘场景", "招聘职位类别", "工作地点", "工作职责", "任职要求",
                "工作年限下限必须小于工作年限上限", "招聘人数", "薪资下限必须小于薪资上限", "付薪币别", "最低学历",
                "生效日期需早于截止日期", "截止日期需晚于当前日期"}) {
            assertTrue(notice.contains(part), part);
        }
        // Only failed tips are kept, and containsAll ignores order and extra keys; range breaches
        // are reported on the lower-bound fields workexpdown and salarydown.
        List<String> warned = view.getFieldTips().stream().filter(tip -> !tip.isSuccess())
                .map(FieldTip::getFieldKey).collect(Collectors.toList());
        assertTrue(warned.containsAll(List.of("name", "recruscene", "poscategory", "workaddr", "posrespon", "posqual",
                "workexpdown", "recruitnum", "salarydown", "currency", "education", "startdate", "enddate")));
    }

    @Test
    void rangeRulesHonourTheUnlimitedFlags() {
        // The flags below are set cumulatively on the same advert, and each check after a flag
        // calls only the rule that flag belongs to.
        DynamicObject advert = goodAdvert();
        // Salary 0 to 0 fails, and the left side of the returned pair names the field; once salary
        // is negotiable the rule returns null.
        advert.set("salarydown", 0L);
        advert.set("salaryup", 0L);
        assertEquals("薪资范围", CommonValidate.validateSalary(advert).getLeft());
        advert.set("issalarynego", true);
        assertNull(CommonValidate.validateSalary(advert));

        // Experience 0 to 0 yields the shared empty-value result from getValueNull until
        // isworkexplimit is set.
        advert.set("workexpdown", 0);
        advert.set("workexpup", 0);
        assertEquals(CommonValidate.getValueNull(), CommonValidate.validateWorkExp2(advert));
        advert.set("isworkexplimit", true);
        assertNull(CommonValidate.validateWorkExp2(advert));

        advert.set("recruitnum", 0);
        assertEquals("招聘人数", CommonValidate.validateRecNum(advert));
        advert.set("isrecnumlimit", true);
        assertNull(CommonValidate.validateRecNum(advert));

        advert.set("education", null);
        assertEquals("最低学历", CommonValidate.validateEdu(advert));
        advert.set("isedulimit", true);
        assertNull(CommonValidate.validateEdu(advert));
    }

    @Test
    void fieldValidHelperTipsAndShowTexts() {
        DynamicObject advert = goodAdvert();
        // An empty posqual, a zero head count and a start date 40 days out, past the end date at
        // 30 days, are the three breaks; posrespon and the salary range stay valid.
        advert.set("posqual", "");
        advert.set("recruitnum", 0);
        advert.set("startdate", new Date(System.currentTimeMillis() + 40 * DAY));
        FormView view = new FormView(new FormShowParameter(), advert);
        FieldValidHelper helper = new FieldValidHelper(view);

        helper.validField("posrespon");
        helper.validField("posqual");
        helper.validFieldNumber("recruitnum");
        // Salary 10000 to 20000 passes this range check, so no salary tip is added.
        helper.validRangeField("salaryup", "salarydown", "salarydown", "FieldValidHelper_8", "薪资下限必须小于薪资上限");
        // validRangeDate returns false for the reversed dates and leaves its warning on startdate.
        assertFalse(helper.validRangeDate("startdate", "enddate", true, "FieldValidHelper_9", "生效日期需早于截止日期"));
        List<String> warned = view.getFieldTips().stream().filter(tip -> tip.getLevel() == FieldTip.FieldTipsLevel.Warning)
                .map(FieldTip::getFieldKey).collect(Collectors.toList());
        // The warning keys are compared in order, so the tips must be added in the sequence of the
        // calls above.
        assertEquals(List.of("posqual", "recruitnum", "startdate"), warned);

        // The show texts read the advert as it is now, so each field set after the view was built
        // changes the next text: workexpdown 1 with workexpup 0 gives "1年以上", and salarydown 10000
        // with salaryup 0 gives "10000以上".
        assertEquals("0", helper.getRecruitNumShowText());
        advert.set("isrecnumlimit", true);
        assertEquals("若干", helper.getRecruitNumShowText());
        advert.set("workexpup", 0);
        assertEquals("1年以上", helper.getWorkexpShowText());
        advert.set("salaryup", 0L);
        assertEquals("10000以上", helper.getSalaryShowText());
        // The negotiable and unlimited flags replace the stored salary and education values in the
        // text.
        advert.set("issalarynego", true);
        assertEquals("面议", helper.getSalaryShowText());
        advert.set("isedulimit", true);
        assertEquals("不限", helper.getEducationShowText());
    }
}
