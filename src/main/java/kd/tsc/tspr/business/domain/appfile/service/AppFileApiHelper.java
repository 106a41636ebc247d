/*
 * Checks that one field of an API request holds a non-empty list of long ids and returns a pair of
 * an error response and the parsed ids. A non-null left side means validation failed.
 */
package kd.tsc.tspr.business.domain.appfile.service;

import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.tsc.tspr.common.constants.api.ApiCommonConstants;
import kd.tsc.tsrbd.common.dto.TSCBaseResponseDTO;
import kd.tsc.tsrbd.common.enums.TSCErrorCodeEnum;

import org.apache.commons.lang3.tuple.Pair;

public class AppFileApiHelper {

    private AppFileApiHelper() {
        throw new IllegalStateException("Utility class");
    }

    /**
     * On success the pair is (null, ids). A missing key, a non-list value or an empty list gives a
     * failure with null ids. All-null elements give a failure with an empty array, and a
     * non-numeric element gives a failure with null ids.
     */
    public static Pair<TSCBaseResponseDTO, Long[]> validateLongs(Map<String, Object> data, String longsKey) {
        TSCBaseResponseDTO dto = null;
        Long[] ids = null;
        Object idsObj = data.get(longsKey);
        if (idsObj == null) {
            dto = TSCBaseResponseDTO.fail(TSCErrorCodeEnum.PARAM_MISS, ApiCommonConstants.getMustParamDesc(longsKey));
        } else if (!(idsObj instanceof List)) {
            dto = TSCBaseResponseDTO.fail(TSCErrorCodeEnum.PARAM_TYPE_MISMATCH, ApiCommonConstants.getErrorFmtParamDesc(longsKey));
        } else if (((List<?>) idsObj).isEmpty()) {
            dto = TSCBaseResponseDTO.fail(TSCErrorCodeEnum.PARAM_MISS, ApiCommonConstants.getMustParamDesc(longsKey));
        } else {
            try {
                // Nulls are dropped and each element goes through toString, so both numbers and
                // numeric strings work. [1, "2", null] gives {1, 2}, while 1.0 or "1.5" throws
                // NumberFormatException and yields PARAM_TYPE_MISMATCH.
                ids = ((List<?>) idsObj).stream()
                        .filter(Objects::nonNull)
                        .map(Object::toString)
                        .map(Long::valueOf).toArray(Long[]::new);
                if (ids.length == 0) {
                    dto = TSCBaseResponseDTO.fail(TSCErrorCodeEnum.PARAM_MISS, ApiCommonConstants.getMustParamDesc(longsKey));
                }
            } catch (NumberFormatException ex) {
                dto = TSCBaseResponseDTO.fail(TSCErrorCodeEnum.PARAM_TYPE_MISMATCH, ApiCommonConstants.getErrorFmtParamDesc(longsKey));
            }
        }
        return Pair.of(dto, ids);
    }
}
