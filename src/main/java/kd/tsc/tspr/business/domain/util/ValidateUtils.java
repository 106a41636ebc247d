/*
 * Field validators that each return a pass flag paired with a localized error message, except the
 * card check, which returns a bare Boolean. A phone number must pass an i18n parse, then a format
 * check against the parsed countries, then a 30-character cap, in that order. The license check
 * fails only on a forbidden info type. Card numbers are either passed to a remote service or
 * checked with a character rule.
 */
package kd.tsc.tspr.business.domain.util;

import com.alibaba.fastjson.JSONObject;

import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.i18n.api.model.TelephoneParseResult;
import kd.bos.i18n.mservice.I18nServiceHelper;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.bussiness.cert.HRCertCommonHelper;
import kd.hr.hbp.bussiness.cert.HRCertPromptInfoTypeEnum;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tspr.business.domain.rpc.IBosRpcService;
import kd.tsc.tspr.business.domain.rpc.impl.BosRpcServiceImpl;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Pair;

public class ValidateUtils {

  private static final Log log = LogFactory.getLog(ValidateUtils.class);

  private static final String CARD_TYPE_NUMBER = "1010_S";

  public static Pair<Boolean, String> validatePhone(String phone) {
    //为空时不校验
    if (HRStringUtils.isEmpty(phone)) {
      // Returns null rather than a pair, so callers must test for null before reading the result.
      return null;
    }

    String validateErrorMsg = ResManager.loadKDString("手机号格式错误。", "ValidateUtils_0", "tsc-tspr-business", new Object[0]);
    try {
      TelephoneParseResult telephoneParseResult = I18nServiceHelper.parseTelephone(phone);
      if (telephoneParseResult == null || !telephoneParseResult.isSuccess()) {
        log.info("Fail I18nServiceHelper.parseTelephone");
        return Pair.of(Boolean.FALSE, validateErrorMsg);
      }

      // Checks the parsed number against every country the parser matched for it.
      Map<String, String> validateResult = I18nServiceHelper.verifyTelephoneNumberFormat(
          telephoneParseResult.getTelephone(),
        telephoneParseResult.getCountryList().toArray(new String[0]));

      if (validateResult != null) {
        log.info("validateResult:" + JSONObject.toJSONString(validateResult));
      }
      // If the "code" key is missing, the default "true" lets the number pass; any value that does
      // not parse as true fails.
      if (validateResult == null || !Boolean.parseBoolean(validateResult.getOrDefault("code", Boolean.TRUE.toString()))) {
        log.info("Fail I18nServiceHelper.verifyTelephoneNumberFormat");
        return Pair.of(Boolean.FALSE, validateErrorMsg);
      }
    } catch (Exception e) {
      log.error(e);
      return Pair.of(Boolean.FALSE, validateErrorMsg);
    }

    //最大30位
    if (phone.length() > 30) {
      validateErrorMsg = ResManager.loadKDString("手机号长度不能大于30。", "ValidateUtils_1", "tsc-tspr-business", new Object[0]);
      return Pair.of(Boolean.FALSE, validateErrorMsg);
    }

    return Pair.of(Boolean.TRUE, "");
  }

  public static Pair<Boolean, String> validateVerifyCert(String bizAppID, String bizObjId, Integer number){
    Map<String, String> verifyResult = HRCertCommonHelper.verifyCertCount(bizAppID, bizObjId, number);
    String verifyCertInfoType = verifyResult.get("infoType");
    // Only a FORBIDDEN info type denies; any other or absent info type passes.
    if (HRStringUtils.equals(HRCertPromptInfoTypeEnum.FORBIDDEN.getName(), verifyCertInfoType)) {
      String errorMsg =  ResManager.loadKDString("许可数量已超，请联系管理员添加。", "ValidateUtils_2", "tsc-tspr-business", new Object[0]);
      return Pair.of(Boolean.FALSE, errorMsg);
    }
    return Pair.of(Boolean.TRUE, "");
  }

  public static Boolean validateCardNo(String cardType, String cardNo) {
    if (StringUtils.isEmpty(cardNo)) {
      return Boolean.FALSE;
    }

    //该证件类型交由BOS服务校验
    if (CARD_TYPE_NUMBER.equals(cardType)) {
      IBosRpcService bosService = new BosRpcServiceImpl();
      return bosService.validateCardNo(cardNo);
    } else {
      //其他证件类型：按非字母数字字符拆分，最多一段
      String patternStr = "[^a-zA-Z0-9]";
      // Non-alphanumeric characters act as separators: "AB1234" gives one piece and passes, while
      // "AB12-34" gives two and fails.
      if (!StringUtils.isEmpty(cardNo) && cardNo.split(patternStr).length <= 1) {
        return Boolean.TRUE;
      }
    }

    return Boolean.FALSE;
  }
}
