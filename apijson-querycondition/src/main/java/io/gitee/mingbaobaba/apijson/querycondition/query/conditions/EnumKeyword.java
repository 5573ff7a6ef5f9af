/*
 * Each string is appended to the column to form the request key, so gt on c gives c>. NULL,
 * NOT_NULL and IN share {} and differ only by value. OR and NOT prefix entries in @combine, as in
 * a,|b>,!c$.
 */
package io.gitee.mingbaobaba.apijson.querycondition.query.conditions;

/**
 * <p>
 * 条件关键字枚举，值为ApiJson中的后缀或组合符
 * </p>
 *
 * @className: EnumKeyword
 */
public enum EnumKeyword {

    NULL("{}"),

    NOT_NULL("{}"),

    IN("{}"),

    NOT_IN("!{}"),

    LIKE("$"),

    NOT_LIKE("!$"),

    EQ(""),

    NE("!"),

    GT(">"),

    GE(">="),

    LT("<"),

    LE("<="),

    REG_EXP("~"),

    BETWEEN_AND("%"),

    OR("|"),

    AND("&"),

    NOT("!");

    private final String apiJsonKeyword;

    EnumKeyword(String apiJsonKeyword) {
        this.apiJsonKeyword = apiJsonKeyword;
    }

    public String getApiJsonKeyword() {
        return apiJsonKeyword;
    }
}
