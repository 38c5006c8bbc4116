/*
 * Static helpers that format, parse and shift dates held as strings or Calendar values, and turn a
 * past moment into a relative "ago" label built from string resources. Server times arrive as GMT
 * text: calculateRegTimeToNowAtGmt rewrites them as local wall-clock text with
 * convertTimeForLocalTimeZone, strToCalendar reads that text by fixed character positions, and
 * calculateRegTimeToNow measures the gap to now. No state is shared between calls; each call
 * builds its own SimpleDateFormat and Calendar, and most methods depend on the current time and
 * the device's default time zone.
 */
package io.bluemoon.utils;

import android.annotation.SuppressLint;
import android.content.Context;

import com.daltator.fandomMainLibrary.R;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

@SuppressLint("SimpleDateFormat")
public class DateUtil {
	/**
	 * Reformats text without shifting the zone: both formatters use the default zone. Parsing uses
	 * English month and day names, while output uses the default locale. The ParsePosition
	 * overload of parse returns null on failure instead of throwing.
	 */
	public static String convertTimeFormat(String fromType, String toType, String value){
		SimpleDateFormat formatter_one = new SimpleDateFormat(fromType, Locale.ENGLISH);
		SimpleDateFormat formatter_two = new SimpleDateFormat(toType);

		ParsePosition pos = new ParsePosition(0);

		Date frmTime = formatter_one.parse(value, pos);
		return formatter_two.format(frmTime);
	}
	
	public static String getNow() {
		SimpleDateFormat sDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Calendar cdToday = Calendar.getInstance();
		return sDate.format(cdToday.getTime());
	}
	
	public static String getToday() {
		SimpleDateFormat sDate = new SimpleDateFormat("yyyy-MM-dd");
		Calendar cdToday = Calendar.getInstance();
		return sDate.format(cdToday.getTime());
	}

	/**
	 * The instant is the same as in getToday(); only the zone used to print the calendar day
	 * changes, so the result can differ by one day near midnight.
	 */
	public static String getToday(TimeZone timeZone) {
		SimpleDateFormat sDate = new SimpleDateFormat("yyyy-MM-dd");
		sDate.setTimeZone(timeZone);
		Calendar cdToday = Calendar.getInstance();
		return sDate.format(cdToday.getTime());
	}

	public static String getToday(String format) {
		SimpleDateFormat sDate = new SimpleDateFormat(format);
		Calendar cdToday = Calendar.getInstance();
		return sDate.format(cdToday.getTime());
	}
	
	public static String getTodayAtGMT(String format) {
		SimpleDateFormat sDate = new SimpleDateFormat(format);
		sDate.setTimeZone(TimeZone.getTimeZone("GMT"));
		Calendar cdToday = Calendar.getInstance();
		return sDate.format(cdToday.getTime());
	}
	
	/**
	 * The instant is unchanged; only field reads such as HOUR_OF_DAY are interpreted in GMT.
	 */
	public static Calendar getTodayAtGMT() {
		Calendar cdToday = Calendar.getInstance();
		cdToday.setTimeZone(TimeZone.getTimeZone("GMT"));
		return cdToday;
	}
	
	/**
	 * Prints in the calendar's own zone, so a GMT calendar prints GMT fields; a null calendar
	 * yields null.
	 */
	public static String calendarToStr(Calendar calendar, String dateFormat) {
		String date = null;
		if (calendar != null) {
			SimpleDateFormat sDate = new SimpleDateFormat(dateFormat, Locale.getDefault());
			sDate.setTimeZone(calendar.getTimeZone());
			date = sDate.format(calendar.getTime());
		}
		return date;
	}
	
	/**
	 * Equal DateUtil::calculateRegTimeToNow except the time delta is longer than one week
	 * @return If time delta is longer than one week or calculateRegTimeToNow failed, empty string
	 */
	public static String calculateRegTimeExceptLongTimeAgo(String regTime, Context context) {
		String ret= "";
		// A result containing "-" means the week-or-older branch returned a yyyy-MM-dd date, so it
		// is blanked along with null results.
		if (regTime != null && context != null) {
			ret= calculateRegTimeToNowAtGmt(regTime, context);
			if (ret == null || ret.contains("-"))
				ret= "";
		}
		return ret;
	}

	public static String calculateRegTimeToNowAtGmt(String regTime, Context context) {
		return calculateRegTimeToNow(convertTimeForLocalTimeZone(regTime), context);
	}

	public static String calculateRegTimeToNow(String regTime, Context context) {
		Calendar cRegDate= strToCalendar(regTime);
		return calculateRegTimeToNow(cRegDate, context);
	}
	
	/**
	 * 지금 시간과 regTime 의 차이를 표시합니다. 1주일 이상 지나면 yyyy-MM-dd 형식으로 표시합니다.
	 * @return
	 * 성공 - 성공한 시간차 스트링, 실패 - param이 null일때 null, Exception 발생시 빈스트링
	 */
	public static String calculateRegTimeToNow(Calendar regTime, Context context) {
		String result= "";
		
		// A null result (bad arguments) is kept separate from the empty result returned for future
		// times or thrown errors.
		if (regTime == null || context == null)
			return null;
		
		try {
			Calendar cToday= Calendar.getInstance();
			if (regTime != null && cToday != null) {
				// Difference in milliseconds between now and regTime; a negative value means
				// regTime is in the future and leaves the result empty.
				long deltaTime= cToday.getTime().getTime() - regTime.getTime().getTime();

				if (deltaTime >= 0) {
					int oneMin= 1000 * 60;
					int oneHour= 60 * oneMin;
					int oneDay= oneHour * 24;
					// 7 days is 604,800,000 ms, which still fits in an int.
					int sevenEightTime= oneDay * 7;

					// Branches are tried from largest unit to smallest; integer division
					// truncates. For example, 90 minutes is 5,400,000 ms: divided by oneDay it
					// gives 0, divided by oneHour it gives 1, so the label is "1" followed by the
					// hoursAgo text.
					if (deltaTime / (sevenEightTime) >= 1) {
						result= calendarToStr(regTime,"yyyy-MM-dd");
					}
					else if (deltaTime / oneDay >= 1) {
						result= (deltaTime/(oneDay))+context.getString(R.string.daysAgo);
					}
					else if (deltaTime / oneHour >= 1) {
						result= (deltaTime/(oneHour))+context.getString(R.string.hoursAgo);
					}
					else if (deltaTime / oneMin >= 1) {
						result= (deltaTime/(oneMin))+context.getString(R.string.minsAgo);
					}
					else {
						result= (deltaTime/(1000))+context.getString(R.string.secsAgo);
					}
				}
			}
		}
		catch (Throwable e) {
			result= "";
		}
		
		return result;
	}
	
	/**
	 * second 를 min 와 sec를 사용하여 "mm분ss초" 로 표시합니다.
	 */
	public static String convertSecToMinSecAgo(Context context, int totalSec) {
		String s;
		if (context == null)
			s= null;
		else {
			s= "";

			try{
				// For example, 125 seconds gives min 2 and sec 5 and uses the minsecsAgo format
				// with both values; 45 seconds gives "45" followed by the secsAgo text.
				int min= totalSec/60;
				int sec= totalSec%60;
				
				if (min > 0)
					s= context.getString(R.string.minsecsAgo, min, sec);
				else
					s= (sec)+context.getString(R.string.secsAgo);
			}
			catch (Throwable e) {}
		}
		
		return s;
	}
	
	/**
	 * input string type is "yyyyMMddHHmmssSSS"
	 *          normal is "yyyyMMdd"
	 */
	public static Calendar strToCalendar(String yyyy_MM_dd) {
		Calendar calendar;
		if (yyyy_MM_dd == null)
			calendar= null;
		else {
			// Fields are read by fixed positions after whitespace is removed: year at 0-4, month
			// at 4-6, day at 6-8, hour at 8-10, minute at 10-12, second at 12-14. Any part that is
			// missing or not numeric falls back to the default passed to parseInt.
			String s= StringUtil.removeWhiteSpace(yyyy_MM_dd);
			int year=  parseInt(s,  0,  4, 1981);
			// Calendar months start at zero, so the two-digit month is reduced by one.
			int month= parseInt(s,  4,  6,    0)-1;
			int day=   parseInt(s,  6,  8,    1);
			int hour=  parseInt(s,  8, 10,    0);
			int min=   parseInt(s, 10, 12,    0);
			int sec=   parseInt(s, 12, 14,    0);
			// Milliseconds are taken from index 15 to the end of the string, and default to 0 when
			// the string is that short or shorter.
			int millis=parseInt(s, 15, s.length(), 0);
			calendar= Calendar.getInstance();
			try {
				calendar.set(year, month, day, hour, min, sec);
				calendar.set(Calendar.MILLISECOND, millis);
			}
			catch (Exception e) {
				calendar= null;
			}
		}
		
		return calendar;
	}

	public static int parseInt(String str, int start, int end, int defaultInt) {
		int value= defaultInt;
		try {
			// Returns the default when the range runs past the string, when start is not before
			// end, or when the text is not an integer. A null string throws inside the try block
			// and also yields the default.
			if (str.length() >= end && start < end)
				value= Integer.parseInt(str.substring(start,   end));
		}
		catch (Exception e) {}
		return value;
	}
	
	/**
	 * input string type is "yyyy-MM-dd" 
	 */
	public static String addDay(String inputDay, int add) {
		return addDay(inputDay, "yyyy-MM-dd", add);
	}

	public static String addDay(String inputDay, String format, int add) {
		Calendar calendar= strToCalendar(inputDay);
		// "Error!" is returned only when strToCalendar gives null.
		String day = "Error!";
		if (calendar != null) {
			calendar.add(Calendar.DATE, add);
			day = calendarToStr(calendar, format);
		}
		return day;
	}
	
	/*
	 * target 은 Calendar 의 필드 상수 (Calendar.YEAR, Calendar.MONTH 등)
	 */
	public static Calendar add(int target, int add) {
		Calendar calendar = Calendar.getInstance();
		if (calendar != null)
			calendar.add(target, add);
		
		return calendar;
	}

	public static Calendar addHour(int add) {
		Calendar calendar = Calendar.getInstance();
		if (calendar != null)
			calendar.add(Calendar.HOUR_OF_DAY, add);

		return calendar;
	}
	
	/**
	 * 시간차이 얻어옴
	 */
	public static int getTimeZoneOffset_H() {
		// getRawOffset excludes daylight saving, and integer division truncates: an offset of
		// +5:30 is 19,800,000 ms and gives 5.
		return (TimeZone.getDefault().getRawOffset() / (1000 * 60 * 60));
	}
	
	/**
	 * : 로컬 타임 존이 적용된 날짜 변환을 얻는다. ( yyyy-MM-dd HH:mm:ss 형태를 )
	 */
    public static String convertTimeForLocalTimeZone(String inDate) {
        // A "." in the input selects the pattern with a fractional-second field, so text with a
        // trailing ".0" still parses.
        return inDate !=null && inDate.contains(".") ? convertTimeForLocalTimeZone("yyyy-MM-dd HH:mm:ss.S", "yyyy-MM-dd HH:mm:ss", inDate) :
                                    convertTimeForLocalTimeZone("yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm:ss", inDate);
    }

    /**
	 * 로컬 타임 존이 적용된 날짜 변환을 얻는다.
     */
    public static String convertTimeForLocalTimeZone(String out_yyyyMMdd, String inDate) {
        return inDate !=null && inDate.contains(".") ? convertTimeForLocalTimeZone("yyyy-MM-dd HH:mm:ss.S", out_yyyyMMdd, inDate):
                                    convertTimeForLocalTimeZone("yyyy-MM-dd HH:mm:ss", out_yyyyMMdd, inDate);
    }

	/**
	 * 파라메터로 날자 포멧과 받아온 날짜 정보를 로컬 타임 존이 적용된 날짜 변환을 얻는다.
	 */
	public static String convertTimeForLocalTimeZone(String in_yyyyMMdd, String out_yyyyMMdd, String inDate) {
		String s=null;
		// The literal text "null" is treated like null or an empty string, and the result is null
		// in all three cases.
		if (inDate != null && !"null".equals(inDate) && inDate.length() != 0) {
			SimpleDateFormat formatter_one = new SimpleDateFormat(in_yyyyMMdd);

			/**
			 * formatter_one 은 GMT 로 파싱한다.
			 */
			formatter_one.setTimeZone(TimeZone.getTimeZone("GMT"));

			SimpleDateFormat formatter_two = new SimpleDateFormat(out_yyyyMMdd);
			/**
			 * fomatter_two 는 로컬 타임 존 설정
			 */

			TimeZone defalutTZ= TimeZone.getTimeZone("GMT");
			try {
				defalutTZ= TimeZone.getDefault();
			}
			catch (Exception e) {}

			formatter_two.setTimeZone(defalutTZ);

			ParsePosition pos = new ParsePosition(0);

			// The text is read as GMT and printed in the default zone; unparseable text leaves the
			// result null.
			Date frmTime = formatter_one.parse(inDate, pos);
			if (frmTime != null)
				s= formatter_two.format(frmTime);
		}
		return s;
	}

	/**
	 * @brief	from Calender 의 내용을 to Calender로 채운다.
	 */
	public static void calendarCopy(Calendar from, Calendar to) {
		int year =  from.get(Calendar.YEAR);
		int month =  from.get(Calendar.MONTH);
		int day =  from.get(Calendar.DAY_OF_MONTH);
		int hour =  from.get(Calendar.HOUR_OF_DAY);
		int min =  from.get(Calendar.MINUTE);
		int sec =  from.get(Calendar.SECOND);
		// Only fields down to seconds are copied: to keeps its own milliseconds and zone, while
		// from's fields are read in from's zone.
		to.set(year, month, day, hour, min, sec);
	}

	/**
	 * @brief	compare 가 현재 시간 이후인지 확인한다.
	 */
	public static boolean afterThenToday(Calendar compare) {
		Calendar now = Calendar.getInstance();
		return compare.after(now);
	}

	/**
	 * @brief	compare 가 현재 시간 이전인지 확인한다.
	 */
	public static boolean beforeThenToday(Calendar compare) {
		Calendar now = Calendar.getInstance();
		return compare.before(now);
	}

	/**
	 * @brief	yyyyMMddHHmmss 포멧의 날자 스트링을 TimeStamp 로 변환
	 */
	public static long getTimeStamp(String time) {
		long l;
		if (time == null)
			l= 0;
		else {
			Calendar cal = strToCalendar(time);
			// The timestamp is the instant of the wall-clock fields read by strToCalendar in the
			// default zone.
			l=cal.getTimeInMillis();
		}
		return l;
	}

	/**
	 * @brief	현재 시간을 TimeStamp 로 얻는다.
	 */
	public static long getTimeStamp() {
		// The current time is printed as GMT wall-clock text and then read back through
		// strToCalendar in the default zone.
		return getTimeStamp(getTodayAtGMT("yyyy-MM-dd HH:mm:ss"));
	}
	
	/**
	 * 해당 시간을 GMT 기준으로 변환한다.
	 */
	public static String convertDateTimeToGMT(String fromPattern, String toPattern, String datetimeStr) {
		String s;
		try {
			SimpleDateFormat fromFormat = new SimpleDateFormat(fromPattern);
			// The input is parsed in the default zone and printed in GMT.
			Date datetime = fromFormat.parse(datetimeStr);
			SimpleDateFormat toFormat = new SimpleDateFormat(toPattern);
			toFormat.setTimeZone(new SimpleTimeZone(0, "GMT"));
			s = toFormat.format(datetime);
		} catch (ParseException e) {
			e.printStackTrace();
			// On a parse failure, convertTimeFormat retries without any zone shift.
			s =  convertTimeFormat(fromPattern, toPattern, datetimeStr);
		}

		return s;
	}
	
	/**
	 * GMT 시간 Date 객체를 해당하는 위치의 시간대로 변환하는 방식.
	 */
	public static String convertDateTimeFromGMT(String fromPattern, String toPattern, String datetimeStr) {
		String s;
		try {
			SimpleDateFormat fromFormat = new SimpleDateFormat(fromPattern);

			// Parsing in GMT and printing in the default zone is the reverse of
			// convertDateTimeToGMT; the fallback likewise keeps the wall-clock value unchanged.
			fromFormat.setTimeZone(new SimpleTimeZone(0, "GMT"));
			Date datetime = fromFormat.parse(datetimeStr);
			SimpleDateFormat toFormat = new SimpleDateFormat(toPattern);
			s = toFormat.format(datetime);
		} catch (ParseException e) {
			e.printStackTrace();
			s = convertTimeFormat(fromPattern, toPattern, datetimeStr);
		}

		return s;
	}
}
