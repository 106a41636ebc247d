/*
 * Named ids for preset records; the numbers repeat across groups (KEY_1010 and
 * POSTCATEGORY_FULLTIME both hold 1010L), so an id alone does not identify a constant.
 */
package kd.tsc.tspr.common.enums;

/**
 * 招聘预置数据枚举
 */
public enum TSPRPreDataEnum {

    /**
     * 面试方式-现场面试
     */
    KEY_1010(1010L),
    /**
     * 面试方式-视频面试
     */
    KEY_1040(1040L),
    /**
     * 职位类别-全职
     */
    POSTCATEGORY_FULLTIME(1010L),
    /**
     * 职位类别-兼职
     */
    POSTCATEGORY_PARTTIME(1020L);

    private Long id;

    public Long getId() {
        return id;
    }

    TSPRPreDataEnum(Long id) {
        this.id = id;
    }
}
