/*
 * Wraps two remote calls to the positionLabelService business service, routed through
 * DispatchServiceHelper under the cloud and app ids held in the constants. Callers use the single
 * shared instance from getInstance; the helper keeps no per-call state. getLabelByPositionInfo
 * sends a position JSON string and parses the reply into a fastjson object. savePositionLabelToAi
 * forwards an id, a JSON payload and a flag and ignores any reply.
 */
package kd.tsc.tspr.business.domain.position.service;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * 职位画像标签服务：调用AI引擎生成、保存职位标签
 */
public class PositionLabelServiceHelper {

    private static final Log logger = LogFactory.getLog(PositionLabelServiceHelper.class);

    private static final String CLOUD_ID = "tsc";

    private static final String APP_ID = "tsai";

    private static final String SERVICE_NAME = "positionLabelService";

    /**
     * Created eagerly when the class loads; the private constructor keeps it the only instance.
     */
    private static final PositionLabelServiceHelper INSTANCE = new PositionLabelServiceHelper();

    private PositionLabelServiceHelper() {
    }

    public static PositionLabelServiceHelper getInstance() {
        return INSTANCE;
    }

    /**
     * 根据职位信息获取职位画像标签
     *
     * @param positionInfo 职位信息json
     * @return 标签json，引擎无结果时为 null
     */
    public JSONObject getLabelByPositionInfo(String positionInfo) {
        String label = (String) DispatchServiceHelper.invokeBizService(CLOUD_ID, APP_ID, SERVICE_NAME,
                "getPositionLabel", positionInfo);
        logger.info("PositionLabelServiceHelper.getLabelByPositionInfo.label:{}", label);
        // A null or empty reply returns null, so callers must null-check, and JSON.parseObject
        // only ever sees non-empty text.
        if (HRStringUtils.isEmpty(label)) {
            return null;
        }
        return JSON.parseObject(label);
    }

    /**
     * 保存职位画像到AI引擎
     *
     * @param positionId        职位id
     * @param info              标签json或职位信息json
     * @param isRawPositionJson true 时 info 为职位信息json，由引擎生成标签
     */
    public void savePositionLabelToAi(Long positionId, String info, Boolean isRawPositionJson) {
        logger.info("PositionLabelServiceHelper.savePositionLabelToAi.positionId:{},isRawPositionJson:{}", positionId,
                isRawPositionJson);
        DispatchServiceHelper.invokeBizService(CLOUD_ID, APP_ID, SERVICE_NAME, "savePositionLabel", positionId, info,
                isRawPositionJson);
    }
}
