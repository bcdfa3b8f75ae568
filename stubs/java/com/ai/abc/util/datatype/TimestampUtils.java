// Stand-in for the platform framework library (com.ai.abc): parses "yyyy-MM-dd HH:mm:ss" into a Timestamp (null when unparsable).
package com.ai.abc.util.datatype;

import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;

/**
 * 时间戳工具
 */
public class TimestampUtils {

    private static final DateTimeFormatter FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    public static Timestamp dateTimeStringToTimestamp(String dateTime) {
        if (dateTime == null) {
            return null;
        }
        try {
            return Timestamp.valueOf(LocalDateTime.parse(dateTime.trim(), FORMAT));
        } catch (DateTimeParseException e) {
            return null;
        }
    }
}
