/*
 * Directive keys placed inside a table's request object; the wrapper test reads @column, @combine,
 * @group, @having, @order and @explain there.
 */
package io.gitee.mingbaobaba.apijson.querycondition.query.conditions;

/**
 * <p>
 * ApiJson关键字枚举
 * </p>
 *
 * @className: EnumApiJson
 */
public enum EnumApiJson {

    COLUMN("@column"),

    COMBINE("@combine"),

    GROUP("@group"),

    HAVING("@having"),

    ORDER("@order"),

    EXPLAIN("@explain");

    private final String code;

    EnumApiJson(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
