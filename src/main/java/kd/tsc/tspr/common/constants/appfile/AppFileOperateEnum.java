/*
 * Pairs each talent operation with three values: a toolbar control key, an operation code and a
 * localized display name. The control key is the operation code with a "bar" prefix in every entry
 * but CHANGESTAGE. Code that derives one key from the other must therefore treat that entry
 * separately. The enum has no lookup method, so finding an entry by either key means iterating
 * values().
 */
package kd.tsc.tspr.common.constants.appfile;

import kd.bos.dataentity.resource.MultiLangEnumBridge;

/**
 * 人才操作：控件标识、操作编码与名称
 */
public enum AppFileOperateEnum {

    OPENFILLRESADD("baropenfillresadd", "openfillresadd", new MultiLangEnumBridge("手工录入", "AppFileOperateEnum_0", "tsc-tspr-common")),
    ANALYSISRESADD("baranalysisresadd", "analysisresadd", new MultiLangEnumBridge("解析简历", "AppFileOperateEnum_1", "tsc-tspr-common")),
    ADDTAG("baraddtag", "addtag", new MultiLangEnumBridge("打标签", "AppFileOperateEnum_2", "tsc-tspr-common")),
    REMOVETAG("barremovetag", "removetag", new MultiLangEnumBridge("移除标签", "AppFileOperateEnum_3", "tsc-tspr-common")),
    TRANSFERPOS("bartransferpos", "transferpos", new MultiLangEnumBridge("转职位", "AppFileOperateEnum_4", "tsc-tspr-common")),
    SAVETALENT("barsavetalent", "savetalent", new MultiLangEnumBridge("存入人才库", "AppFileOperateEnum_5", "tsc-tspr-common")),
    /**
     * The only entry whose operation code is not its control key minus "bar": the control key ends
     * in changestage, while the code is changestagestatus.
     */
    CHANGESTAGE("barchangestage", "changestagestatus", new MultiLangEnumBridge("转阶段", "AppFileOperateEnum_6", "tsc-tspr-common")),
    ELIMINATE("bareliminate", "eliminate", new MultiLangEnumBridge("淘汰", "AppFileOperateEnum_7", "tsc-tspr-common")),
    RECOVER("barrecover", "recover", new MultiLangEnumBridge("恢复", "AppFileOperateEnum_8", "tsc-tspr-common")),
    LOCK("barlock", "lock", new MultiLangEnumBridge("锁定", "AppFileOperateEnum_9", "tsc-tspr-common")),
    FILTER("barfilter", "filter", new MultiLangEnumBridge("推荐筛选", "AppFileOperateEnum_10", "tsc-tspr-common")),
    ARRANGEANINTERVIEW("bararrangeaninterview", "arrangeaninterview", new MultiLangEnumBridge("安排面试", "AppFileOperateEnum_11", "tsc-tspr-common")),
    HIRERECOMEND("barhirerecomend", "hirerecomend", new MultiLangEnumBridge("发起录用推荐", "AppFileOperateEnum_12", "tsc-tspr-common")),
    HIREJOBRANK("barhirejobrank", "hirejobrank", new MultiLangEnumBridge("发起定职定级", "AppFileOperateEnum_13", "tsc-tspr-common")),
    HIRESALARY("barhiresalary", "hiresalary", new MultiLangEnumBridge("发起定薪", "AppFileOperateEnum_14", "tsc-tspr-common")),
    HIREAPPROVAL("barhireapproval", "hireapproval", new MultiLangEnumBridge("录用审批", "AppFileOperateEnum_15", "tsc-tspr-common")),
    /**
     * Unlike the other entries, the constant name matches the control key rather than the
     * operation code.
     */
    BARBGCHECK("barbgcheck", "bgcheck", new MultiLangEnumBridge("背景调查", "AppFileOperateEnum_16", "tsc-tspr-common"));

    private final String ctrlKey;

    private final String opKey;

    /**
     * Holds the default text, resource key and the tsc-tspr-common project from which the name is
     * localized.
     */
    private final MultiLangEnumBridge opName;

    AppFileOperateEnum(String ctrlKey, String opKey, MultiLangEnumBridge opName) {
        this.ctrlKey = ctrlKey;
        this.opKey = opKey;
        this.opName = opName;
    }

    public String getCtrlKey() {
        return ctrlKey;
    }

    public String getOpKey() {
        return opKey;
    }

    public MultiLangEnumBridge getOpName() {
        return opName;
    }
}
