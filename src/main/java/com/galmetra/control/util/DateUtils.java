/*
 * Static helpers that format and compute time values, mostly with Chinese labels. Several entry
 * points pass input through toMillis, which accepts seconds, milliseconds or 16-digit microsecond
 * values and returns milliseconds. The start-of-period methods build Calendar instances in the
 * default time zone and reset hour, minute and second. Two shared HH:mm and hh:mm formatters serve
 * formatTime, while the other formatting methods create their formatter on each call.
 */
package com.galmetra.control.util;

import android.content.Context;
import android.provider.Settings;

import com.orhanobut.logger.Logger;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtils {
    /**
     * All four are int values; WEEK_MILLIS is 604,800,000, which still fits in an int.
     */
    public final static int MINUTE_MILLIS = 60 * 1000;
    public final static int HOUR_MILLIS = 60 * MINUTE_MILLIS;
    public final static int WEEK_MILLIS = 7 * 24 * HOUR_MILLIS;
    public final static int DAY_MILLIS = 24 * HOUR_MILLIS;

    private static SimpleDateFormat hourMinuteFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
    private static SimpleDateFormat hour12MinuteFormat = new SimpleDateFormat("hh:mm", Locale.getDefault());

    public static String formatMinuteSecond(long millis) {
        return DateUtils.formatWithPattern("mm:ss", millis);
    }

    public static String formatChineseDateTime(long millis) {
        return DateUtils.formatWithPattern("MM月dd日 HH:mm:ss", millis);
    }

    public static String formatTime(Context context, long millis) {
        // Uses the 12-hour format only when the system time setting reads "12"; if that format
        // throws, or the setting is anything else, the 24-hour format is used. The input is not
        // passed through toMillis.
        if ("12".equals(Settings.System.getString(context.getContentResolver(), Settings.System.TIME_12_24))) {
            try {
                return hour12MinuteFormat.format(millis);
            } catch (Exception e) {
            }
        }
        return hourMinuteFormat.format(millis);
    }

    public static String formatWithPattern(String pattern, long millis) {
        SimpleDateFormat formatter = new SimpleDateFormat(pattern);
        // Passing through toMillis lets callers give seconds; for example, 1234567890 is formatted
        // as 1234567890000 ms.
        return formatter.format(toMillis(millis));
    }

    public static boolean isToday(long millis) {
        Calendar now = Calendar.getInstance();

        // Any instant after today's midnight counts, including future ones.
        now.set(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DATE), 0, 0, 0);
        return (millis > now.getTimeInMillis());
    }

    public static String formatRelativeTime(long millis) {
        long startTime = toMillis(millis);
        long nowTime = System.currentTimeMillis();

        // A future start time is clamped to zero, giving "刚刚".
        long delta = nowTime - startTime;

        int[] conversions = {60, 24, 30, 12};
        String[] units = {"分钟", "小时", "天", "月", "年"};
        int step = 0;

        if (delta < 0) {
            delta = 0;
        }

        // num starts as whole minutes, and each pass divides it into the next unit (by 60, 24, 30,
        // then 12) until a case returns. For example, 4620 minutes becomes 77 hours and then 3
        // days, giving "3天前".
        long num = delta / 1000 / 60;

        while (num >= 0) {
            switch (step++) {
                case 0:
                    if (num < 1) {
                        return "刚刚";
                    }
                    if (num >= 1 && num < conversions[0]) {
                        return num + units[step - 1] + "前";
                    }
                    break;
                case 1:
                    if (num < conversions[step - 1]) {
                        return num + units[step - 1] + "前";
                    }
                    break;
                case 2:
                    // From 7 to 27 days the output is in whole weeks, for example 15 days gives
                    // "2周前". 28 or 29 days gives "1月前", and 30 or more is divided into months.
                    if (num < 28) {
                        return num < 7 ? num + "天前" : num / 7 == 0 ? "1周前" : num / 7 + "周前";
                    }
                    if (num >= 28 && num < 30) {
                        return "1月前";
                    }
                    break;
                case 3:
                    if (num < conversions[step - 1]) {
                        return num + units[step - 1] + "前";
                    }
                    break;
                case 4:
                    // Step 4 always returns, so the year count has no upper cap.
                    return num + units[step - 1] + "前";
            }

            num /= conversions[step - 1];
        }

        return null;
    }

    public static long parseDateTime(String value) {
        // Parsed in the default time zone; text that cannot be parsed returns -1.
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        try {
            return df.parse(value).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return -1L;
    }

    public static boolean isSameDay(long millis1, long millis2) {
        // -1 is the failure value from parseDateTime, so a failed parse never counts as the same
        // day.
        if (-1L == millis1 || -1L == millis2) {
            return false;
        }

        Calendar cal1 = Calendar.getInstance();
        cal1.setTimeInMillis(millis1);

        int year1 = cal1.get(Calendar.YEAR);
        int day1 = cal1.get(Calendar.DAY_OF_YEAR);
        // One Calendar is reused: year and day-of-year are read from the first instant before the
        // second is set.
        cal1.setTimeInMillis(millis2);

        return (year1 == cal1.get(Calendar.YEAR) && day1 == cal1.get(Calendar.DAY_OF_YEAR));
    }

    public static long getTodayStartMillis() {
        Calendar now = Calendar.getInstance();
        return dateStartMillis(now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * yyyyMMdd
     *
     * @return
     */
    public static String getTodayString() {
        Date date = new Date();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
        return dateFormat.format(date);
    }

    public static long getTomorrowStartMillis() {
        // Adds a fixed 24 hours to today's midnight.
        return DateUtils.getTodayStartMillis() + DAY_MILLIS;
    }

    public static long getYearStartMillis() {
        // Month 0, day 1 is 1 January of the current year.
        return DateUtils.dateStartMillis(0, 1);
    }

    public static long getLastWeekStartMillis() {
        Calendar now = Calendar.getInstance();
        now.setFirstDayOfWeek(Calendar.MONDAY);
        // With Monday as the first day of the week, the date steps back 7 days and then to that
        // week's Monday. From a Sunday this lands 13 days back; from a Wednesday, 9 days back.
        now.add(Calendar.DATE, -7);
        now.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        now.set(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
        return now.getTimeInMillis();
    }

    private static long dateStartMillis(int month, int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(calendar.get(Calendar.YEAR), month, day, 0, 0, 0);
        return calendar.getTimeInMillis();
    }

    /* 输入是秒或者毫秒， 返回一定是毫秒
      *
      * @param time
      * @return
      */
    public static long
    normalizeMillis(long time) {
        int length = String.valueOf(time).length();
        // 10 digits are read as seconds and multiplied by 1000, 16 digits as microseconds and
        // divided by 1000, and any other length is returned unchanged; negatives become 0. For
        // example, 1234567890 becomes 1234567890000.
        return (time < 0) ? 0 : (length == 10) ? time * 1000 : (length == 16) ? time / 1000 : time;
    }

    /**
     * 输入是秒或者毫秒， 返回一定是毫秒
     *
     * @param time
     * @return
     */
    public static long toMillis(long time) {
        int length = String.valueOf(time).length();
        return (time <= 0) ? 0 : (length == 10) ? time * 1000 : (length == 16) ? time / 1000 : time;
    }

    /**
     * 将时长格式化为 x年x个月x天x小时x分钟
     *
     * @param millis 时长
     * @return 格式化后的时长
     */

    public static String formatDuration(long millis) {
        // Each unit is a total count; the output shows every non-zero total modulo the next larger
        // unit. For 40 days and 3 hours this gives "1个月10天3小时0分钟". Minutes still print as 0
        // because the minute total is non-zero, and anything under a minute gives an empty string.
        int minute = (int) ((millis / 1000 / 60));//分钟
        int hour = minute / 60;// 小时
        int day = hour / 24;// 天
        int year = day / 365;//  年

        int month = day / 30;//  月

        String tempStr = new String();
        if (year != 0) {
            tempStr += year + "年";
        }
        if (month != 0) {
            tempStr += month % 12 + "个月";
        }
        if (day != 0) {
            tempStr += day % 30 + "天";
        }
        if (hour != 0) {
            tempStr += hour % 24 + "小时";
        }
        if (minute != 0) {
            tempStr += minute % 60 + "分钟";
        }
        return tempStr;

    }

    public static String getWeekdayName(long millis) {
        Date date = new Date(millis);

        Calendar cal = Calendar.getInstance();
        cal.setTime(date);

        String week = "";

        // Read in the default time zone; exactly one branch matches a valid day.
        int weekDay = cal.get(Calendar.DAY_OF_WEEK);

        if (weekDay == Calendar.SUNDAY) {

            week += "周日";

        }

        if (weekDay == Calendar.MONDAY) {

            week += "周一";

        }

        if (weekDay == Calendar.TUESDAY) {

            week += "周二";

        }

        if (weekDay == Calendar.WEDNESDAY) {

            week += "周三";

        }

        if (weekDay == Calendar.THURSDAY) {

            week += "周四";

        }

        if (weekDay == Calendar.FRIDAY) {

            week += "周五";

        }

        if (weekDay == Calendar.SATURDAY) {

            week += "周六";

        }
        return week;
    }

    /**
     * 格式化倒计时
     *
     * @param countdown
     * @return
     */
    public static String formatCountdown(long countdown) {
        StringBuilder countdownText = new StringBuilder();
        // The input is in seconds. For example, 90061 s gives days 1, hours 1, minutes 1, seconds
        // 1.
        long days = countdown / (60 * 60 * 24);
        long hours = (countdown % (60 * 60 * 24) / (60 * 60));
        long minutes = (countdown % (60 * 60) / 60);
        long seconds = (countdown % 60);
        DecimalFormat df = new DecimalFormat("00");
        Logger.d("Time %s", "--days:" + days + "--hours:" + hours + "--minutes:" + minutes + "--seconds:" + seconds);
        if (days > 0L || hours > 0L) {
            // Days are folded into hours, so 90061 s prints "25:01:01". The hour field has at
            // least two digits and can grow past 99. Under one hour, only "mm:ss" is produced.
            countdownText.append(df.format(days * 24 + hours)).append(":").append(df.format(minutes)).append(":").append(df.format(seconds));
        } else {

                countdownText.append(df.format(minutes)).append(":").append(df.format(seconds));

        }

        return countdownText.toString();
    }
}
