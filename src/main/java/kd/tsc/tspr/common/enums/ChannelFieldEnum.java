/*
 * Maps recruitment channels to the advertisement fields that only they carry, with ALL standing
 * for the union over every channel. getFields on a channel constant returns that constant's own
 * array. On ALL it builds the union, with duplicates removed, in declaration order.
 * getFieldsByChannel finds the array for a channel id, and isPublicForDetail tells which fields
 * the detail page shows for every channel.
 */
package kd.tsc.tspr.common.enums;

import java.util.Arrays;
import java.util.List;

import kd.tsc.tsrbd.common.constants.ChannelConstants;

/**
 * 渠道专属的广告字段
 */
public enum ChannelFieldEnum {

    /**
     * 内部推荐渠道
     */
    INTRECO(ChannelConstants.INTRECO_CHANNEL_ID, new String[]{"istop", "isurgent", "isreward", "reward", "rewardcurrency",
            "rewardpoint", "rewardrule", "rewardruledesc", "rewardamountflex"}),

    /**
     * 所有渠道字段
     */
    ALL(0L, new String[0]);

    /**
     * 详情页面所有渠道都展示的字段
     */
    private static final List<String> PUBLIC_DETAIL_FIELDS = Arrays.asList("istop", "isurgent");

    private final long channelId;

    private final String[] fields;

    ChannelFieldEnum(long channelId, String[] fields) {
        this.channelId = channelId;
        this.fields = fields;
    }

    public String[] getFields() {
        if (this != ALL) {
            return fields;
        }
        // Recomputed on each call, keeping the first occurrence of each field; with only INTRECO
        // defined, ALL yields its nine fields in the same order, and a field listed by two
        // channels would appear once.
        return Arrays.stream(values()).filter(fieldEnum -> fieldEnum != ALL)
                .flatMap(fieldEnum -> Arrays.stream(fieldEnum.fields)).distinct().toArray(String[]::new);
    }

    /**
     * 获取渠道专属字段，无专属字段时返回空数组
     *
     * @param channelId 渠道id
     * @return 字段标识
     */
    public static String[] getFieldsByChannel(long channelId) {
        for (ChannelFieldEnum fieldEnum : values()) {
            // ALL is skipped, so its 0L id never matches; any unmatched id, 0 included, falls
            // through to a fresh empty array.
            if (fieldEnum != ALL && fieldEnum.channelId == channelId) {
                return fieldEnum.fields;
            }
        }
        return new String[0];
    }

    /**
     * 字段是否在详情页面对所有渠道展示
     *
     * @param field 字段标识
     * @return 是否展示
     */
    public static boolean isPublicForDetail(String field) {
        // Exact, case-sensitive list lookup, so "istop" gives true while "ISTOP" or null gives
        // false.
        return PUBLIC_DETAIL_FIELDS.contains(field);
    }
}
