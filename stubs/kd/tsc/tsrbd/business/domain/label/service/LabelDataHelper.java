package kd.tsc.tsrbd.business.domain.label.service;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.store.Store;

/**
 * Stand-in for the recruitment base data's labels: labels (tsrbd_label) of object types, the add/remove label
 * pages, and the labels they return kept as tspr_label_tagobj rows (label, tagobj, tagobjtype). The pages return
 * a map {"labelIds": [...], "objIds": [...], "typeId": ...}.
 */
public class LabelDataHelper {

    public static final String ADD_TAG = "tsrbd_addtag";

    public static final String REMOVE_TAG = "tsrbd_removetag";

    public static final String TAG_OBJ = "tspr_label_tagobj";

    private LabelDataHelper() {
    }

    public static QFilter getLabelQfilter(List<Long> tagObjTypeIds) {
        return new QFilter("tagobjtype", "in", tagObjTypeIds);
    }

    public static void showAddLabelPage(AbstractFormPlugin plugin, IFormView view, List<Long> objIds, Long typeId, String pageType) {
        showLabelPage(ADD_TAG, plugin, view, objIds, typeId, pageType);
    }

    public static void showRemoveLabelPage(AbstractFormPlugin plugin, IFormView view, List<Long> objIds, Long typeId, String pageType) {
        showLabelPage(REMOVE_TAG, plugin, view, objIds, typeId, pageType);
    }

    private static void showLabelPage(String formId, AbstractFormPlugin plugin, IFormView view, List<Long> objIds, Long typeId, String pageType) {
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId(formId);
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        showParameter.setCustomParam("objIds", objIds);
        showParameter.setCustomParam("typeId", typeId);
        showParameter.setCustomParam("pagetype", pageType);
        showParameter.setCloseCallBack(new CloseCallBack(plugin, formId));
        view.showForm(showParameter);
    }

    @SuppressWarnings("unchecked")
    public static void handleCloseCallBack(ClosedCallBackEvent event, IFormView view) {
        if (!(event.getReturnData() instanceof Map)) {
            return;
        }
        Map<String, Object> returnData = (Map<String, Object>) event.getReturnData();
        List<Object> labelIds = (List<Object>) returnData.get("labelIds");
        List<Object> objIds = (List<Object>) returnData.get("objIds");
        Object typeId = returnData.get("typeId");
        for (Object objId : objIds) {
            for (Object labelId : labelIds) {
                QFilter qFilter = new QFilter("tagobj", "=", objId).and("label", "=", labelId).and("tagobjtype", "=", typeId);
                List<DynamicObject> tags = Store.query(TAG_OBJ, qFilter);
                if (ADD_TAG.equals(event.getActionId()) && tags.isEmpty()) {
                    DynamicObject tag = new DynamicObject(TAG_OBJ);
                    tag.set("label", labelId);
                    tag.set("tagobj", objId);
                    tag.set("tagobjtype", typeId);
                    Store.save(tag);
                } else if (REMOVE_TAG.equals(event.getActionId())) {
                    tags.forEach(tag -> Store.delete(TAG_OBJ, tag.getPkValue()));
                }
            }
        }
        view.showSuccessNotification("操作成功");
    }

    public static void showAppRsmListLabelPage(IFormView view, Long appFileId) {
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("tsrbd_label_show");
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        showParameter.setCustomParam("id", appFileId);
        view.showForm(showParameter);
    }
}
