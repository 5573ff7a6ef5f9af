/*
 * Converts between LocalDateTime and the second-precision text that the repository stores as
 * create times; formatting drops fractions, so format then parse truncates a time to the whole
 * second.
 */
package io.gitee.mingbaobaba.security.core.utils;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.function.Function;

/**
 * 时间工具类，格式 yyyy-MM-dd HH:mm:ss
 */
public class DateUtil {

    private DateUtil() {
    }

    private static final DateTimeFormatter FORMATTER = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    public static final Function<String, LocalDateTime> strToLocalDateTime = str -> LocalDateTime.parse(str, FORMATTER);

    public static final Function<LocalDateTime, String> localDateTimeToStr = time -> time.format(FORMATTER);
}
