/*
 * Single int constant for salary encryption; the class cannot be instantiated.
 */
package kd.tsc.tspr.common.constants.rpc;

/**
 * 薪酬（hsbs）常量
 */
public class HsbsConstants {

    /**
     * 薪酬金额的AES加密位数
     */
    public static final int ENCRYPT_128 = 128;

    private HsbsConstants() {
    }
}
