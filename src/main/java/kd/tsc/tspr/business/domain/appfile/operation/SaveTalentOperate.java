/*
 * Drives saving application-file candidates into talent pools over several steps. After the
 * "savetalent" operation, the selected ids and the page's form id go to
 * AppFileStdRsmHelper.validateTalentRight. When the "savetalent" callback closes, its candidate
 * ids go to selectTalentPool. When the "tstpm_talenttreelistf7" picker closes, the chosen pool
 * rows are saved and an operation record is sent. The record step reads candidate ids from the
 * page cache under "candidateidswithrights", so that entry must already be there.
 */
package kd.tsc.tspr.business.domain.appfile.operation;

import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DataEntityBase;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.tsc.tspr.business.domain.appfile.AppFileHelper;
import kd.tsc.tspr.business.domain.appfile.AppFileResManagerHelper;
import kd.tsc.tspr.business.domain.appfile.list.AppFileListHelper;
import kd.tsc.tspr.business.domain.appfile.service.AppFileOpRecordService;
import kd.tsc.tspr.business.domain.appfile.service.AppFileStdRsmHelper;
import kd.tsc.tsrbs.common.enums.OpDefEnum;

public class SaveTalentOperate implements AppFileOperate {
    private static final Log logger = LogFactory.getLog(SaveTalentOperate.class);

    @Override
    public boolean supportAfter(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        return "savetalent".equals(afterDoOperationEventArgs.getOperateKey());
    }

    @Override
    public void handleAfter(AbstractFormPlugin plugin, AfterDoOperationEventArgs args) {
        List<Long> selectPkIds;
        String pageNumber;
        // A list page uses its selected rows and the ListView's bill form id; a single bill uses
        // its own entity id.
        if (plugin instanceof AbstractListPlugin) {
            selectPkIds = AppFileListHelper.getSelectPkIds((AbstractListPlugin) plugin);
            pageNumber = ((ListView) plugin.getView()).getBillFormId();
        } else {
            // On a bill form the selection is just the current record's id, wrapped in a
            // one-element list.
            selectPkIds = Lists.newArrayList(Long.valueOf(plugin.getView().getModel().getDataEntity().getLong("id")));
            pageNumber = plugin.getView().getEntityId();
        }
        AppFileStdRsmHelper.validateTalentRight(plugin, selectPkIds, pageNumber);
    }

    @Override
    public boolean supportCloseCallBack(ClosedCallBackEvent closeCallBack) {
        return "savetalent".equals(closeCallBack.getActionId()) || "tstpm_talenttreelistf7".equals(closeCallBack.getActionId());
    }

    @Override
    public void handleCloseCallBack(AbstractFormPlugin plugin, ClosedCallBackEvent closeCallBack) {
        if ("savetalent".equals(closeCallBack.getActionId())) {
            List<Object> returnData = (List<Object>) closeCallBack.getReturnData();
            if (returnData != null) {
                // Returned ids are converted through toString then Long.valueOf, so a String "7"
                // or an Integer 7 both become 7L.
                List<Long> candidateIds = returnData.stream().map(Object::toString).map(Long::valueOf).collect(Collectors.toList());
                logger.info("selectTalentPool.selectIds:{}", candidateIds);
                AppFileStdRsmHelper.selectTalentPool(plugin, candidateIds);
            }

        } else {
            ListSelectedRowCollection returnDataColl = (ListSelectedRowCollection) closeCallBack.getReturnData();
            if (returnDataColl != null) {
                // The save call comes first, and the record is sent only after it returns.
                AppFileStdRsmHelper.saveTalent(plugin, returnDataColl);
                addOpRecord(plugin, returnDataColl);
            }
        }

    }

    private void addOpRecord(AbstractFormPlugin plugin, ListSelectedRowCollection returnDataColl) {
        List<Long> candidateIds = SerializationUtils.fromJsonString(plugin.getPageCache().get("candidateidswithrights"), List.class);
        List<Long> selectPkIds;
        if (plugin instanceof AbstractListPlugin) {
            selectPkIds = AppFileListHelper.getSelectPkIds((AbstractListPlugin) plugin);
        } else {
            selectPkIds = Lists.newArrayList(Long.valueOf(plugin.getView().getModel().getDataEntity().getLong("id")));
        }
        // Keeps only those selected files whose stdrsm id is among the cached candidate ids. For
        // example, if files 10 and 11 are selected and only file 10's stdrsm id is cached, the
        // record covers file 10 alone.
        DynamicObject[] appFiles = AppFileHelper.queryAppFiles("stdrsm.id",
                new QFilter[]{
                        new QFilter("id", "in", selectPkIds),
                        new QFilter("stdrsm.id", "in", candidateIds)
                });
        // Primary keys are cast straight to Long, which assumes Long keys on the queried files.
        List<Long> appFileIdList = Arrays.stream(appFiles).map(DataEntityBase::getPkValue).map(obj -> (Long) obj).collect(Collectors.toList());
        // The names of the chosen pool rows go into the record's parameters under
        // "talentNameList".
        List<String> talentNameList = returnDataColl.stream().map(ListSelectedRow::getName).collect(Collectors.toList());
        AppFileOpRecordService.getInstance().sendOpRecord(AppFileResManagerHelper.getRecRoleName(), OpDefEnum.SAVE_TALENT,
                appFileIdList, Collections.singletonMap("talentNameList", talentNameList));
    }
}
