/*
 * Builds operation-record message models for an application-file record, fills their text from an
 * ORStructText template, and sends lists of models in one MQ call. Callers format the text with
 * getORStructText, pass it to getOpRecordModel, collect the models and hand the list to
 * sendStdRsmOpRecord. One shared instance is reached through getInstance.
 */
package kd.tsc.tspr.business.domain.intv.service.oprecord;

import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.tsc.tspr.common.enums.oprecord.ORStructText;
import kd.tsc.tsrbd.common.utils.DateUtils;
import kd.tsc.tsrbs.business.domain.oprecord.service.OprecordMQ;
import kd.tsc.tsrbs.common.entity.oprecord.OprecordMessageModel;
import kd.tsc.tsrbs.common.enums.OpDefEnum;

public class IntvORBasicService {
    private static final Log logger = LogFactory.getLog(IntvORBasicService.class);

    public static IntvORBasicService getInstance() {
        return Instance.INTV_OR_BASIC_SERVICE;
    }

    /**
     * The holder class creates the single instance when it is first loaded, which happens on the
     * first getInstance call, so no explicit locking is needed.
     */
    private static class Instance {
        private static final IntvORBasicService INTV_OR_BASIC_SERVICE = new IntvORBasicService();
    }

    private IntvORBasicService() {
    }

    /**
     * 获取操作记录公共模型
     * @param operatorName 操作员名称
     * @param resume 简历
     * @param opDefEnum 操作类型
     * @param opText 操作记录文本
     * @return 操作记录model
     */
    public OprecordMessageModel getOpRecordModel(String operatorName, DynamicObject resume, OpDefEnum opDefEnum, String opText) {
        OprecordMessageModel model = new OprecordMessageModel();
        // The operator id always comes from the current request, while the display name is
        // whatever the caller passes, so the two can differ, as with the fixed label "系统" used for
        // automatic records.
        model.setOperator(RequestContext.get().getCurrUserId());
        model.setOperatorname(operatorName);
        model.setBizobjname(resume.getString("name"));
        // Every model is bound to entity "tspr_appfile" and to the given record's id and name, so
        // resume must be a non-null record carrying "id" and "name".
        model.setBizentry("tspr_appfile");
        model.setBizobj(resume.getLong("id"));
        model.setOpnumber(opDefEnum.getCode());
        model.setOptime(DateUtils.nowDateTime());
        model.setOprtext(opText);
        logger.info("IntvORBasicService.sendStdRsmOpRecord.model:{}", model);
        return model;
    }

    /**
     * 获取结构化文本描述
     * @param orStructText 描述枚举类型
     * @param values 文本描述所需元素
     * @return 结构化文本描述
     */
    public String getORStructText(ORStructText orStructText, Object... values) {
        // String.format fills the template's placeholders in argument order. For example, a
        // three-%s template with ("Li", "Wang", "Round 1") places them in that order; too few
        // values throw MissingFormatArgumentException and extra values are ignored.
        String text = orStructText.getText();
        return String.format(text, values);
    }

    /**
     * 批量发送MQ消息
     * @param modelList 操作记录list
     */
    public void sendStdRsmOpRecord(List<OprecordMessageModel> modelList) {
        // Only KDException is caught and logged, so callers never see that kind of send failure;
        // other runtime exceptions still reach the caller.
        try {
            OprecordMQ.sendOpRecordChangeMessage(modelList);
        } catch (KDException exception) {
            logger.error("sendStdRsm error:", exception);
        }
    }

}
