package kd.bos.form.operate;

import kd.bos.dataentity.entity.LocaleString;

/** Stand-in for the platform's form operation: the key and name of the operation a form runs. */
public class FormOperate {

    private final String operateKey;
    private final LocaleString operateName;

    public FormOperate(String operateKey, LocaleString operateName) {
        this.operateKey = operateKey;
        this.operateName = operateName;
    }

    public String getOperateKey() {
        return operateKey;
    }

    public LocaleString getOperateName() {
        return operateName;
    }
}
