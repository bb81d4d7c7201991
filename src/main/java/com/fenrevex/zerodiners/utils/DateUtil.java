/*
 * Converts between epoch-millisecond values, server time strings and display text, mostly by
 * building a new SimpleDateFormat per call in the default zone. The parsing helpers differ in what
 * they return for a bad string: null, 0, an empty string, or the current time. The elapsed-time
 * pair turns a "yyyy-MM-dd HH:mm:ss" string into a relative label by converting the gap into
 * second, minute, hour and day counts. getMessageShowTime picks a clock time, a 昨天 prefix,
 * month-day or full date by slicing getTime's output, and the ns/nm/nh/nd millisecond constants
 * back the gap arithmetic.
 */
package com.fenrevex.zerodiners.utils;

import android.annotation.SuppressLint;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

@SuppressLint("SimpleDateFormat")
public class DateUtil {

    static long ns = 1000;// 一秒钟的毫秒数
    static long nm = 60 * ns;// 一分钟的毫秒数
    static long nh = 60 * nm;// 一小时的毫秒数
    static long nd = 24 * nh;// 一天的毫秒数

    /**
     * 通过后台传过来的时间字符串返回Date
     */
    public static Date getTimestampByTimeString(String timeString) {
        // Returns null when the string does not match "yyyy/MM/dd HH:mm", so callers must check
        // before use.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm");
        Date date = null;
        try {
            date = sdf.parse(timeString);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * 通过后台传过来的时间转成需要的时间戳
     */
    public static String getTimeByString(String timeString) {
        // Result is the epoch milliseconds as a decimal string, or an empty string if parsing
        // fails.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");// 定义格式
        Date date;
        String time = "";
        try {
            date = sdf.parse(timeString);
            time = date.getTime() + "";
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return time;
    }

    public static long getVipTimeByString(String timeString) {
        // Parses only the date part, so the result is local midnight of that day in milliseconds,
        // or 0 on failure.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date date;
        long time = 0;
        try {
            date = sdf.parse(timeString);
            time = date.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return time;
    }


    /**
     * 根据时间戳返回日期
     */
    public static String getFormatRecordTime(long ms) {
        SimpleDateFormat df = new SimpleDateFormat("MM-dd HH:mm");
        // format accepts a long here because DateFormat.format(Object) takes any Number as epoch
        // milliseconds.
        return df.format(ms);
    }

    /**
     * 根据时间戳返回当前日期
     */
    public static String getFormatTime1(long ms) {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return df.format(ms);
    }

    /**
     * 根据时间戳返回当前日期
     */
    public static String getFormatDay(long ms) {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return df.format(ms);
    }

    public static String getFormatTimeNewEventDetail(long ms) {
        // yy prints only the last two digits of the year.
        SimpleDateFormat df = new SimpleDateFormat("yy-MM-dd HH:mm");
        return df.format(ms);
    }

    public static String getFormatTimenom(long ms) {
        // The literal 00 replaces the minutes, so the output is cut to the hour: 14:37 shows as
        // 14:00.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:00");
        return df.format(ms);
    }

    /**
     * Input is epoch milliseconds as text. Non-numeric input gives an empty string instead of
     * throwing.
     */
    public static String getFormatTimeDate(String ms) {
        String time = "";
        try {
            SimpleDateFormat df = new SimpleDateFormat("MM-dd");
            time = df.format(Long.parseLong(ms));
        } catch (Exception e) {
        }
        return time;
    }

    public static String getFormatTimeTime(String ms) {
        String time = "";
        try {
            SimpleDateFormat df = new SimpleDateFormat("HH:mm");
            time = df.format(Long.parseLong(ms));
        } catch (Exception e) {
        }
        return time;
    }

    /**
     * 根据系统时间 返回当前的日期
     */
    public static String getGenericCurrentTime() {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Formatting Calendar.getInstance().getTime() gives the device's current local time, with
        // seconds.
        df.setTimeZone(TimeZone.getDefault());
        // 2.获取当前时间 简历Calender 类的实例(日历),通过getTime()方法得到Date
        Date date = Calendar.getInstance().getTime();
        // 3.格式化时间
        return df.format(date);
    }

    /**
     * 根据当前时戳返回当前日期
     */
    public static String getFormatTime(long ms) {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        df.setTimeZone(TimeZone.getDefault());
        return df.format(ms);
    }


    /**
     * 根据时间戳返回活动列表标题事件
     */
    public static String getFormatTimeEventTitle(String time) {
        // There is no try block here: null or non-numeric input throws NumberFormatException to
        // the caller.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM");
        return df.format(Long.parseLong(time));
    }

    /**
     * Null or empty input returns an empty string early, but other non-numeric text still throws.
     */
    public static String getFormatTimeEventTime(String time) {
        if (time == null || "".equals(time))
            return "";
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return df.format(Long.parseLong(time));
    }

    public static String getFormatTimeEventDetailTime(String time) {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        return df.format(Long.parseLong(time));
    }

    public static String getFormatTimeDetailTime(String time) {
        SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd");
        return df.format(Long.parseLong(time));
    }

    public static String getFormatTimeEventday(String ms) {
        // dd yields just the two-digit day of the month.
        SimpleDateFormat df = new SimpleDateFormat("dd");
        return df.format(Long.parseLong(ms));
    }

    /**
     * 根据当前时戳返回当前日期
     */
    public static String getFormatShortTime(long ms) {
        SimpleDateFormat df = new SimpleDateFormat("MM-dd HH:mm");
        df.setTimeZone(TimeZone.getDefault());
        return df.format(ms);
    }

    /**
     * 根据当前时戳返回当前日期,如果年份为当前年则不显示年份
     */
    @SuppressLint("UseValueOf")
    public static String getFormatTimeByYear(long ms) {
        String timeStr;

        // Compares the timestamp's year with the current year: the same year gives "MM-dd HH:mm",
        // and any other year gives "yyyy-MM-dd".
        int year = Calendar.getInstance().get(Calendar.YEAR);
        SimpleDateFormat df = new SimpleDateFormat("yyyy");
        df.setTimeZone(TimeZone.getDefault());
        int timeYear = new Integer(df.format(ms));
        if (year == timeYear) {
            df = new SimpleDateFormat("MM-dd HH:mm");
            df.setTimeZone(TimeZone.getDefault());
            timeStr = df.format(ms);
        } else {
            df = new SimpleDateFormat("yyyy-MM-dd");
            df.setTimeZone(TimeZone.getDefault());
            timeStr = df.format(ms);
        }
        return timeStr;

    }

    /**
     * 获取当前毫秒
     */
    public static long getCurrentTime() {
        Calendar mCalendar = Calendar.getInstance();
        return mCalendar.getTimeInMillis();
    }

    /**
     * Measures the gap from oldTime to now. A gap of more than one day (day ≥ 2), or of 12 hours
     * or more, returns oldTime's first ten characters, which is the "yyyy-MM-dd" part. Smaller
     * gaps give hours, minutes or seconds with 前 appended, or 刚刚. Unparseable input returns an
     * empty string.
     */
    public static String elapsedTime(String oldTime) {

        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        df.setTimeZone(TimeZone.getDefault());
        StringBuilder sb = new StringBuilder();
        try {
            Date oldDate = df.parse(oldTime);
            Date nowDate = new Date();

            long poor = nowDate.getTime() - oldDate.getTime();

            long mill, minute, hour, day = 0;
            mill = (long) (Math.ceil(poor / ns));
            // poor / 60 is long division before the float divide, then ceil is applied. A
            // 90-second gap gives 90000 / 60 = 1500, then 1500 / 1000.0 = 1.5, then ceil 2, so the
            // label is "2分钟前".
            minute = (long) (Math.ceil(poor / 60 / 1000.0f));
            hour = (long) (Math.ceil(poor / 60 / 60 / 1000.0f));
            day = (long) (Math.ceil(poor / 24 / 60 / 60 / 1000.0f));
            // Each tier tests count - 1 > 0, so a count of exactly 1 falls through to the next
            // smaller unit. For example, a 25-hour gap gives day = 2 and returns the date.
            if (day - 1 > 0) {
                return oldTime.substring(0, 10);
            } else if (hour - 1 > 0) {
                if (hour >= 12) {
                    return oldTime.substring(0, 10);
                } else {
                    sb.append(hour).append("小时");
                }
            } else if (minute - 1 > 0) {
                // Within this tier, minute can reach 60 when the gap is just under an hour, and it
                // is labelled 1小时 rather than 60分钟.
                if (minute == 60) {
                    sb.append("1小时");
                } else {
                    sb.append(minute).append("分钟");
                }
            } else if (mill - 1 > 0) {
                if (mill == 60) {
                    sb.append("1分钟");
                } else {
                    sb.append(mill).append("秒");
                }
            } else {
                sb.append("刚刚");
            }
            // Every label except 刚刚 is a past duration, so it gets the 前 suffix.
            if (!sb.toString().equals("刚刚")) {
                sb.append("前");
            }

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return sb.toString();
    }

    /**
     * Uses the same tiers as elapsedTime, but a gap past one day gives N天前 instead of the date. An
     * hour count of 24 or more inside the hour tier shows as 1天前.
     */
    public static String ElapsedTime(String oldTime) {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        df.setTimeZone(TimeZone.getDefault());
        StringBuilder sb = new StringBuilder();
        try {
            Date oldDate = df.parse(oldTime);
            Date nowDate = new Date();

            long poor = nowDate.getTime() - oldDate.getTime();
            long mill, minute, hour, day = 0;
            mill = (long) (Math.ceil(poor / ns));
            minute = (long) (Math.ceil(poor / 60 / 1000.0f));
            hour = (long) (Math.ceil(poor / 60 / 60 / 1000.0f));
            day = (long) (Math.ceil(poor / 24 / 60 / 60 / 1000.0f));
            if (day - 1 > 0) {
                sb.append(day).append("天");
            } else if (hour - 1 > 0) {
                if (hour >= 24) {
                    sb.append("1天");
                } else {
                    sb.append(hour).append("小时");
                }
            } else if (minute - 1 > 0) {
                if (minute == 60) {
                    sb.append("1小时");
                } else {
                    sb.append(minute).append("分钟");
                }
            } else if (mill - 1 > 0) {
                if (mill == 60) {
                    sb.append("1分钟");
                } else {
                    sb.append(mill).append("秒");
                }
            } else {
                sb.append("刚刚");
            }

            if (!sb.toString().equals("刚刚")) {
                sb.append("前");
            }

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return sb.toString();
    }

    /**
     * 比较两个时间相差是否在两分钟以内
     */
    public static boolean getDifferTime(String time1, String time2) {
        // Returns true when time2 is at most two minutes after time1, and also whenever time2 is
        // earlier, since a negative gap passes the test. A parse failure gives false.
        boolean b = false;
        DateFormat format = DateFormat.getDateInstance();
        format.setTimeZone(TimeZone.getDefault());
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date date1 = df.parse(time1);
            Date date2 = df.parse(time2);
            if (date2.getTime() - date1.getTime() <= 2 * nm) {
                b = true;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return b;
    }

    /**
     * 比较两个时间的差距多少分钟
     */
    public static int getDifferDate(String time1, String time2) {
        DateFormat format = DateFormat.getDateInstance();
        format.setTimeZone(TimeZone.getDefault());
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        int min = 0;
        try {
            Date date1 = df.parse(time1);
            Date date2 = df.parse(time2);

            // Whole minutes from time1 to time2, truncated: 1 h 30 min 59 s gives 90. Negative when
            // time2 is earlier; 0 when parsing fails.
            long poor = date2.getTime() - date1.getTime();
            long day = 0;
            long hour = 0;
            day = (poor / nd);
            hour = ((poor % nd) / nh);
            min = (int) (((poor % nd) % nh) / nm);
            min = (int) (day * 24 + hour) * 60 + min;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return min;
    }

    /**
     * Converts epoch-millisecond text to "yyyy-MM-dd HH:mm:ss". Any failure gives an empty string.
     */
    public static String getTime(String time) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        format.setTimeZone(TimeZone.getDefault());
        String text = "";
        try {
            text = format.format(new Date(Long.valueOf(time)));
        } catch (Exception e) {
        }
        return text;
    }

    public static String getTimeStampe(String str) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        sdf.setTimeZone(TimeZone.getDefault());
        Date date = null;
        String res = "";
        try {
            date = sdf.parse(str);
            res = date.getTime() + "";
        } catch (ParseException e) {
            e.printStackTrace();
            // A parse failure falls back to the current time, so callers cannot tell a bad string
            // from now.
            res = System.currentTimeMillis() + "";
        }
        return res;
    }


    /**
     * 判断某个日期是否为今天
     */
    public static boolean isToday(Date date) {
        Calendar today = Calendar.getInstance(); // 今天
        // Two Calendars in the default zone compare year, month and day of month, and the time of
        // day is ignored.
        today.setTime(date);

        Calendar now = Calendar.getInstance();
        now.setTime(new Date());

        return today.get(Calendar.YEAR) == now.get(Calendar.YEAR) && today.get(Calendar.MONTH) == now.get(Calendar.MONTH)
                && today.get(Calendar.DATE) == now.get(Calendar.DATE);

    }

    /**
     * 判断某个日期是否为今年
     */
    public static boolean isThisYear(Date date) {

        Calendar today = Calendar.getInstance(); // 今天
        today.setTime(date);

        Calendar now = Calendar.getInstance();
        now.setTime(new Date());

        return today.get(Calendar.YEAR) == now.get(Calendar.YEAR);

    }

    /**
     * 消息列表获取显示时间
     */
    public static String getMessageShowTime(String msgid) {
        // getTime returns "yyyy-MM-dd HH:mm:ss". So substring(10, length - 3) is " HH:mm" with its
        // leading space, 5..10 is "MM-dd", and 0..10 is "yyyy-MM-dd". msgid must be numeric
        // milliseconds, or Long.valueOf throws.
        String time = getTime(msgid);
        if (isToday(new Date(Long.valueOf(msgid)))) {

            return time.substring(10, time.length() - 3);
        } else if (isToday(new Date(Long.valueOf(msgid) + 24 * nh))) {
            // Adding one day moves a timestamp from yesterday into today, so this branch labels it
            // 昨天 plus the clock time.
            return "昨天 " + time.substring(10, time.length() - 3);
        } else if (isThisYear(new Date(Long.valueOf(msgid)))) {
            return time.substring(5, 10);
        } else {
            return time.substring(0, 10);
        }
    }

    /**
     * 消息列表获取显示时间
     */
    public static String getMessageShowTime1(String msgid) {
        String time = getTime(msgid);
        // Only the "MM-dd" slice of getTime's output is returned.
        return time.substring(5, 10);
    }

    public static Date getDateEvent(String str) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Date date = null;
        try {
            date = sdf.parse(str);
        } catch (ParseException e) {
            e.printStackTrace();
            // A bad string yields the current time, not null.
            date=new Date();
        }
        return date;
    }

    /**
     * 活动
     * */
    public static String[] months = {"JAN", "FEB", "MAR", "APR", "MAY", "JUN", "JUL", "AUG", "SEP", "OCT", "NOV", "DEC"};
    /**
     * The day-month text is split on the space, and the month number 1–12 indexes months 0–11: day
     * 5 of March gives "05-MAR".
     */
    public static String getEventListTime(long ms) {
        SimpleDateFormat sdf = new SimpleDateFormat("dd MM");
        String[] dayAndMonth = sdf.format(ms).split(" ");
        return dayAndMonth[0] + "-" + months[Integer.parseInt(dayAndMonth[1]) - 1];
    }

    public static String getEventListHourAndMin(long ms) {
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        return sdf.format(ms);
    }

}
