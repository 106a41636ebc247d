/*
 * Drives HsbsRpcServiceImpl against the in-memory store. The first test seeds salary standard
 * items, then counts and pages them; the second saves a candidate's salary under an offer number
 * and reads it back with and without a permission grant for the current user. setUp resets the
 * store before each test, and the second test must run its steps in order because each later check
 * depends on rows saved by the earlier steps.
 */
package kd.tsc.tspr.business.domain.rpc.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.store.Store;
import kd.tsc.tspr.common.dto.request.hsbs.CandidateSalaryReqDTO;
import kd.tsc.tspr.common.dto.request.hsbs.QuerySalaryAmountReqDTO;
import kd.tsc.tspr.common.dto.request.hsbs.QuerySalaryInfoReqDTO;
import kd.tsc.tspr.common.dto.response.CommonRespDTO;
import kd.tsc.tspr.common.dto.response.hsbs.QuerySalaryAmountRespVal;
import kd.tsc.tspr.common.dto.response.hsbs.QuerySalaryInfoRespVal;

class HsbsRpcServiceImplTest {

    private final HsbsRpcServiceImpl service = new HsbsRpcServiceImpl();

    @BeforeEach
    void setUp() {
        Store.reset();
    }

    @Test
    void salaryItemsCountAndInfo() {
        // The items differ only in biztype list and enable flag, and the count and the paged info
        // are expected to select different subsets: two items counted, only S002 listed.
        saveItem("S001", "1,3", "1");
        saveItem("S002", "3", "1");
        saveItem("S003", "3", "0");
        saveItem("S004", "1", "1");
        assertEquals(2, service.querySalaryCount().getResult());

        QuerySalaryInfoReqDTO page = new QuerySalaryInfoReqDTO();
        page.setPageStart(1);
        page.setPageLenth(10);
        CommonRespDTO<List<QuerySalaryInfoRespVal>> info = service.querySalaryInfo(page);
        assertTrue(info.getSuccess());
        assertEquals(1, info.getResult().size());
        assertEquals("S002", info.getResult().get(0).getSalaryStdItemNumber());
        // The name is expected as the seeded "base pay " prefix followed by the item number, so
        // the name column is returned as saved.
        assertEquals("base pay S002", info.getResult().get(0).getSalaryStdItemName());
    }

    @Test
    void candidateSalarySavedThenReadWithAndWithoutPermission() {
        // Only the offer's number is set; candidateSalary is given that number while
        // querySalaryAmount is given the generated id, so the test expects the service to link the
        // two.
        DynamicObject offer = new DynamicObject("tso_offerbase");
        offer.set("number", "OF-001");
        long offerId = (Long) Store.save(offer).getPkValue();

        CandidateSalaryReqDTO dto = new CandidateSalaryReqDTO();
        dto.setOfferNumber("OF-001");
        dto.setAppFileId(9L);
        dto.setOfferValList(Collections.emptyList());
        // One salary line is sent: item 501 at 12000.00, with an empty offer value list.
        CandidateSalaryReqDTO.SalaryVal salary = new CandidateSalaryReqDTO.SalaryVal();
        salary.setSalaryStdItemId(501L);
        salary.setAmount(new BigDecimal("12000.00"));
        dto.setSalaryValList(Collections.singletonList(salary));
        assertTrue(service.candidateSalary(Collections.singletonList(dto)).getSuccess());

        QuerySalaryAmountReqDTO query = new QuerySalaryAmountReqDTO();
        query.setOfferId(offerId);
        query.setSalaryIdList(Collections.singletonList(501L));
        // With no grant row the item id is still returned, but the amount in the currency field is
        // expected masked as "***".
        QuerySalaryAmountRespVal refused = service.querySalaryAmount(query).getResult().get(0);
        assertEquals(Long.valueOf(501L), refused.getSalaryStdItemId());
        assertEquals("***", refused.getCurrency());
        // The no-check variant is expected to return the real amount even before any grant exists.
        assertEquals("12000.00", service.querySalaryAmountByNoCheckPermission(query).getResult().get(0).getCurrency());

        // A grant for user 1 in app tsrsc with this permission item unmasks the amount; user 1
        // matches the default caller of the RequestContext stub.
        DynamicObject grant = new DynamicObject(PermissionServiceHelper.GRANT);
        grant.set("userid", 1L);
        grant.set("app", "tsrsc");
        grant.set("permitem", "2W+L22GU4FRY");
        Store.save(grant);
        assertEquals("12000.00", service.querySalaryAmount(query).getResult().get(0).getCurrency());

        // saveCandidateSalary takes a loose map: offerCode, plus an entryEntity list of rows keyed
        // salarystditemId and confirmedamount, here item 502 at 800.
        Map<String, Object> data = new HashMap<>();
        data.put("offerCode", "OF-001");
        Map<String, Object> entry = new HashMap<>();
        entry.put("salarystditemId", 502L);
        entry.put("confirmedamount", new BigDecimal("800"));
        data.put("entryEntity", Collections.singletonList(entry));
        OperationResult result = (OperationResult) service.saveCandidateSalary(data).get("operation_result");
        // The operation result is expected to hold no bill number under the key "number".
        assertNull(result.getBillNos().get("number"));
        // With salaryIdList cleared the query is expected to return both saved items, 501 from
        // candidateSalary and 502 from saveCandidateSalary.
        query.setSalaryIdList(null);
        assertEquals(2, service.querySalaryAmount(query).getResult().size());
    }

    /**
     * Every item gets status C and a name built from its number; only biztype and enable vary
     * between items.
     */
    private static void saveItem(String number, String bizType, String enable) {
        DynamicObject item = new DynamicObject("hsbs_salarystditem");
        item.set("number", number);
        item.set("name", "base pay " + number);
        item.set("biztype", bizType);
        item.set("enable", enable);
        item.set("status", "C");
        Store.save(item);
    }
}
