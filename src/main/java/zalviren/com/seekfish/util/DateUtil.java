package zalviren.com.seekfish.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date and duration text. Times given as long are milliseconds unless the method says seconds;
 * the server's timestamps (birthday sent, last_heater_time) are Unix seconds.
 */
public class DateUtil {

    /**
     * The time in millis as text of the given pattern, e.g. date("yyyy-MM-dd", t).
     */
    public static String date(String format, long time) {
        return new SimpleDateFormat(format, Locale.getDefault()).format(new Date(time));
    }

    /**
     * The year of the time in millis, e.g. "2018".
     */
    public static String getYear(long time) {
        return date("yyyy", time);
    }

    /**
     * A duration in millis as mm:ss, e.g. 90000 gives "01:30". Used below one hour.
     */
    public static String secondToTime(long time) {
        long second = time / 1000;
        return String.format(Locale.getDefault(), "%02d:%02d", second / 60, second % 60);
    }

    /**
     * A duration in millis as HH:mm:ss, e.g. 4000000 gives "01:06:40".
     */
    public static String secondToTime_2(long time) {
        long second = time / 1000;
        return String.format(Locale.getDefault(), "%02d:%02d:%02d", second / 3600, second / 60 % 60, second % 60);
    }

    /**
     * A yyyy-MM-dd date (local midnight) as Unix seconds; 0 when the text is no such date.
     */
    public static long strToTime(String str) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(str).getTime() / 1000;
        } catch (ParseException e) {
            return 0;
        }
    }

    /**
     * Same as strToTime: the birthday text of the edit page (yyyy-MM-dd) as Unix seconds.
     */
    public static long strToTime_3(String str) {
        return strToTime(str);
    }

    /**
     * How long ago a time in Unix seconds was: "刚刚", "5分钟前", "3小时前", "2天前".
     */
    public static String timeMachineRecordTime(long time) {
        long second = System.currentTimeMillis() / 1000 - time;
        if (second < 60) {
            return "刚刚";
        } else if (second < 60 * 60) {
            return second / 60 + "分钟前";
        } else if (second < 24 * 60 * 60) {
            return second / (60 * 60) + "小时前";
        } else {
            return second / (24 * 60 * 60) + "天前";
        }
    }
}
