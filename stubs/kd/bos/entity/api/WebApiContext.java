package kd.bos.entity.api;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for the platform's open-API call context: the request data the API was called with. */
public class WebApiContext {

    private Map<String, Object> data = new HashMap<>();

    public Map<String, Object> getData() {
        return data;
    }

    public void setData(Map<String, Object> data) {
        this.data = data;
    }
}
