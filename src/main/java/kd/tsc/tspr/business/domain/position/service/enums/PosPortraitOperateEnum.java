/*
 * Lists three position-portrait operations, each pairing a numeric string code with a Chinese
 * display name; getValue returns that name rather than the code.
 */
package kd.tsc.tspr.business.domain.position.service.enums;

public enum  PosPortraitOperateEnum {

    POS_PORTRAIT_BTN("10", "职位画像按钮"),
    SAVE("20", "保存"),
    COMMIT("30", "提交/提交并生效");

    private String code;
    private String name;

   PosPortraitOperateEnum(String code, String name) {
           this.code = code;
           this.name = name;
       }
    public String getCode() {
           return code;
       }
       public String getValue() {
           return name;
       }


}
