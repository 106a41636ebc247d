package kd.tsc.tspr.opplugin.appfile;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.tsc.tspr.business.domain.appfile.AppFileFlowLockHelper;
import kd.tsc.tspr.business.domain.appfile.AppFileHelper;
import kd.tsc.tspr.business.domain.appfile.AppFileOpHelper;
import kd.tsc.tspr.business.domain.appfile.AppFileResManagerHelper;

import org.apache.commons.lang3.tuple.Pair;

/**
 * Stand-in for the app's validator of the operation "validateappfile" on tspr_appfile (operation plug-ins of
 * tsc-tspr-opplugin, outside this module), built from this module's helpers: an appfile must be in process and
 * not locked by another user. The option "opname" names the operation in the message; with "ignorenumber"
 * false the message starts with the appfile's number and name.
 */
public class AppFileValidator extends AbstractValidator {

    @Override
    public void validate() {
        String opName = AppFileOpHelper.getOpName(getOption(), this);
        boolean ignoreNumber = getOption() == null || Boolean.parseBoolean(getOption().getVariableValue("ignorenumber", "true"));
        List<ExtendedDataEntity> inProcess = new ArrayList<>();
        for (ExtendedDataEntity dataEntity : getDataEntities()) {
            if (AppFileHelper.isInProcess(dataEntity.getDataEntity())) {
                inProcess.add(dataEntity);
            } else {
                addError(dataEntity, String.format(AppFileResManagerHelper.getIsInProcessOpWarn(), opName), ignoreNumber);
            }
        }
        for (Pair<ExtendedDataEntity, String> tip : AppFileFlowLockHelper.getValidateFlowLockStatusTipList(inProcess)) {
            addError(tip.getLeft(), AppFileResManagerHelper.getLockedWarn(opName), ignoreNumber);
        }
    }

    private void addError(ExtendedDataEntity dataEntity, String message, boolean ignoreNumber) {
        addErrorMessage(dataEntity, ignoreNumber ? message : AppFileOpHelper.getNoName(dataEntity.getDataEntity()) + " " + message);
    }
}
