package kd.bos.form;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.control.Control;

/** Stand-in for the platform's form view: one open page, its model, controls, cache and what it shows. */
public interface IFormView {

    IDataModel getModel();

    FormShowParameter getFormShowParameter();

    IPageCache getPageCache();

    String getEntityId();

    String getPageId();

    <T extends Control> T getControl(String key);

    IFormView getView(String pageId);

    void showForm(FormShowParameter parameter);

    void sendFormAction(IFormView view);

    void setVisible(Boolean visible, String... keys);

    void setEnable(Boolean enable, String... keys);

    void setEnable(Boolean enable, int row, String... keys);

    void updateView();

    void updateView(String key);

    void updateControlMetadata(String key, Map<String, Object> metadata);

    void showTipNotification(String message);

    void showErrorNotification(String message);

    void showSuccessNotification(String message);

    void showSuccessNotification(String message, int duration);

    void showConfirm(String message, MessageBoxOptions options, ConfirmCallBackListener listener);

    void showFieldTip(FieldTip fieldTip);

    void showFieldTips(List<FieldTip> fieldTips);

    OperationResult invokeOperation(String operateKey);

    OperationResult invokeOperation(String operateKey, OperateOption option);

    void showOperationResult(OperationResult result);

    void returnDataToParent(Object returnData);

    void close();
}
