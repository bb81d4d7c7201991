/*
 * Formats numeric strings and epoch timestamps for display. The second-based helpers append three
 * zeros to turn seconds into milliseconds, pass through longToString, and return an empty string
 * when parsing fails. getCountDownBySecond breaks a second count into days, hours and minutes. The
 * remaining methods convert between Date, String and long with SimpleDateFormat in the default
 * locale and time zone.
 */
package com.fenrevex.zerodiners.utils;

import android.text.TextUtils;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DataUtil {

	/**
	 * Groups thousands and keeps at most two decimals, rounding half-even: "1234567.891" gives
	 * "1,234,567.89". Empty, null or non-numeric input yields an empty string.
	 */
	public static String doubleTrans1(String string) {
		String strRet = "";
		if (TextUtils.isEmpty(string)) {
			return "";
		}
		try {
			NumberFormat nf = new DecimalFormat(",###.##");
			strRet = nf.format(Double.parseDouble(string));
		} catch (Exception e) {
		}

		return strRet;
	}
	/**
	 * Works like doubleTrans1 but without grouping: "1234.5" gives "1234.5", and "3.000" gives
	 * "3".
	 */
	public static String doubleTrans(String string) {
		String strRet = "";
		if (TextUtils.isEmpty(string)) {
			return "";
		}
		try {
			NumberFormat nf = new DecimalFormat("###.##");
			strRet = nf.format(Double.parseDouble(string));
		} catch (Exception e) {
		}

		return strRet;
	}

	public static String getTimeByString(String timeS) {
		String time = "";
		try {
			// Input is epoch seconds, and the appended zeros make milliseconds, so "5" becomes
			// 5000. Non-numeric input is caught, logged, and yields an empty string.
			Long timel = Long.parseLong(timeS + "000");
			time = DataUtil.longToString(timel, "yyyy/MM/dd");
		} catch (Exception e) {
			LogUtil.e("转换时间异常");
		}
		return time;
	}

	public static String getTimeByString2(String timeS) {
		String time = "";
		try {
			Long timel = Long.parseLong(timeS + "000");
			time = DataUtil.longToString(timel, "yyyy/MM/dd  HH:mm");
		} catch (Exception e) {
			LogUtil.e("转换时间异常");
		}
		return time;
	}

	/**
	 * Seconds appear only below one minute. Above that, whole minutes, hours and days are shown
	 * and leftover seconds are dropped: 3725 gives "1 时 2 分", and 90061 gives "1 天 1 时 1 分".
	 * Non-numeric input gives "0 秒".
	 */
	public static String getCountDownBySecond(String timeString) {
		String downTime = "";
		try {
			long time = Long.parseLong(timeString);
			if (time < 60) {
				downTime = time + " 秒";
			} else {
				long minutes = time / 60;
				long seconds = time % 60;
				if (minutes < 60) {
					downTime = minutes + " 分";
				} else {
					long hours = minutes / 60;
					long restMinutes = minutes % 60;
					if (hours < 24) {
						downTime = hours + " 时 " + restMinutes + " 分";
					} else {
						long days = hours / 24;
						long restHours = hours % 24;
						downTime = days + " 天 " + restHours + " 时 " + restMinutes + " 分";

					}

				}

			}
		} catch (Exception e) {
			LogUtil.e("转换时间异常");
			downTime = "0 秒";
		}
		return downTime;
	}

	public static String getTimeMinuteAndSecond(String timeS) {
		String time = "";
		try {
			Long timel = Long.parseLong(timeS + "000");
			time = DataUtil.longToString(timel, "mm分ss秒");
		} catch (Exception e) {
			LogUtil.e("转换时间异常");
		}
		return time;
	}

	public static String getAllTime(String timeS) {
		String time = "";
		try {
			Long timel = Long.parseLong(timeS);
			time = DataUtil.longToString(timel, "yyyy/MM/dd  HH:mm:ss");
		} catch (Exception e) {
			LogUtil.e("转换时间异常");
		}
		return time;
	}

	public static String dateToString(Date data, String formatType) {
		return new SimpleDateFormat(formatType).format(data);
	}

	public static String longToString(long currentTime, String formatType)
			throws ParseException {
		// longToDate formats and reparses with the same pattern, so fields the pattern omits are
		// lost before the final format, such as seconds for "yyyy/MM/dd  HH:mm".
		Date date = longToDate(currentTime, formatType); // long类型转成Date类型
		return dateToString(date, formatType);
	}

	public static Date stringToDate(String strTime, String formatType)
			throws ParseException {
		SimpleDateFormat formatter = new SimpleDateFormat(formatType);
		return formatter.parse(strTime);
	}

	public static Date longToDate(long currentTime, String formatType)
			throws ParseException {
		Date dateOld = new Date(currentTime); // 根据long类型的毫秒数生命一个date类型的时间
		String sDateTime = dateToString(dateOld, formatType); // 把date类型的时间转换为string
		return stringToDate(sDateTime, formatType); // 把String类型转换为Date类型
	}

	public static long stringToLong(String strTime, String formatType)
			throws ParseException {
		Date date = stringToDate(strTime, formatType); // String类型转成date类型
		if (date == null) {
			return 0;
		} else {
			return dateToLong(date); // date类型转成long类型
		}
	}

	public static long dateToLong(Date date) {
		return date.getTime();
	}
}
