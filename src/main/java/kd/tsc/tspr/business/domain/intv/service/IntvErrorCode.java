/*
 * Defines interview error codes, each with the shared tsc.tsrbs. prefix and a localized message
 * template whose %s slots the caller fills in.
 */
package kd.tsc.tspr.business.domain.intv.service;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.ErrorCode;

public class IntvErrorCode {

        /**
         * Prepends the shared prefix, so create("NULL_DATA_ERRORCODE", m) gives the code
         * tsc.tsrbs.NULL_DATA_ERRORCODE.
         */
        private static ErrorCode create(String code, String message) {
            return new ErrorCode("tsc.tsrbs." + code, message);
        }

        /**
         * 空数据
         */
        public static final ErrorCode NULL_DATA_ERRORCODE = create("NULL_DATA_ERRORCODE", ResManager.loadKDString("异常位置:%s,%s数据不存在", "IntvTemplatePlugin_6", "tsc-tsrbs-formplugin", new Object[0]));
        /**
         * 创建DataSet异常
         */
        public static final ErrorCode CREATE_DATASET_ERRORCODE = create("CREATE_DATASET_ERRORCODE", ResManager.loadKDString("异常位置:%s,应聘档案id:%s,创建DataSet异常", "IntvTemplatePlugin_7", "tsc-tsrbs-formplugin", new Object[0]));
        /**
         * DataSet资源释放异常
         */
        public static final ErrorCode CLOSE_DATASET_ERRORCODE = create("CLOSE_DATASET_ERRORCODE", ResManager.loadKDString("异常位置:%s,DataSet资源释放异常", "IntvTemplatePlugin_8", "tsc-tsrbs-formplugin", new Object[0]));

    }
