/*
 * Keeps track of which application files are selected in a form, as JSON array text of ids. A
 * non-empty value under the page cache key "appFileIds" takes precedence over the custom show
 * parameter of the same name. The ids are parsed into Longs and looked up through
 * AppFileDataHelper. Each file's photo, name and id are then written into the "entryentity" grid.
 * Deleting grid rows removes their ids from the list and writes the rest back to the page cache,
 * so later reads see the reduced list. One shared instance is held by a nested holder class.
 */
package kd.tsc.tspr.business.domain.appfile.portrait;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.control.EntryData;
import kd.bos.form.control.EntryGrid;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tspr.business.domain.appfile.AppFileDataHelper;

/**
 * @Description 已选应聘档案帮助类
 * 已选应聘档案id保存在页面缓存中
 */
public class CommonSelectedAppFileService {

    private CommonSelectedAppFileService() {
    }

    /**
     * The nested Instance class is initialized on the first call, under Java class-loading rules,
     * so the instance is built once and only when first needed.
     */
    public static CommonSelectedAppFileService getInstance() {
        return Instance.SELECTEDAPPFILE_INSTANCE;
    }

    private static class Instance {
        private static CommonSelectedAppFileService SELECTEDAPPFILE_INSTANCE = new CommonSelectedAppFileService();
    }

    /**
     * @description 获取已选应聘档案id集合 逻辑
     * 1. 先判断有没有移除的, 使用页面缓存上的应聘档案id集合
     * 2. 如果为空取初始化参数的
     * 3. 如果为空，返回空字符串
     * @param formView 表单视图
     * @return java.lang.String
     */
    public String getSelectedAppFileIdListStr(IFormView formView) {
        FormShowParameter formShowParameter = formView.getFormShowParameter();
        // [\"1647229063029352448\",\"1663282427363446784\"]
        String str = null;
        // Any non-empty cached text wins, even when the show parameter is also set, so a list
        // edited by deleteAppFiles replaces the one the form was opened with.
        if (HRStringUtils.isNotEmpty(formView.getPageCache().get("appFileIds"))) {
            // 用修改后的值，主要是为了移除
            str = formView.getPageCache().get("appFileIds");
        } else if (formShowParameter.getCustomParam("appFileIds") != null) {
            str = (String) formShowParameter.getCustomParam("appFileIds");
        }
        // The result is never null; an empty string means nothing is selected.
        return (str == null) ? "" : str;
    }

    public List<Long> getSelectedAppFileIds(IFormView formView) {
        String appFileIdListStr = getSelectedAppFileIdListStr(formView);
        if (HRStringUtils.isEmpty(appFileIdListStr)) {
            // The returned empty list is the shared immutable one from Collections.
            return Collections.emptyList();
        }
        List<Long> appFileIds = SerializationUtils.fromJsonStringToList(appFileIdListStr, Long.class);
        return appFileIds;
    }

    /**
     * 查询已选应聘档案信息
     *
     * @param formView 表单视图
     * @return 应聘档案
     */
    public DynamicObject[] getAppFileInfos(IFormView formView) {
        List<Long> appFileIds = getSelectedAppFileIds(formView);
        DynamicObject[] appFileInfos = AppFileDataHelper.queryAppFileNameAndPhoto(appFileIds);
        return appFileInfos;
    }

    public void initAppFileInfo(IFormView formView) {
        DynamicObject[] appFileInfos = getAppFileInfos(formView);
        // With no files found the method returns before touching the model, so existing grid rows
        // stay as they are.
        if (appFileInfos == null || appFileInfos.length == 0) {
            return;
        }
        AbstractFormDataModel model = (AbstractFormDataModel) formView.getModel();
        int showNumber = appFileInfos.length;
        // 头像页面最多展示10条
        if (HRStringUtils.equals("tspr_head_portrait", formView.getEntityId())) {
            showNumber = 10;
        }
        // beginInit and endInit bracket the batch row creation, and updateView afterwards makes
        // the new rows visible in the grid.
        model.beginInit();
        TableValueSetter tableValueSetter = new TableValueSetter();
        tableValueSetter.addField("picturefield");
        tableValueSetter.addField("name");
        tableValueSetter.addField("id");
        for (int i = 0; i < appFileInfos.length && i < showNumber; i++) {
            DynamicObject appFileInfo = appFileInfos[i];
            // Values are given in the same order as the addField calls: photo, read from the
            // related "appres.photo" field, then name, then id.
            tableValueSetter.addRow(appFileInfo.get("appres.photo"), appFileInfo.get("name"), appFileInfo.get("id"));
        }
        model.batchCreateNewEntryRow("entryentity", tableValueSetter);
        model.endInit();
        formView.updateView("entryentity");
    }

    public void deleteAppFiles(IFormView formView) {
        // The ids are read from the grid data before the rows are deleted, since the selected row
        // indexes would not point to the same rows afterwards.
        EntryGrid entryGrid = (EntryGrid) formView.getControl("entryentity");
        int[] selectRows = entryGrid.getSelectRows();
        EntryData entryData = entryGrid.getEntryData();
        DynamicObject[] dataEntitys = entryData.getDataEntitys();
        List<Long> removeAppFileIds = new ArrayList<>(selectRows.length);
        for (int selectRow : selectRows) {
            removeAppFileIds.add(dataEntitys[selectRow].getLong("id"));
        }
        formView.getModel().deleteEntryRows("entryentity", selectRows);
        // Ids are removed from the stored list, not from the grid, and removeAll drops every
        // occurrence of each removed id.
        List<Long> appFileIds = getSelectedAppFileIds(formView);
        appFileIds.removeAll(removeAppFileIds);
        updateAppFileInfo(formView,SerializationUtils.toJsonString(appFileIds));
        // The refresh operation runs only after the reduced list has been written to the page
        // cache.
        formView.invokeOperation("refresh");
    }

    // 页面缓存,临时保存应聘档案主键
    public void updateAppFileInfo(IFormView formView,String appFileIdStr) {
        // Overwrites the cached list; getSelectedAppFileIdListStr reads this text back as a JSON
        // array of ids.
        formView.getPageCache().put("appFileIds",appFileIdStr);
    }


}
