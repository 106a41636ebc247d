package kd.tsc.tsrbs.business.domain.rsm.service;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * Stand-in for the recruitment cloud's experience ordering: latest first by start date, then end date (an open
 * end counts as now), then creation time.
 */
public class CandidateSortHelper {

    private CandidateSortHelper() {
    }

    public static List<DynamicObject> sortExperience(DynamicObject[] experiences, String startKey, String endKey, String createKey) {
        Comparator<DynamicObject> order = Comparator.comparing((DynamicObject dy) -> time(dy.getDate(startKey)))
                .thenComparing(dy -> dy.getDate(endKey) == null ? Long.MAX_VALUE : dy.getDate(endKey).getTime())
                .thenComparing(dy -> time(dy.getDate(createKey)));
        return Arrays.stream(experiences).sorted(order.reversed()).collect(Collectors.toList());
    }

    private static long time(Date date) {
        return date == null ? 0L : date.getTime();
    }
}
