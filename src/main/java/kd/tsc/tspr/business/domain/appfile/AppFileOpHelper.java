/*
 * Provides static, stateless helpers for application-file operations. It re-invokes lock or unlock
 * after a confirmation and opens the arrange-interview form. It builds short "number: name" lists
 * for multi-record messages and shows an operation result either inline or in a summary dialog. It
 * also runs the "validateappfile" operation, copying its outcome into a ValidateResult, and checks
 * requested field keys against the tspr_appfile metadata for web API calls. Both
 * getErrorMulTipHead overloads format entries through getNoName, and getValidateExtFieldsRet
 * checks keys through validateKeys.
 */
package kd.tsc.tspr.business.domain.appfile;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.base.BaseShowParameter;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.DataEntitySerializer;
import kd.bos.dataentity.serialization.DataEntitySerializerOption;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.api.WebApiContext;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.entity.validate.ValidateResult;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.service.operation.OperationServiceImpl;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tspr.common.constants.api.ApiCommonConstants;
import kd.tsc.tsrbd.common.dto.TSCBaseResponseDTO;
import kd.tsc.tsrbd.common.enums.TSCErrorCodeEnum;

import org.apache.commons.lang3.tuple.Pair;

public class AppFileOpHelper {


    /**
     * Used only to log the operation name in showOperationResult.
     */
    private final static Log logger = LogFactory.getLog(AppFileOpHelper.class);

    /**
     * Blocks instantiation; all members are static.
     */
    private AppFileOpHelper() {
    }

    /**
     * Acts only on a Yes answer. Callback ids "lock" and "unlock" re-invoke the operation of the
     * same name; any other id or answer is ignored.
     */
    public static void handleConfirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent, AbstractFormPlugin plugin) {
        if (MessageBoxResult.Yes == messageBoxClosedEvent.getResult()) {
            if ("lock".equals(messageBoxClosedEvent.getCallBackId())) {
                plugin.getView().invokeOperation("lock");
            } else if ("unlock".equals(messageBoxClosedEvent.getCallBackId())) {
                plugin.getView().invokeOperation("unlock");
            }
        }
    }

    /**
     * Same as the three-argument form with no error tip.
     */
    public static void showFormArrangeInterview(List<Long> appFileIds, AbstractFormPlugin plugin) {
        showFormArrangeInterview(appFileIds, plugin, null);
    }

    /**
     * An empty list opens nothing. Position and stage are looked up from the first id only and
     * passed for the whole list. The close callback id "tssrm_argintv" lets the plugin recognise
     * when the form returns.
     */
    public static void showFormArrangeInterview(List<Long> appFileIds, AbstractFormPlugin plugin, String errorTip) {
        if (!appFileIds.isEmpty()) {
            BaseShowParameter formShowParameter = new BaseShowParameter();
            formShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            formShowParameter.setFormId("tssrm_argintv");
            formShowParameter.setCustomParam("appFileId", appFileIds);
            Pair<Long, Long> positionAndStage = AppFileHelper.getPositionAndStageByAppFileId(appFileIds.get(0));
            formShowParameter.setCustomParam("position", positionAndStage.getLeft());
            formShowParameter.setCustomParam("recrustg", positionAndStage.getRight());
            formShowParameter.setCaption(ResManager.loadKDString("安排面试", "ArrangeIntvOperate_1", "tsc-tspr-business", new Object[0]));
            formShowParameter.setCloseCallBack(new CloseCallBack(plugin, "tssrm_argintv"));
            formShowParameter.setShowTitle(true);
            formShowParameter.setCustomParam("errorTip", errorTip);
            plugin.getView().showForm(formShowParameter);
        }
    }

    /**
     * With more than three records, the localized template receives the first three "number: name"
     * labels and the total count; five records give three labels and 5. With three or fewer, every
     * label is joined with "、", and an empty list gives an empty string.
     */
    public static String getErrorMulTipHead(List<DynamicObject> appFiles) {
        if (appFiles.size() > 3) {
            String tip = AppFileResManagerHelper.getErrorMulTipHeadLocalDesc();
            String one = getNoName(appFiles.get(0));
            String two = getNoName(appFiles.get(1));
            String three = getNoName(appFiles.get(2));
            return String.format(tip, one, two, three, appFiles.size());
        } else {
            return String.format(Locale.ROOT, "%s", appFiles.stream().map(AppFileOpHelper::getNoName).collect(Collectors.joining("、")));
        }
    }

    /**
     * Uses the same more-than-three rule as the DynamicObject overload. Each pair holds a number
     * on the left and a name on the right, and isShowNumber false uses names only. For example,
     * pairs ("001","x") and ("002","y") with true give "001: x、002: y", and with false give "x、y".
     */
    public static String getErrorMulTipHead(List<Pair<String, String>> numberNamePairList, boolean isShowNumber) {
        if (numberNamePairList.size() > 3) {
            String tip = AppFileResManagerHelper.getErrorMulTipHeadLocalDesc();
            String one;
            String two;
            String three;
            if (isShowNumber) {
                one = getNoName(numberNamePairList.get(0).getLeft(), numberNamePairList.get(0).getRight());
                two = getNoName(numberNamePairList.get(1).getLeft(), numberNamePairList.get(1).getRight());
                three = getNoName(numberNamePairList.get(2).getLeft(), numberNamePairList.get(2).getRight());
            } else {
                one = numberNamePairList.get(0).getRight();
                two = numberNamePairList.get(1).getRight();
                three = numberNamePairList.get(2).getRight();
            }
            return String.format(tip, one, two, three, numberNamePairList.size());
        } else {
            if (isShowNumber) {
                return String.format(Locale.ROOT, "%s", numberNamePairList.stream()
                        .map(pair -> getNoName(pair.getLeft(), pair.getRight())).collect(Collectors.joining("、")));
            }
            return String.format(Locale.ROOT, "%s", numberNamePairList.stream()
                    .map(Pair::getRight).collect(Collectors.joining("、")));
        }
    }

    public static String getNoName(DynamicObject appFile) {
        return getNoName(appFile.getString("number"), appFile.getString("name"));
    }

    /**
     * Locale.ROOT keeps the output independent of the server locale; null parts print as "null".
     */
    public static String getNoName(String number, String name) {
        return String.format(Locale.ROOT, "%s: %s", number, name);
    }

    /**
     * Suppresses the platform's own message, then picks how to present the result. It shows the
     * standard result inline when errors plus successes total at most one, or when nothing
     * succeeded. Otherwise it opens a modal summary. For example, 3 successes and 2 errors open
     * the dialog, while 0 successes and 4 errors stay inline.
     */
    public static void showOperationResult(AbstractFormPlugin plugin, AfterDoOperationEventArgs args) {
        FormOperate operate = (FormOperate) args.getSource();
        String operateName = operate.getOperateName().getLocaleValue();
        logger.info("showOperationResult.opName:{}", operateName);
        OperationResult operationResult = args.getOperationResult();
        operationResult.setShowMessage(false);
        List<IOperateInfo> errorInfos = operationResult.getAllErrorOrValidateInfo();
        if ((errorInfos.size() + operationResult.getSuccessPkIds().size() <= 1) ||
                operationResult.getSuccessPkIds().isEmpty()) {
            plugin.getView().showOperationResult(operationResult);
        } else {
            FormShowParameter parameters = new FormShowParameter();
            parameters.getOpenStyle().setShowType(ShowType.Modal);
            parameters.setFormId("tspr_appfileopresult");
            parameters.setShowTitle(false);
            parameters.setCustomParam("operateName", operateName);
            Map<Object, Object> pkNumbers = Maps.newHashMap();
            // Maps each success pk to its bill number when bill numbers exist, otherwise to
            // itself, so the dialog has a label for every success.
            if (operationResult.getSuccessPkIds() != null && !operationResult.getSuccessPkIds().isEmpty()) {
                if (!operationResult.getBillNos().isEmpty()) {
                    pkNumbers.putAll(operationResult.getBillNos());
                } else {
                    pkNumbers = operationResult.getSuccessPkIds().stream().collect(Collectors.toMap(pkId -> pkId, pkId -> pkId));
                }
            }
            parameters.setCustomParam("pkNumbers", pkNumbers);
            parameters.setCustomParam("successPkIds", operationResult.getSuccessPkIds());
            // Complex properties are included so the serialized result keeps its nested error
            // details for the dialog to rebuild.
            DataEntitySerializerOption option = new DataEntitySerializerOption();
            option.setIncludeComplexProperty(true);
            String serialResult = DataEntitySerializer.serializerToString(operationResult, option);
            parameters.setCustomParam("operationresult", serialResult);

            int successCount = operationResult.getSuccessPkIds().size();
            // Failures are bill count minus successes; for example, 5 bills with 3 successes give
            // 2 failed.
            String title = String.format(ResManager.loadKDString("共%1$s条数据，可以继续进行%2$s%3$s条，失败的%4$s条",
                    "AppFileOpHelper_3", "tsc-tspr-business", new Object[0]), operationResult.getBillCount(), operateName,
                    successCount, operationResult.getBillCount() - successCount);
            parameters.setCustomParam("title", title);
            List<String> list = Lists.newArrayList();
            int len = errorInfos.size();
            // Only the first five error messages are passed, and hasMore flags the rest; for
            // example, 7 errors send 5 messages with hasMore true.
            for (int index = 0; index < 5 && index < len; index++) {
                list.add(errorInfos.get(index).getMessage());
            }
            parameters.setCustomParam("hasMore", errorInfos.size() > 5);
            parameters.setCustomParam("errorMsg", list);
            // The callback id is the operation key plus "operateresult", so the plugin can tell
            // which operation's dialog closed.
            parameters.setCloseCallBack(new CloseCallBack(plugin, operate.getOperateKey() + "operateresult"));
            plugin.getView().showForm(parameters);
        }
    }

    /**
     * Runs "validateappfile" on tspr_appfile in-process, passing opname and ignorenumber as option
     * variables; validators recover opname through getOpName. The bill numbers, each error or
     * validation info, the success ids and the bill count are copied into a new ValidateResult.
     */
    public static ValidateResult validateAppFiles(List<Long> appFileIdList, String opName, boolean ignoreNumber) {
        ValidateResult validateResult = new ValidateResult();
        OperateOption operateOption = OperateOption.create();
        operateOption.setVariableValue("opname", opName);
        operateOption.setVariableValue("ignorenumber", String.valueOf(ignoreNumber));
        OperationServiceImpl operationService = new OperationServiceImpl();
        OperationResult operationResult = operationService.localInvokeOperation("validateappfile", "tspr_appfile", appFileIdList.toArray(), operateOption);
        validateResult.setBillNos(operationResult.getBillNos());
        for(IOperateInfo iOperateInfo:operationResult.getAllErrorOrValidateInfo()){
            validateResult.addErrorInfo((OperateErrorInfo) iOperateInfo);
        }
        validateResult.setSuccessPkIds(operationResult.getSuccessPkIds());
        validateResult.setBillCount(operationResult.getBillCount());
        return validateResult;
    }

    /**
     * Prefers the "opname" variable, such as the one set by validateAppFiles. It falls back to the
     * validator's own operation name when the option is null or the variable is empty.
     */
    public static String getOpName(OperateOption operateOption, AbstractValidator validator) {
        if (operateOption != null) {
            String opName = operateOption.getVariableValue("opname", null);
            if (HRStringUtils.isNotEmpty(opName)) {
                return opName;
            }
        }
        return validator.getOperationName();
    }

    /**
     * Returns the keys that are not fields of tspr_appfile, in input order with duplicates kept;
     * an empty result means every key matched.
     */
    public static List<String> validateKeys(Collection<String> inputKeys) {
        List<String> noKeys = Lists.newArrayList();
        Set<String> keys = EntityMetadataCache.getDataEntityType("tspr_appfile").getAllFields().keySet();
        for (String key : inputKeys) {
            if (!keys.contains(key)) {
                noKeys.add(key);
            }
        }
        return noKeys;
    }

    /**
     * Returns null when the value is absent, an empty string, or lists only known fields, and a
     * failure DTO otherwise. A non-empty string is split on commas and appended to the caller's
     * extFields, so the caller sees the parsed keys. The whole list, including any entries it
     * already held, is then checked. For example, "a,b" adds two keys, and a failure is returned
     * if either is not a field.
     */
    public static TSCBaseResponseDTO getValidateExtFieldsRet(WebApiContext ctx, List<String> extFields, String extField) {
        Object extFieldsObj = ctx.getData().get(extField);
        if (extFieldsObj instanceof String) {
            if (HRStringUtils.isNotEmpty(extFieldsObj.toString())) {
                Collections.addAll(extFields, extFieldsObj.toString().split(","));
                List<String> nokeys = validateKeys(extFields);
                if (!nokeys.isEmpty()) {
                    return TSCBaseResponseDTO.fail(TSCErrorCodeEnum.PARAM_VERIFICATION_FAILED,
                            ApiCommonConstants.getErrorParamDesc(extField));
                }
            }
        } else if (extFieldsObj != null) {
            // Any non-null value that is not a String, such as a JSON array, is rejected as a type
            // mismatch.
            return TSCBaseResponseDTO.fail(TSCErrorCodeEnum.PARAM_TYPE_MISMATCH,
                    ApiCommonConstants.getErrorFmtParamDesc(extField));
        }
        return null;
    }
}
