/*
 * Supplies default methods that fill the header of an advertisement detail page from an
 * advertisement record. The implementing form calls init first: it picks the page's own data
 * entity, or loads the advertisement by id when the page is a different entity. It then passes
 * that record through each show method. Those methods copy values into the page model's title
 * fields or switch title controls on and off. The other methods share only the form view, its
 * model and the chosen record.
 */
package kd.tsc.tspr.business.domain.intreco.service.title;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.control.Label;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tspr.business.domain.intreco.service.IntrecoBusinessHelper;
import kd.tsc.tspr.business.domain.intreco.service.IntrecoPageHelper;

public interface AdvDetailTitleBillInterface {
    /**
     * Interface fields are implicitly public static final, so every implementer shares this one
     * logger.
     */
    Log LOGGER = LogFactory.getLog(AdvDetailTitleBillInterface.class);
    /**
     * Used as the prefix of the resource key in showWorkAddr, so renaming or moving the interface
     * changes the key that is looked up.
     */
    String MODULE = AdvDetailTitleBillInterface.class.getName();

    /***
     * 招聘人数
     */
    String RECRUITNUM_VALUE = "recruitnum_value";
    /***
     * 工作城市
     */
    String WORKADDR_CITY = "workaddr_city";
    /***
     * 赏金
     */
    String TITLE_REWARD = "title_reward";
    /***
     * 积分奖励
     */
    String TITLE_REWARD_POINT = "title_rewardpoint";
    /***
     * 时间:更新日期
     */
    String PUBLISH_TIME = "publishtime";
    /***
     * 招聘类型
     */
    String HOLDOFFTYP_VALUE = "holdofftyp_value";
    /**
     * The caption control for the recruitment type, hidden by showOtherField when the record has
     * no type.
     */
    String HOLDOFFTYP_TITLE = "holdofftyp_title";
    /***
     * 发布组织
     */
    String REQORG_VALUE = "reqorg_value";
    /***
     * 负责人
     */
    String NAME_VALUE = "name_value";
    /***
     * 赏金的Flex
     */
    String REWARD_FLEX = "reawrdflex";
    /***
     * 标题-职位类别
     */
    String POSCATEGORY_VALUE = "poscategory_value";

    /**
     * 初始化
     * @param formView
     */
    default void init(IFormView formView) {
        // Passing true to getDataEntity takes the page's current entity as the default record for
        // the show methods.
        IDataModel dataModel = formView.getModel();
        DynamicObject dyo = dataModel.getDataEntity(true);
        // The entity name decides whether the page itself is an advertisement detail or only
        // refers to one through a parameter.
        String entityName = dyo.getDataEntityType().getName();
        // 有的页面不是关联广告信息的，则需要根据参数中的广告ID查询广告信息
        if (!HRStringUtils.equals(entityName, "tsirp_intrecoadvdetail")) {
            // Any failure here, such as a missing parameter or a failed cast to Long, is caught
            // and logged. In that case dyo keeps the page's own entity and the show methods read
            // from that instead.
            try {
                // 获取参数
                FormShowParameter param = formView.getFormShowParameter();
                // 参数中的广告ID
                Long advertId = (Long) param.getCustomParam("advertId");
                // 广告信息
                dyo = IntrecoBusinessHelper.queryById(advertId);
            } catch (Exception e) {
                LOGGER.error("推荐候选人获取广告信息失败", e);
            }
        }
        // 展示招聘人数
        showRecruitNum(dataModel, dyo);
        // 工作城市
        showWorkAddr(dataModel, dyo);
        // 赏金
        showReward(formView, dyo);
        // 置顶和紧急
        showTopAndUrgent(formView, dyo);
        // 招聘类型、负责人、时间、发布组织
        showOtherField(formView, dyo);

    }

    /**
     * 赋值招聘类型、负责人、时间、发布组织
     * @param formView
     */
    default void showOtherField(IFormView formView, DynamicObject dyo) {
        // The record's values are copied into the page model, or a control is hidden when a value
        // is empty.
        IDataModel dataModel = formView.getModel();
        // 发布组织
        OrmLocaleValue reqOrg = (OrmLocaleValue) dyo.get("reqorg");
        // 刷新日期
        Date date = dyo.getDate("refreshtime");
        // 招聘类型
        DynamicObject holdOfftyp = dyo.getDynamicObject("holdofftyp");
        // 负责人
        OrmLocaleValue name = (OrmLocaleValue) dyo.get("fullname");
        // The organisation is written in the current locale's text.
        dataModel.setValue(REQORG_VALUE, reqOrg.getLocaleValue());
        dataModel.setValue(PUBLISH_TIME, date);
        // With no recruitment type, the caption is hidden and the value field is left as it was.
        if (HRObjectUtils.isEmpty(holdOfftyp)) {
            formView.setVisible(Boolean.FALSE, HOLDOFFTYP_TITLE);
        } else {
            dataModel.setValue(HOLDOFFTYP_VALUE, holdOfftyp.getLocaleString("name"));
        }
        // The whole locale value object is passed here, not one language's text as for the
        // organisation.
        dataModel.setValue(NAME_VALUE, name);
        // 获取职位类别
        DynamicObject posCategory = dyo.getDynamicObject("poscategory");
        LOGGER.info("职位类别对象:{}", posCategory);
        // The position category field is set only when the record has a category; otherwise it
        // keeps its previous value.
        if (!HRObjectUtils.isEmpty(posCategory)) {
            // 职位类别
            OrmLocaleValue posCategoryName = (OrmLocaleValue) posCategory.get("name");
            // The category name uses the locale value's default item, not the current-locale text
            // used for the organisation.
            dataModel.setValue(POSCATEGORY_VALUE, posCategoryName.getDefaultItem());
        }
    }

    /**
     * 赋值招聘人数
     */
    default void showRecruitNum(IDataModel dataModel, DynamicObject dyo) {
        // 判断是否是不限
        if (dyo.getBoolean("isrecnumlimit")) {
            // When the record is flagged as having no headcount limit, the helper's value is shown
            // instead of the stored number.
            dataModel.setValue(RECRUITNUM_VALUE, IntrecoPageHelper.getSomeNum());
        } else {
            dataModel.setValue(RECRUITNUM_VALUE, dyo.getInt("recruitnum"));
        }
    }

    /**
     * 赋值工作地址
     */
    default void showWorkAddr(IDataModel dataModel, DynamicObject dyo) {
        // The helper is asked for the record's distinct names at city level.
        String distinctWorkName = IntrecoBusinessHelper.getDistinctWorkName("city", dyo);
        String msg = ResManager.loadKDString("暂无工作城市信息", MODULE + "_1", "tsc-tspr-formplugin");
        // A null or empty result falls back to the localised "no work city information" text.
        distinctWorkName = HRStringUtils.isNotEmpty(distinctWorkName) ? distinctWorkName : msg;
        dataModel.setValue(WORKADDR_CITY, distinctWorkName);
    }

    /**
     * 赋值赏金
     */
    default void showReward(IFormView formView, DynamicObject dyo) {
        // 根据详情是否有赏金确定赏金模板是否可见
        boolean isReward = dyo.getBoolean("isreward");
        // 模板可见性
        formView.setVisible(isReward, REWARD_FLEX);
        // With rewards off, the whole reward panel is already hidden, so the amount and point
        // labels are left untouched.
        if (!isReward) {
            return;
        }
        // 赏金
        long reward = dyo.getLong("reward");
        // The amount and the points are checked separately, so either label can be hidden while
        // the panel stays visible.
        String formatVal;
        // 赏金大于0就可以显示
        if (reward > 0) {
            // 获取赏金的模板
            formatVal = IntrecoPageHelper.getRewardTpl(dyo);
            // The template is used as a String.format pattern with the reward as its only
            // argument.
            Label rewardLabel = formView.getControl(TITLE_REWARD);
            rewardLabel.setText(String.format(formatVal, reward));
        } else {
            // A reward of zero or less hides only the amount label.
            formView.setVisible(Boolean.FALSE, TITLE_REWARD);
        }
        // 积分奖励
        long rewardPoint = dyo.getLong("rewardpoint");
        // 大于0才显示
        String rewardPointText;
        // Points of zero or less hide the point label. Otherwise the helper builds the text from
        // the record itself.
        if (rewardPoint > 0) {
            rewardPointText = IntrecoPageHelper.getRewardPointTpl(dyo);
            Label rewardPointLabel = formView.getControl(TITLE_REWARD_POINT);
            rewardPointLabel.setText(rewardPointText);
        } else {
            formView.setVisible(Boolean.FALSE, TITLE_REWARD_POINT);
        }
    }

    /**
     * 置顶和紧急
     */
    default void showTopAndUrgent(IFormView view, DynamicObject dyo) {
        // Each flag drives its own title marker directly: true shows it and false hides it.
        view.setVisible(dyo.getBoolean("istop"), "title_istop");
        view.setVisible(dyo.getBoolean("isurgent"), "title_isurgent");
    }

}
