package kd.swc.hsbs.service;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.store.Store;

/**
 * Stand-in for the salary standard service of swc hsbs (IHSBSCandidateSalaryService): the salary standard
 * items are {@code hsbs_salarystditem} rows (number, name, country, description, createorg, fixeditem,
 * biztype, enable, status), read with the caller's filter.
 */
public class HSBSCandidateSalaryService {

    public Map<String, Object> querySalaryItemsAmountsByOffer(QFilter filter) {
        Map<String, Object> result = new HashMap<>(2);
        result.put("success", Boolean.TRUE);
        result.put("data", Store.query("hsbs_salarystditem", filter).size());
        return result;
    }

    public Map<String, Object> querySalaryItemsByOffer(QFilter filter, int pageStart, int pageLength) {
        List<Map<String, Object>> items = new ArrayList<>();
        Store.query("hsbs_salarystditem", filter).stream().skip(pageStart).limit(pageLength).forEach(row -> {
            Map<String, Object> item = new HashMap<>(8);
            item.put("id", row.getPkValue());
            item.put("number", row.getString("number"));
            item.put("name", row.getString("name"));
            item.put("country", row.get("country"));
            item.put("description", row.getString("description"));
            item.put("createorg", row.get("createorg"));
            item.put("fixeditem", row.getString("fixeditem"));
            items.add(item);
        });
        Map<String, Object> result = new HashMap<>(2);
        result.put("success", Boolean.TRUE);
        result.put("data", items);
        return result;
    }
}
