/*
 * Routes applicant-form events to the AppFileOperate implementations registered in a single static
 * instance. A static block fills the handler lists once at class load. The before-item-click,
 * item-click and before-operation dispatchers stop at the first handler whose support check
 * passes, so registration order decides which one runs. The after-operation and close-callback
 * dispatchers call every handler that claims the event, in registration order. Each list holds its
 * own handler objects, even where the same class appears in several lists.
 */
package kd.tsc.tspr.business.domain.appfile.operation;

import com.google.common.collect.Lists;

import java.util.List;

import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.plugin.AbstractFormPlugin;

public class AppFileOperateService {

    /**
     * Static initializers run in textual order, so this instance exists before the static block.
     * Its list fields are set up by the constructor, which lets the block add to them.
     */
    private static AppFileOperateService singleInstance = new AppFileOperateService();

    static {
        // Order matters here because handleBeforeItemClick stops at the first handler that claims
        // the click.
        singleInstance.beforeItemClickOperateList.add(new RecoverOperate());//恢复操作
        singleInstance.beforeItemClickOperateList.add(new AppFileFlowLockOperate());//加锁解锁
        // Before-operation handlers: only the first whose supportBefore passes is run.
        singleInstance.beforeOperateList.add(new RecommendFilterOperate());//推荐
        singleInstance.beforeOperateList.add(new ArrangeIntvOperate());//安排面试
        singleInstance.beforeOperateList.add(new HireOperate());//录用
        // After-operation handlers: all that claim the operation key run, in this order.
        singleInstance.afterOperateList.add(new EliminateOperate());//淘汰阶段
        singleInstance.afterOperateList.add(new TransferPositionOperate());//转岗
        singleInstance.afterOperateList.add(new ChangeStageStatusOperate());
        singleInstance.afterOperateList.add(new RecoverOperate());//恢复操作
        singleInstance.afterOperateList.add(new RecommendFilterOperate());//推荐
        singleInstance.afterOperateList.add(new ArrangeIntvOperate());//安排面试
        singleInstance.afterOperateList.add(new AddAppFileOperate());//添加候选人操作
        singleInstance.afterOperateList.add(new ModLabelOperate());//批量换标签
        singleInstance.afterOperateList.add(new HireOperate());//录用
        singleInstance.afterOperateList.add(new ExamOperate());//考试
        singleInstance.afterOperateList.add(new ExaminationOperate());//测评
        singleInstance.afterOperateList.add(new BackgroundSurveyOperate());//背调
        singleInstance.afterOperateList.add(new AppFileFlowLockOperate());//加锁、解锁，申请权限
        singleInstance.afterOperateList.add(new OfferOperate());//发放offer
        singleInstance.afterOperateList.add(new SaveTalentOperate());//保存到人才库
        singleInstance.afterOperateList.add(new DownloadOrPrintOperate());//下载或打印
        singleInstance.afterOperateList.add(new QACheckOperate());//问答审核
        // Close-callback handlers: like the after list, every one that claims the callback runs.
        singleInstance.closeCallBackOperateList.add(new EliminateOperate());//淘汰阶段
        singleInstance.closeCallBackOperateList.add(new ChangeStageStatusOperate());//修改阶段状态
        singleInstance.closeCallBackOperateList.add(new ExamOperate());//考试关闭回调
        singleInstance.closeCallBackOperateList.add(new ExaminationOperate());//测评关闭回调
        singleInstance.closeCallBackOperateList.add(new BackgroundSurveyOperate());//背景调查关闭回调
        singleInstance.closeCallBackOperateList.add(new ArrangeIntvOperate());//关闭回调
        singleInstance.closeCallBackOperateList.add(new RecommendFilterOperate());//推荐操作关闭回跳
        singleInstance.closeCallBackOperateList.add(new HireOperate());//录用关闭回跳
        singleInstance.closeCallBackOperateList.add(new ModLabelOperate());//批量换标签回跳
        singleInstance.closeCallBackOperateList.add(new OfferOperate());//发送offer
        singleInstance.closeCallBackOperateList.add(new TransferPositionOperate());//转岗
        singleInstance.closeCallBackOperateList.add(new SaveTalentOperate());//保存到人才库
    }


    /**
     * These lists are filled only in the static block, and nothing in this class writes to them
     * afterwards.
     */
    private final List<AppFileOperate> beforeItemClickOperateList = Lists.newArrayList();
    /**
     * Nothing is ever added to this list, so handleItemClick finds no handler and does nothing.
     */
    private final List<AppFileOperate> itemClickOperateList = Lists.newArrayList();
    private final List<AppFileOperate> beforeOperateList = Lists.newArrayList();
    private final List<AppFileOperate> afterOperateList = Lists.newArrayList();
    private final List<AppFileOperate> closeCallBackOperateList = Lists.newArrayList();

    /**
     * Private, so getInstance is the only way to reach the registered handlers.
     */
    @SuppressWarnings("unused")
    private AppFileOperateService() {
    }

    public static AppFileOperateService getInstance() {
        return singleInstance;
    }

    public void handleBeforeItemClick(AbstractFormPlugin plugin, final BeforeItemClickEvent evt) {
        // Example: for barlock the list holds RecoverOperate, then AppFileFlowLockOperate. If
        // RecoverOperate does not claim the click, the lock handler runs and the loop ends.
        for (AppFileOperate appFileOperate : beforeItemClickOperateList) {
            if (appFileOperate.supportBeforeItemClick(evt)) {
                appFileOperate.handleBeforeItemClick(plugin, evt);
                break;
            }
        }
    }

    public void handleItemClick(AbstractFormPlugin plugin, final ItemClickEvent itemClickEvent) {
        for (AppFileOperate appFileOperate : itemClickOperateList) {
            if (appFileOperate.supportItemClick(itemClickEvent)) {
                appFileOperate.handleItemClick(plugin, itemClickEvent);
                break;
            }
        }
    }

    public void handleOperateBefore(AbstractFormPlugin plugin, final BeforeDoOperationEventArgs beforeDoOperationEventArgs) {
        for (AppFileOperate appFileOperate : beforeOperateList) {
            if (appFileOperate.supportBefore(beforeDoOperationEventArgs)) {
                appFileOperate.handleBefore(plugin, beforeDoOperationEventArgs);
                break;
            }
        }
    }

    public void handleOperateAfter(AbstractFormPlugin plugin, final AfterDoOperationEventArgs afterDoOperationEventArgs) {
        // There is no break here, so an operation key claimed by two handlers triggers both.
        // AddAppFileOperate, for instance, runs only after the handlers registered before it.
        for (AppFileOperate appFileOperate : afterOperateList) {
            if (appFileOperate.supportAfter(afterDoOperationEventArgs)) {
                appFileOperate.handleAfter(plugin, afterDoOperationEventArgs);
            }
        }
    }

    public void handleOperateCloseCallBack(AbstractFormPlugin plugin, final ClosedCallBackEvent closeCallBack) {
        // As with after-operation handling, every handler that claims the callback runs, not just
        // the first.
        for (AppFileOperate appFileOperate : closeCallBackOperateList) {
            if (appFileOperate.supportCloseCallBack(closeCallBack)) {
                appFileOperate.handleCloseCallBack(plugin, closeCallBack);
            }
        }
    }
}
