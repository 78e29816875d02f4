// Stand-in for the DTS log's date helpers. Record times are ISO texts in UTC.
package kd.bos.dts.log;

import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Date;

public class DateUtil {
    private static final DateTimeFormatter DISPLAY = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(ZoneOffset.UTC);

    /** ISO UTC text (e.g. 2026-12-01T02:00:00Z) to a Date; other text throws. */
    public static Date utcDateToDate(String utc) {
        return Date.from(Instant.parse(utc));
    }

    public static Date addHours(Date date, int hours) {
        return new Date(date.getTime() + hours * 3600_000L);
    }

    /** A record's UTC time as yyyy-MM-dd HH:mm:ss; null stays null. */
    public static String utcDateToString(String utc) {
        return utc == null ? null : DISPLAY.format(Instant.parse(utc));
    }
}
