package kd.bos.mvc.form;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.base.BaseShowParameter;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.FormDataModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FieldTip;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.PageCache;
import kd.bos.form.control.Control;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.list.ListView;
import kd.bos.servicehelper.operation.OperationServiceHelper;

/**
 * Stand-in for the platform's form view. A test opens a page as {@code new FormView(showParameter, dataEntity)}
 * (its model is a {@link FormDataModel} over dataEntity), adds the controls the code reaches with
 * {@link #addControl}, and reads back what the code asked for: forms shown (each also opened as a view
 * found by its page id), messages and notifications, invoked operations, field tips, visible/enabled
 * keys, control metadata, data returned to the parent and whether the page closed.
 * Operations other than "refresh" run through the operation service on the model's data entity;
 * "refresh" reads the data entity again from the store.
 */
public class FormView implements IFormView {

    private final FormShowParameter formShowParameter;
    private final IDataModel model;
    private final IPageCache pageCache = new PageCache();
    private final Map<String, Control> controls = new HashMap<>();
    private Map<String, IFormView> views = new HashMap<>();
    private final List<FormShowParameter> shownForms = new ArrayList<>();
    private final List<String> messages = new ArrayList<>();
    private final List<String> invokedOperations = new ArrayList<>();
    private final List<FieldTip> fieldTips = new ArrayList<>();
    private final Map<String, Boolean> visible = new HashMap<>();
    private final Map<String, Boolean> enable = new HashMap<>();
    private final Map<String, Map<String, Object>> controlMetadata = new HashMap<>();
    private Object returnData;
    private boolean closed;

    public FormView(FormShowParameter formShowParameter, DynamicObject dataEntity) {
        this.formShowParameter = formShowParameter;
        this.model = new FormDataModel(dataEntity);
        views.put(getPageId(), this);
    }

    public void addControl(Control control) {
        control.setView(this);
        controls.put(control.getKey(), control);
    }

    @Override
    public IDataModel getModel() {
        return model;
    }

    @Override
    public FormShowParameter getFormShowParameter() {
        return formShowParameter;
    }

    @Override
    public IPageCache getPageCache() {
        return pageCache;
    }

    @Override
    public String getEntityId() {
        return model.getDataEntityType().getName();
    }

    @Override
    public String getPageId() {
        return formShowParameter.getPageId();
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends Control> T getControl(String key) {
        return (T) controls.get(key);
    }

    @Override
    public IFormView getView(String pageId) {
        return views.get(pageId);
    }

    /** Records the parameter and opens the form as a view of this page's session, over the row it names if stored. */
    @Override
    public void showForm(FormShowParameter parameter) {
        shownForms.add(parameter);
        String rootPageId = formShowParameter.getRootPageId();
        parameter.setRootPageId(rootPageId == null ? getPageId() : rootPageId);
        FormView view;
        if (parameter instanceof ListShowParameter) {
            view = new ListView((ListShowParameter) parameter);
        } else {
            view = new FormView(parameter, new DynamicObject(parameter.getFormId()));
            if (parameter instanceof BaseShowParameter && ((BaseShowParameter) parameter).getPkId() != null) {
                view.getModel().load(((BaseShowParameter) parameter).getPkId());
            }
        }
        view.views = views;
        views.put(parameter.getPageId(), view);
    }

    /** The actions of another view reach the client with this one; here they are already applied. */
    @Override
    public void sendFormAction(IFormView view) {
    }

    @Override
    public void setVisible(Boolean visible, String... keys) {
        for (String key : keys) {
            this.visible.put(key, visible);
        }
    }

    @Override
    public void setEnable(Boolean enable, String... keys) {
        for (String key : keys) {
            this.enable.put(key, enable);
        }
    }

    @Override
    public void setEnable(Boolean enable, int row, String... keys) {
        for (String key : keys) {
            this.enable.put(key + "#" + row, enable);
        }
    }

    /** The view shows the model as it is; nothing to push. */
    @Override
    public void updateView() {
    }

    @Override
    public void updateView(String key) {
    }

    @Override
    public void updateControlMetadata(String key, Map<String, Object> metadata) {
        controlMetadata.computeIfAbsent(key, k -> new HashMap<>()).putAll(metadata);
    }

    @Override
    public void showTipNotification(String message) {
        messages.add(message);
    }

    @Override
    public void showErrorNotification(String message) {
        messages.add(message);
    }

    @Override
    public void showSuccessNotification(String message) {
        messages.add(message);
    }

    @Override
    public void showSuccessNotification(String message, int duration) {
        messages.add(message);
    }

    @Override
    public void showConfirm(String message, MessageBoxOptions options, ConfirmCallBackListener listener) {
        messages.add(message);
    }

    @Override
    public void showFieldTip(FieldTip fieldTip) {
        fieldTips.add(fieldTip);
    }

    @Override
    public void showFieldTips(List<FieldTip> fieldTips) {
        this.fieldTips.addAll(fieldTips);
    }

    @Override
    public OperationResult invokeOperation(String operateKey) {
        return invokeOperation(operateKey, OperateOption.create());
    }

    @Override
    public OperationResult invokeOperation(String operateKey, OperateOption option) {
        invokedOperations.add(operateKey);
        if ("refresh".equals(operateKey)) {
            model.load(model.getDataEntity().getPkValue());
            OperationResult result = new OperationResult();
            result.setSuccess(true);
            return result;
        }
        return OperationServiceHelper.executeOperate(operateKey, getEntityId(),
                new DynamicObject[]{model.getDataEntity()}, option);
    }

    /** Shows the errors of the result, or its message when there are none. */
    @Override
    public void showOperationResult(OperationResult result) {
        List<IOperateInfo> infos = result.getAllErrorOrValidateInfo();
        if (infos.isEmpty() && result.getMessage() != null) {
            messages.add(result.getMessage());
        }
        for (IOperateInfo info : infos) {
            messages.add(info.getMessage());
        }
    }

    @Override
    public void returnDataToParent(Object returnData) {
        this.returnData = returnData;
    }

    @Override
    public void close() {
        closed = true;
    }

    public List<FormShowParameter> getShownForms() {
        return shownForms;
    }

    public List<String> getMessages() {
        return messages;
    }

    public List<String> getInvokedOperations() {
        return invokedOperations;
    }

    public List<FieldTip> getFieldTips() {
        return fieldTips;
    }

    /** Whether the code last made the key visible; null when it never said. */
    public Boolean isVisible(String key) {
        return visible.get(key);
    }

    /** Whether the code last enabled the key; null when it never said. */
    public Boolean isEnable(String key) {
        return enable.get(key);
    }

    public Boolean isEnable(String key, int row) {
        return enable.get(key + "#" + row);
    }

    public Map<String, Object> getControlMetadata(String key) {
        return controlMetadata.get(key);
    }

    public Object getReturnData() {
        return returnData;
    }

    public boolean isClosed() {
        return closed;
    }
}
