package kd.tsc.tsai.service;

import java.util.ArrayList;
import java.util.List;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.store.Store;

/**
 * Stand-in for the AI engine's position label service (tsai "positionLabelService"): labels a position from its
 * JSON (title, third job category, cities, minimum education, full time) and keeps the saved labels as store rows
 * {@code tsai_positionlabel} (positionid, label).
 */
public class PositionLabelService {

    public static final String POSITION_LABEL = "tsai_positionlabel";

    public String getPositionLabel(String positionInfo) {
        JSONObject position = JSON.parseObject(positionInfo);
        JSONObject label = new JSONObject();
        label.put("title", position.getString("title"));
        JSONObject category = position.getJSONObject("job_category");
        label.put("category", category == null ? "" : category.getString("third_class"));
        List<String> cities = new ArrayList<>();
        JSONArray addresses = position.getJSONArray("work_address");
        for (int i = 0; addresses != null && i < addresses.size(); i++) {
            cities.add(addresses.getJSONObject(i).getString("city"));
        }
        label.put("city", cities);
        label.put("education", position.getString("minimum_education"));
        label.put("full_time", position.getString("is_full_time"));
        return label.toJSONString();
    }

    public void savePositionLabel(Long positionId, String info, Boolean isRawPositionJson) {
        String label = Boolean.TRUE.equals(isRawPositionJson) ? getPositionLabel(info) : info;
        List<DynamicObject> rows = Store.query(POSITION_LABEL, new QFilter("positionid", "=", positionId));
        DynamicObject row = rows.isEmpty() ? new DynamicObject(POSITION_LABEL) : rows.get(0);
        row.set("positionid", positionId);
        row.set("label", label);
        Store.save(row);
    }
}
