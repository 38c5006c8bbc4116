package io.bluemoon.utils;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Static string and parsing helpers; every method is stateless apart from the shared encoding
 * name.
 */
public class StringUtil {
	private static String encoding = "UTF-8";
	
	/**
	 * Artist 명 등에서 첫번째 괄호 이후로는 제거한다.
	 * @param str
	 * @return
	 */
	public static String removeParenthesisAfter(String str) {
		if(str == null) return null;
		
		
		// Strings of three characters or fewer are only trimmed. Searching from index 2 keeps a
		// bracket in the first two characters, so a name such as "(G)I" is not cut to nothing.
		if(str.length() > 3){
			//3번째 글자부터 처음 오는 괄호 확인
			int pos = str.indexOf('(', 2);
			if(pos != -1) str = str.substring(0, pos);
			
			// Full-width parenthesis, common in CJK titles, is handled separately from the ASCII
			// one.
			pos = str.indexOf('（', 2);
			if(pos != -1) str = str.substring(0, pos);
			
			pos = str.indexOf('[', 2);
			if(pos != -1) str = str.substring(0, pos);
		}
		return str.trim();
	}

	/**
	 * 문자열을 해시토큰으로변환
	 * @param
	 * @return
	 * @throws
	 */
	public static String generateHash(String string) {
		String token = null;

		try {
			// A null input throws inside the try and the method returns null instead of
			// propagating.
			MessageDigest digest = MessageDigest.getInstance("SHA");
			digest.update(string.getBytes());
			byte messageDigest[] = digest.digest();
			BigInteger hashInt = new BigInteger(1, messageDigest);
			// Leading zero bytes of the digest are dropped by BigInteger, so the hex token can be
			// shorter than 40 characters.
			token = hashInt.toString(16);
		} catch(Exception e) { }

		return token;
	}
	
	
	/**
	 * 텍스트 줄 나누기
	 * @param str
	 * @param line
	 * @return
	 */
	public static String cutLine(String str, int line){
		String result = null;
		StringBuilder strP = new StringBuilder();
		strP.append("(");
		// Builds a lazy pattern for the first "line" lines, each ending in \n or \r\n. For line =
		// 2 the pattern is "(.*?[\r]?\n.*?)[\r]?\n".
		for(int i=0; i<line-1; i++){
			strP.append(".*?[\\r]?\\n");
		}
		// The final line must also be followed by a line break, so text with exactly "line" lines
		// or fewer yields null.
		strP.append(".*?)[\\r]?\\n");
		Pattern p = Pattern.compile(strP.toString());
		Matcher m = p.matcher(str);
		if(m.find()){
			result = m.group();

			//줄내림 확인
			try{
				if(result.endsWith("\n")){
					// Removes only the trailing \n; a preceding \r from a \r\n ending stays in the
					// result.
					result = result.substring(0, result.lastIndexOf('\n')); //마지막 줄내림을 없애줌
				}
			}catch(Exception e){
			}
		}
		return result;
	}

	/**
	 * 문자열의 공백과 구두점을 제거하고 소문자로 변환
	 * @param str
	 * @return
	 */
	public static String removeWhiteSpace(String str){
		// Case folding uses the device locale, so results can differ between locales, for example
		// with Turkish dotted and dotless i.
		return (str == null) ? null : str.replaceAll("[\\p{Space}\\p{Punct}]", "").toLowerCase(Locale.getDefault());
	}
	
	public static boolean isEmpty(String string) 
	{ 
		// The literal text "null" counts as empty, matching values that were serialised from a
		// null reference.
		return (string == null || string.length() == 0 || "null".equals(string));
	}

	/**
	 * 파일명에 String 을 추가한다 <br />
	 * a.jpg로 전송하고 "_thum" 이 전송되면 a_thum.jpg 가 리턴된다.
	 * @param fileName
	 * @param suffix
	 * @return
	 */
	public static String insertSuffixToFileName(String fileName, String suffix)
	{
		String result = null;
		if(fileName != null && suffix != null)
		{
			String[] s = splitFileNameAndType(fileName);
			result = s[0] + suffix;
			// With no extension, s[1] is null and the suffix goes on the end: "a" plus "_thum"
			// gives "a_thum".
			if(s[1] != null) result += s[1];
		}
		return result;
	}

	/**
	 * 파일명을 .기준으로 분류하여 주는 함수<br />
	 * a.b.jgp --> a.b , .jgp
	 * @param fileName
	 * @return
	 */
	public static String[] splitFileNameAndType(String fileName)
	{
		String[] result = (fileName == null) ? null : new String[2];
		if (fileName != null)
		{
			// The last dot wins, so "a.b.jpg" splits into "a.b" and ".jpg"; a leading dot as in
			// ".rc" gives an empty name part.
			int i = fileName.lastIndexOf('.');
			if(i >= 0)
			{
				result[0] = fileName.substring(0, i);
				result[1] = fileName.substring(i, fileName.length());
			}
			else
			{
				result[0] = fileName;
			}
		}
		return result;
	}
	
	/**
	 * 주어진 문자열을 UTF-8로 URLEncode하는 메서드
	 * @param str
	 * @return
	 */
	public static String URLEncode(String str) 
	{
		String result = null;
		if(str != null) 
		{
			try 
			{
				result = URLEncoder.encode(str, encoding);
			}
			catch(UnsupportedEncodingException e)
			{
                e.printStackTrace();
            }
		}
		return result;
	}

	/**
	 * 시간 10:0 -> 10:00 시킬때.
	 * @param time
	 * @return
	 */
	public static String markToZeroForTime(int time) {
		String result = String.valueOf(time);
		// Negative values also get a leading zero, so -5 becomes "0-5".
		if (time <= 9) {
			result = "0" + result;
		}
		return result;
	}
	
	/**
	 * 주어진 size크기의 수가 주어졌을 때, original 과의 차이만큼 '0'기호를 붙인다.
	 * @param original
	 * @param size
	 * @return
	 */
	public static String markToZero(int original, int size) {
		String result = String.valueOf(original);
		// Finds the smallest power of ten above the value and pads the gap. For original 7 and
		// size 3, 7 < 10 at i = 1, so two zeros give "007". Values with size digits or more are
		// unchanged.
		for(int i=1; i<size; i++) {
			double pow = Math.pow(10, i);
			if(original < pow) {
				result = addZeroMark(result, size - i);
				break;
			}
		}
		return result;
	}	
	
	private static String addZeroMark(String ori, int repeatLength) {
		String result = ori;
		if(repeatLength >= 1) {
			StringBuilder sb = new StringBuilder();
			for(int i=0; i<repeatLength; i++) {
				sb.append('0');
			}
			sb.append(ori);
			result = sb.toString();
		}
		return result;
	}	
	
	public static String getTimeString(long millis) {
		StringBuilder buf = new StringBuilder();

		// An int cast keeps the hour count exact for any realistic duration.
		int hours = (int) (millis / (1000 * 60 * 60));
		int minutes = (int) ((millis % (1000 * 60 * 60)) / (1000 * 60));
		int seconds = (int) (((millis % (1000 * 60 * 60)) % (1000 * 60)) / 1000);

		// From one hour upward hours:minutes:seconds is shown, so 3,900,000 ms (1 h 5 min) reads
		// as "01:05:00". Below one hour only minutes:seconds is shown.
		if (hours >= 1) {
			buf.append(String.format("%02d", hours)).append(":").append(String.format("%02d", minutes)).append(":").append(String.format("%02d", seconds));
		} else {
			if (minutes > 10) {
				buf.append(String.format("%02d", minutes));
			} else {
				buf.append(String.format("%01d", minutes));
			}
			buf.append(":").append(String.format("%02d", seconds));
		}

		return buf.toString();
	}	
	
	/**
	 * Passing Email Address Check Method
	 * @param email
	 * @return
	 */
	public static boolean isValidEmail(String email) {
		boolean validate = false;
		if(email != null && !email.equals("null") && email.length() > 0) {
			// The local part is dot-separated word characters with no consecutive dots; the domain
			// needs at least one dot. Characters like '+' or '-' are rejected.
			Pattern p = Pattern.compile("^(?:\\w+\\.?)*\\w+@(?:\\w+\\.)+\\w+$");
			Matcher m = p.matcher(email);
			validate = m.matches();
		}
		return validate;
	}
	
	/**
	 * Passing regular expression and target string,
	 * return 1st matcher
	 */
	public static String getFirstMatcher(String input, String regularExpression) {
		Pattern p = Pattern.compile(regularExpression);
		Matcher m = p.matcher(input);
		String value = null;
		if(m.find()) {
			// The expression must contain at least one capturing group, or group(1) throws.
			value = m.group(1);
		}		
		return value;
	}
	
	/**
	 * Passing User ID if it ia available, return true
	 * @param userID
	 * @return
	 */
	public static boolean isValidId(String userID, Context context){
		if(userID == null || context == null) return false;
		boolean result = true;

		// Under a Korean SIM, only complete Hangul syllables and letters or digits are allowed,
		// and standalone jamo are rejected. Elsewhere only the listed ASCII symbols are rejected.
		if(LocaleUtil.isKoreaBySim()){
			Pattern p = Pattern.compile("([^\uac00-\ud7a3\\p{Alnum}]+)|[\u3131-\u314e\u314f-\u3163]|[\u11a2\u119e]");
			Matcher m = p.matcher(userID);
			result = !m.find();
		}else{
			Pattern p = Pattern.compile("[`~!@#$%^&*()\\-=_+\\[\\]{}\\|;:'\"/?,<>]");

			Matcher m = p.matcher(userID);
			result = !m.find();
		}

		// Any code point from 0xFE01 to 0x1FFFF, which includes most emoji and supplementary
		// characters, fails the ID in either mode.
		for (int i = 0; i < userID.length(); i++) {
			int unicode = userID.codePointAt(i);

			if(unicode > 0xFE00 && unicode < 0x20000){
				return false;
			}

		}
		return result;
	}	
	
	/**
	 * Passing User ID if it contains bad words, return true
	 * @param userID
	 * @return
	 */
	public static boolean isFilterID(String userID, Context context) {
		boolean result = false;		
		if(userID != null && context != null) {
			// The filter pattern is compiled on every call.
			Pattern p = Pattern.compile(CommonUtil.getFilterTextForID(context), Pattern.CASE_INSENSITIVE); 
			Matcher m = p.matcher(userID);
			result = m.find();			
		}
		return result;
	}
		
	public static String concat(String ... arrStr) {
			String result = null;
			if(arrStr != null) {
				StringBuilder sb = new StringBuilder();
				for(String string : arrStr) {
					// Null elements are appended as the text "null".
					sb.append(string);
				}
				result = sb.toString();
			}
			return result;
	}
	/**
	 * 
	 * @param url
	 * @return
	 */
	public static String getFilename(String url) {
		String result = null;
		if(url != null) {
			// With no '/', lastIndexOf gives -1 and the whole string is returned.
			result = url.substring(url.lastIndexOf('/') + 1, url.length());
		}
		return result;
	}	
	
	/**
	 * text를 분할하여 Integer형태로 리턴함
	 * @param source
	 * @param split
	 * @return
	 */
	public static int[] splitAndConvertToInteger(String source, String split) {
		int [] result = null;
		
		if(source != null && split != null && !split.equals("")) {
			// The separator is a regular expression, so "." or "|" must be escaped by the caller.
			// Tokens that do not parse as integers are skipped without error.
			String[] temp = source.split(split);
			ArrayList<Integer> arr = new ArrayList<Integer>();
			for(String str : temp) {
				int value = 0;
				try {
					value = Integer.parseInt(str);
				} catch(Exception e) {
					continue;
				}
				
				arr.add(value);
			}
			
			result = ArrayUtil.convertIntegers(arr);
		} else {
			result = new int[0];
		}
		
		return result;
	}
	
	public static String getRootUrl(String url) {
		String host;
		Pattern p = Pattern.compile("https?:\\/\\/([^\\/]*)");
		Matcher m = p.matcher(url);
		if (m.find()) {
			host = m.group(1);

			// 점이 두 개 이상이면 첫 번째 점까지 잘라낸다
			int lastCommaIndex = host.lastIndexOf('.');
			int commaIndex = host.indexOf('.');
			if (commaIndex > 0 && lastCommaIndex > commaIndex) {
				host = host.substring(commaIndex + 1, host.length());
			}
		} else {
			host = url;
		}

		return host;
	}

	public static String getScheme(String clickAction){
		return getFirstMatcher(clickAction, "(\\w*)(?=:\\/\\/)");
	}

	public static Map<String, String> getQueryMap(String url){
		Map<String, String> map = new HashMap<String, String>();
		try{
			String[] part = url.split("\\?");
			if(part.length > 1){
				String[] params = part[1].split("&");
				for(String param : params){
					// Values containing '=' are cut at the first one, and parameters without a
					// value are skipped. Values are not URL-decoded, and a later duplicate name
					// overwrites an earlier one.
					String[] nameValue = param.split("=");
					if(nameValue.length > 1){
						String name = nameValue[0];
						String value = nameValue[1];
						map.put(name, value);
					}
				}
			}
		}catch(Exception e){
			System.out.println("getQueryMap error : " + e.getMessage());
			map = new HashMap<String, String>();
		}

		return map;

	}
}
