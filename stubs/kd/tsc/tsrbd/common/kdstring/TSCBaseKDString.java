package kd.tsc.tsrbd.common.kdstring;

import kd.bos.dataentity.resource.ResManager;

/** Stand-in for the recruitment cloud's shared texts. */
public class TSCBaseKDString {

    private TSCBaseKDString() {
    }

    public static String dataChangedTip() {
        return ResManager.loadKDString("数据已变更，请刷新后重试", "TSCBaseKDString_0", "tsc-tsrbd-common");
    }
}
