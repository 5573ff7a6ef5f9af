/*
 * Sort direction, with each constant carrying a sign code: DESC holds "-" and ASC holds "+", read
 * through getCode.
 */
package io.gitee.mingbaobaba.apijson.querycondition.query.conditions;

/**
 * <p>
 * 排序枚举
 * </p>
 *
 * @className: EnumOrder
 */
public enum EnumOrder {

    /**
     * 降序
     */
    DESC("-"),

    /**
     * 升序
     */
    ASC("+");

    private final String code;

    EnumOrder(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

}
