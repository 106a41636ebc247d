/*
 * Answers yes/no questions about an application file's offer. Whether the offer is invalid and
 * whether a new offer may be added are both asked of the tso offer services. Whether the file's
 * current recruitment stage belongs to the offer stage group is found by loading the stage record.
 */
package kd.tsc.tspr.business.domain.appfile.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tsrbd.common.enums.TSRBDPreDataEnum;

public class AppFileOfferHelper {

	private static final Log LOG = LogFactory.getLog(AppFileOfferHelper.class);

	private AppFileOfferHelper() {
		throw new IllegalStateException("Utility class");
	}

	/**
	 * 判断当前Offer状态是否无效
	 */
	public static boolean validateOfferStatus(final DynamicObject appFile) {
		// A failure of the remote call is logged and reported as false, so an unknown status
		// counts as not invalid. This includes a null reply, which fails unboxing inside the try.
		try {
			final Long appFileId = appFile.getLong("id");
			LOG.info("validateOfferStatus.appFileId:{}", appFileId);
			return (Boolean) DispatchServiceHelper.invokeBizService("tsc", "tso", "offerBaseServiceApi", "isInvalid",
					new Object[] { appFileId });
		} catch (final Exception ex) {
			LOG.error("validateOfferStatus.error", ex);
			return false;
		}
	}

	/**
	 * offer阶段
	 */
	public static boolean validateInOfferStage(DynamicObject appFile) {
		// 获取申请当前流程所处的阶段
		long stageId = appFile.getLong("recrustg.id");
		return validateInOfferStage(Long.valueOf(stageId));

	}

	public static boolean validateInOfferStage(Long stageId) {
		// 查询阶段对应的阶段组，判断阶段组是否是offer阶段
		HRBaseServiceHelper helper = new HRBaseServiceHelper("tsrbd_recrustgnew");
		// Loads the stage from tsrbd_recrustgnew by its id.
		DynamicObject stage = helper.queryOne(stageId);
		// The result is true only when the stage's group id equals the predefined offer stage-type
		// id.
		return TSRBDPreDataEnum.RECSTGTYPE_OFFER.getId().equals(stage.getLong("group.id"));
	}

	/**
	 * Checks the btn_new_offer permission for the given organisation. As in validateOfferStatus,
	 * an exception or a null reply yields false, so the right is denied.
	 */
	public static boolean hasAddOfferRight(Long appFileOrgId) {
		try {
			return (Boolean) DispatchServiceHelper.invokeBizService("tsc", "tso", "offerPermissServiceApi", "hasOfferPermiss",
					new Object[] { "btn_new_offer", appFileOrgId });
		} catch (Exception ex) {
			LOG.error("appFile.hasAddOfferRight.error", ex);
			return Boolean.FALSE;
		}
	}

}
