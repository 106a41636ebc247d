/*
 * Checks which advert page fields are shown and editable for each operation status and channel.
 * open builds a form view over an unsaved advert whose saved channel row has the given id, and
 * passes the status and an optional reward rule as show parameters. PageAdvertContext then applies
 * the page state through the test's StateChangeAdvertPage, and each assertion reads visibility or
 * enablement straight from the view.
 */
package kd.tsc.tspr.business.domain.advertising.service.state;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.mvc.form.FormView;
import kd.bos.store.Store;
import kd.tsc.tspr.business.domain.advertising.service.AdvertBizService;

/**
 * 广告页面按操作状态与渠道显示字段
 */
class PageAdvertContextTest {

    /** 广告页面插件的状态样式：按广告渠道控制字段显示，详情页面查看态不传状态 */
    private static final StateChangeAdvertPage ADVERT_PAGE = new StateChangeAdvertPage() {
        @Override
        public void showPageViewAfterLoadData(IFormView formView, OperationStatus operationStatus) {
            // The channel id comes from the loaded advert, so the field rules follow the data
            // entity rather than any show parameter.
            long channelId = formView.getModel().getDataEntity().getLong("channel.id");
            boolean isDetailPage = operationStatus == OperationStatus.VIEW;
            // In VIEW status the operation status is replaced by null and the detail flag is set,
            // so the detail-page branch of judgeFieldShow decides field display.
            AdvertBizService.getInstance().judgeFieldShow(formView, channelId, isDetailPage ? null : operationStatus,
                    isDetailPage);
        }

        @Override
        public void showPageBar(IFormView formView, OperationStatus operationStatus) {
            // The save button stays visible in every status except VIEW.
            formView.setVisible(operationStatus != OperationStatus.VIEW, "bar_save");
        }
    };

    @BeforeEach
    void setUp() {
        Store.reset();
    }

    static FormView open(OperationStatus status, long channelId, Long rewardRule) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setStatus(status);
        // rewardrule may be null; a value such as 7 is what makes the reward field visible in the
        // second case.
        parameter.setCustomParam("rewardrule", rewardRule);
        DynamicObject channel = new DynamicObject("tsrbd_channel");
        channel.set("id", channelId);
        DynamicObject advert = new DynamicObject("tspr_advertdetailex");
        advert.set("channel", Store.save(channel));
        FormView view = new FormView(parameter, advert);
        // changePageByState is expected to apply both overrides of ADVERT_PAGE to this view before
        // it is returned, since the checks read fields from one and the save button from the
        // other.
        new PageAdvertContext(ADVERT_PAGE, view).changePageByState();
        return view;
    }

    @Test
    void fieldsFollowChannelAndState() {
        FormView intreco = open(OperationStatus.EDIT, 1180L, null);
        // On channel 1180 in EDIT status istop is shown but, as the next checks show, not
        // editable, and both reward fields stay hidden while no reward rule is passed.
        assertTrue(intreco.isVisible("istop"));
        assertTrue(intreco.isVisible("bar_save"));
        // 无置顶、加急权限时不可编辑
        assertFalse(intreco.isEnable("istop"));
        assertFalse(intreco.isEnable("isurgent"));
        assertFalse(intreco.isVisible("reward"));
        assertFalse(intreco.isVisible("isreward"));

        FormView withRule = open(OperationStatus.EDIT, 1180L, 7L);
        // With reward rule 7 the reward field appears while rewardrule itself is locked.
        assertTrue(withRule.isVisible("reward"));
        assertFalse(withRule.isEnable("rewardrule"));

        FormView detail = open(OperationStatus.VIEW, 1020L, null);
        // In detail view on channel 1020 istop stays visible, rewardpoint is hidden and the save
        // button goes away; in ADDNEW on the same channel istop is hidden.
        assertTrue(detail.isVisible("istop"));
        assertFalse(detail.isVisible("rewardpoint"));
        assertFalse(detail.isVisible("bar_save"));
        assertEquals(Boolean.FALSE, open(OperationStatus.ADDNEW, 1020L, null).isVisible("istop"));
    }
}
