package kd.tsc.tsrbd.business.domain.common.service;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.store.Store;

/**
 * Stand-in for the Yunzhijia meeting service: meetings are rows of {@code yzj_meeting} on the store (title,
 * location, start/end in epoch ms, organiser openid, status A open / C cancelled, entry {@code actors} of openids).
 * Answers are {@code {success, data, errorCode, error}} as Yunzhijia gives them.
 */
public class YzjMeetingService {

    public static final String MEETING = "yzj_meeting";

    private static final YzjMeetingService INSTANCE = new YzjMeetingService();

    public static YzjMeetingService getInstance() {
        return INSTANCE;
    }

    public Map<String, Object> create(Map<String, Object> params) {
        JSONObject meeting = (JSONObject) JSON.toJSON(params.get("meeting"));
        DynamicObject row = new DynamicObject(MEETING);
        row.set("openid", meeting.getString("openId"));
        row.set("status", "A");
        fill(row, meeting);
        row.getDynamicObjectCollection("actors").clear();
        addActors(row, meeting.getJSONArray("actors").toJavaList(String.class));
        DynamicObject saved = Store.save(row);
        JSONObject data = new JSONObject();
        data.put("meetingId", String.valueOf(saved.getLong("id")));
        return result(true, data, null);
    }

    public Map<String, Object> modify(Map<String, Object> params) {
        JSONObject param = (JSONObject) JSON.toJSON(params);
        DynamicObject row = find(param.getString("id"));
        if (row == null) {
            return result(false, null, "meeting not found");
        }
        fill(row, param.getJSONObject("meeting"));
        List<String> delActors = param.getJSONArray("delActors") == null ? null : param.getJSONArray("delActors").toJavaList(String.class);
        if (delActors != null) {
            DynamicObjectCollection actors = row.getDynamicObjectCollection("actors");
            actors.removeAll(actors.stream().filter(actor -> delActors.contains(actor.getString("openid"))).collect(Collectors.toList()));
        }
        if (param.getJSONArray("addActors") != null) {
            addActors(row, param.getJSONArray("addActors").toJavaList(String.class));
        }
        Store.save(row);
        return result(true, null, null);
    }

    public Map<String, Object> cancel(Map<String, Object> params) {
        DynamicObject row = find(String.valueOf(params.get("id")));
        if (row == null) {
            return result(false, null, "meeting not found");
        }
        row.set("status", "C");
        Store.save(row);
        return result(true, null, null);
    }

    public Map<String, Object> getMeetingInfo(Map<String, Object> params) {
        DynamicObject row = find(String.valueOf(params.get("id")));
        if (row == null) {
            return result(false, null, "meeting not found");
        }
        JSONObject data = new JSONObject();
        data.put("id", String.valueOf(row.getLong("id")));
        data.put("startDate", row.getLong("startdate"));
        data.put("endDate", row.getLong("enddate"));
        data.put("participants", row.getDynamicObjectCollection("actors").stream()
            .map(actor -> new JSONObject(Map.of("openid", actor.getString("openid")))).collect(Collectors.toList()));
        return result(true, data, null);
    }

    private void fill(DynamicObject row, JSONObject meeting) {
        if (meeting == null) {
            return;
        }
        row.set("title", meeting.getString("title"));
        row.set("location", meeting.getString("location"));
        row.set("startdate", meeting.getLongValue("startDate"));
        row.set("enddate", meeting.getLongValue("endDate"));
    }

    private void addActors(DynamicObject row, Collection<String> openIds) {
        DynamicObjectCollection actors = row.getDynamicObjectCollection("actors");
        for (String openId : openIds) {
            actors.addNew().set("openid", openId);
        }
    }

    private DynamicObject find(String meetingId) {
        try {
            return Store.get(MEETING, Long.valueOf(meetingId));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private Map<String, Object> result(boolean success, JSONObject data, String error) {
        Map<String, Object> result = new HashMap<>(4);
        result.put("success", success);
        result.put("data", data);
        result.put("errorCode", error == null ? null : "404");
        result.put("error", error);
        return result;
    }
}
