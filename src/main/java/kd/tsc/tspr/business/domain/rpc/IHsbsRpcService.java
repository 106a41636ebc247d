/*
 * Contract for salary calls to remote services: counting and listing salary standard items,
 * reading offer salary amounts with or without a permission check, submitting candidate salaries
 * and checking salary permission for an offer. Most methods wrap results in CommonRespDTO with a
 * success flag and message; saveCandidateSalary returns the raw reply map.
 */
package kd.tsc.tspr.business.domain.rpc;

import java.util.List;
import java.util.Map;

import kd.tsc.tspr.common.dto.request.hsbs.CandidateSalaryReqDTO;
import kd.tsc.tspr.common.dto.request.hsbs.QuerySalaryAmountReqDTO;
import kd.tsc.tspr.common.dto.request.hsbs.QuerySalaryInfoReqDTO;
import kd.tsc.tspr.common.dto.response.CommonRespDTO;
import kd.tsc.tspr.common.dto.response.hsbs.QuerySalaryAmountRespVal;
import kd.tsc.tspr.common.dto.response.hsbs.QuerySalaryInfoRespVal;

public interface IHsbsRpcService {
    CommonRespDTO<Integer> querySalaryCount();

    CommonRespDTO<List<QuerySalaryInfoRespVal>> querySalaryInfo(QuerySalaryInfoReqDTO dto);

    CommonRespDTO<List<QuerySalaryAmountRespVal>> querySalaryAmount(QuerySalaryAmountReqDTO dto);
    CommonRespDTO<List<QuerySalaryAmountRespVal>> querySalaryAmountByNoCheckPermission(QuerySalaryAmountReqDTO dto);
    CommonRespDTO<Object> candidateSalary(List<CandidateSalaryReqDTO> dto);

    /**
     * 保存候选人薪酬信息
     * @param data 入参
     * @return 出参
     */
    Map<String, Object> saveCandidateSalary(Map<String, Object> data);

    /**
     * 校验当前用户是否 拥有该offer对应的 候选人薪酬信息权限
     * @param offerId offerId
     * @return 出参
     */
    CommonRespDTO<Object> checkPermissionOfCandidateSalaryByOfferId(Long offerId);
}
