/*
 * Static helpers the ad SDK calls around showing an ad: turning error codes into Korean messages,
 * mapping between ad types and pixel sizes, checking manifest activities and permissions,
 * converting units, opening landing URLs or other apps, and setting view backgrounds.
 * downloadImage and loadImage share one fixed image file under external storage, so loadImage only
 * sees what the latest downloadImage wrote. Small values such as an ad id and a last-seen day live
 * in a private SharedPreferences file through getStoredValue and putStoredValue, which the date
 * and app-listing helpers read and update. Every method is static and none keeps per-object state.
 */
package kr.co.priretec.remonsdk.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.StringTokenizer;

import kr.co.priretec.remonsdk.common.AdConstant;
import kr.co.priretec.remonsdk.common.AdConstant.ADErrorCode;
import kr.co.priretec.remonsdk.common.AdConstant.ADType;
import kr.co.priretec.remonsdk.common.AdConstant.LandingType;

/**
 * 레몬 SDK 에 필요한 유틸 클래스
 */
public class RemonUtil {
	private static final String logTag = RemonUtil.class.getName();
	/**
	 * Fixed name that downloadImage writes and loadImage reads, so each successful download
	 * replaces the previous image.
	 */
	private final static String interstitialImageFileName = "interstitial_image.png";

	/**
	 * Resolved once at class load from the external storage root; the trailing slash lets file
	 * names be appended directly, as loadImage does.
	 */
	private final static String imageDirectory = Environment
			.getExternalStorageDirectory().toString()
			+ "/remon/"; // 레몬 SDK에서 사용할 디렉토리
	
	/**
	 * 에러 코드를 String 타입으로 변환해 준다.
	 * 
	 */
	public static String AdErrorCodeToString(ADErrorCode errorCode) {
		String errorString = "";
		// Any code without its own case gets the generic message; a null errorCode throws
		// NullPointerException at the switch.
		switch (errorCode) {
		case ACTIVITIES_IS_NOT_VAILD:
			errorString = "Activitity가 유효하지 않음";
			break;
		case CONNECTION_ERROR:
			errorString = "서버 연결 오류";
			break;
		case INVALID_AD_LAYOUT:
			errorString = "Ad Layout이 없음";
			break;
		case INVALID_AD_LAYOUT_SMAILL:
			errorString = "Ad Layout이 기준보다 작음";
			break;
		case INVALID_AD_TYPE:
			errorString = "유효하지 않는 Ad Type";
			break;
		case INVALID_AD_URL:
			errorString = "유효하지 않은 광고 요청 Url";
			break;
		case INVALID_ANDROID_VERSION:
			errorString = "지원하지 않는 안드로이드 버전";
			break;
		case INVALID_CLIENT_ID:
			errorString = "유효하지 않은 client Id";
			break;
		case INVALID_CLIENT_ID_OR_PACKAGENAME:
			errorString = "유효하지 않는 Client ID 또는 패키지명";
			break;
		case INVALID_PACKAGENAME:
			errorString = "유효하지 않은 패키지명";
			break;
		case LOAD_AD_ERROR:
			errorString = "광고 로드 실패";
			break;
		case NETWORK_ERROR:
			errorString = "Network 오류";
			break;
		case NO_AD:
			errorString = "광고 없음";
			break;
		case PERMISSION_DENIED_ERROR:
			errorString = "광고 SDK 에 필요한 퍼미션이 없음";
			break;
		case INVALID_CLIENT_ID_OR_UNSERVICEABLE_SDK_VERSION:
			errorString = "유효하지 않는 Client ID 또는 지원하지 않는 SDK Version";
			break;
		case SHOW_AD_ERROR:
			errorString = "광고 노출 실패";
			break;
		case INVALID_CONTEXT:
			errorString = "유효하지 않는 context";
			break;
		default:
			errorString = "기타 오류";
			break;
		}
		return errorString;
	}

	/**
	 * sizeTypeString 형태로 들어온 String 값을 Point 형태로 변환해 준다.
	 * 
	 */
	public static Point convertStringToSize(String sizeTypeString) {
		// Splits on 'x', so "320x50" gives Point(320, 50); tokens past the second are counted but
		// ignored, a missing one leaves 0, and a non-numeric token throws NumberFormatException.
		int x = 0, y = 0, i = 0;

		StringTokenizer strToken = new StringTokenizer(sizeTypeString, "x");

		while (strToken.hasMoreTokens()) {
			String token = strToken.nextToken();

			if (i == 0) {
				x = Integer.valueOf(token);
			} else if (i == 1) {
				y = Integer.valueOf(token);
			}
			i++;
		}

		Point point = new Point(x, y);
		return point;
	}

	/**
	 * Manifest.xml에 레몬 SDK에 관련된 내용이 Activity 가 정의 되었는지 확인하는 메소드
	 */
	public static boolean CheckValidActivity(Context context) {
		PackageInfo packageinfo;
		boolean isValidActivity = false;

		// A null context skips the lookup and reports false.
		if (context != null) {
			try {
				packageinfo = context.getPackageManager().getPackageInfo(
						context.getPackageName(), PackageManager.GET_ACTIVITIES);
				// Looks for the SDK's AdActivity by exact class name among the activities the host
				// manifest declares; a package lookup failure is swallowed and also yields false.
				ActivityInfo[] actList = packageinfo.activities;
				for (ActivityInfo info : actList) {
					if (info.name.equals("kr.co.priretec.remonsdk.AdActivity")) {
						isValidActivity = true;
						break;
					}
				}

			} catch (NameNotFoundException e) {

			}
		}

		return isValidActivity;
	}

	/**
	 * 레몬 SDK와 관련된 펄미션이 정의 되었는지 확인 하는 메소드
	 */
	public static boolean CheckValidPermission(Context context) {

		// All three network permissions must be granted; any one missing makes the check false.
		if (context.checkCallingOrSelfPermission(android.Manifest.permission.INTERNET) != PackageManager.PERMISSION_GRANTED
				|| context
						.checkCallingOrSelfPermission(android.Manifest.permission.ACCESS_NETWORK_STATE) != PackageManager.PERMISSION_GRANTED
				|| context
						.checkCallingOrSelfPermission(android.Manifest.permission.ACCESS_WIFI_STATE) != PackageManager.PERMISSION_GRANTED) {
			return false;
		}

		return true;
	}

	/**
	 * Gps 관련 펄미션이 정의 되었는지 확인 하는 메소드
	 */
	public static boolean CheckValidGpsPremission(Context context) {

		// Both coarse and fine location must be granted for true.
		if (context
				.checkCallingOrSelfPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
				|| context
						.checkCallingOrSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			return false;
		}

		return true;
	}

	/**
	 * <p>
	 * 광고 타입별 광고 사이즈를 반환하는 메소드
	 * </p>
	 */
	public static Point AdTypeToSize(ADType adType) {
		Point adSize = null;

		// Types with no case here return null.
		switch (adType) {

		case FLOATING:
			adSize = AdConstant.AdSize_FLOATING;
			break;

		case INTERSTITIAL:
			adSize = AdConstant.AdSize_INTERSTITIAL;
			break;

		case RECTANGLE:
			adSize = AdConstant.AdSize_RECTANGLE;
			break;

		case SQUARE:
			adSize = AdConstant.AdSize_SQUARE;
			break;

		case INLINE:
			adSize = AdConstant.AdSize_INLINE;
			break;
		}

		return adSize;
	}

	/**
	 * <p>
	 * 광고 사이즈별 광고 타입를 반환하는 메소드
	 * </p>
	 */
	public static ADType AdSizeToType(Point adSize) {
		ADType adType = null;

		// Point.equals compares x and y, so any point with the same numbers matches; both the
		// current and old rectangle sizes map to RECTANGLE, and a size matching none of these
		// returns null, so interstitial and floating are never produced here.
		if (adSize.equals(AdConstant.AdSize_INLINE)) { // AdSize_INLINE return
														// ADType.INLINE
			adType = ADType.INLINE;
		} else if (adSize.equals(AdConstant.AdSize_RECTANGLE)
				|| adSize.equals(AdConstant.AdSize_RECTANGLE_OLD)) { // AdSize_RECTANGLE
																		// return
																		// ADType.RECTANGLE
			adType = ADType.RECTANGLE;
		} else if (adSize.equals(AdConstant.AdSize_SQUARE)) {
			adType = ADType.SQUARE;
		}

		return adType;
	}

	public static int DIPToPX(Context context, int dip) {
		Resources r = context.getResources();
		DisplayMetrics metrics = r.getDisplayMetrics();
		// Converts using the display density and truncates toward zero: 50 dip at density 1.5
		// gives 75 px.
		int px = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, dip, metrics);
		Log.getInstance().d(logTag, "---------- DIPToPX ----------\ndip : "+dip+" px : "+px);
		return px;
	}

	public static int SPToPX(Context context, int sp) {
		Resources r = context.getResources();
		DisplayMetrics metrics = r.getDisplayMetrics();
		// Scales by the user's font scale as well as density, then truncates.
		int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
				metrics);
		Log.getInstance().d(logTag, "---------- SPToPX ----------\nsp : "+sp+" px : "+px);
		return px;
	}

	public static int PTToPX(Context context,int pt) {
		Resources r = context.getResources();
		DisplayMetrics metrics = r.getDisplayMetrics();
		// Points are 1/72 inch, so this uses the screen's horizontal dpi rather than density.
		int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PT,
				pt, metrics);
		return px;
	}
	
	public static int PXToDP(Context context, int px) { 
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics(); 
        // Unlike DIPToPX, divides by the physical horizontal dpi over 160 instead of the density,
        // then rounds: at xdpi 320, 100 px gives 50 dp.
        int dp = Math.round(px / (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT)); 
        Log.getInstance().d(logTag, "---------- PXToDP ----------\npx : "+px+" dp : "+dp);
        return dp; 
    } 
	
	public static int DPToPX(Context context, int dip) { 
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics(); 
        // Uses the same xdpi/160 factor as PXToDP with rounding, so its result can differ from
        // DIPToPX on the same screen: at xdpi 240, 10 dip gives 15 px.
        int px = Math.round(dip * (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT)); 
        Log.getInstance().e(logTag, "displayMetrics.densityDpi : "+displayMetrics.densityDpi);
        Log.getInstance().d(logTag, "---------- DPToPX ----------\ndisplayMetrics.xdpi : "+displayMetrics.xdpi+"\ndip : "+dip+" px : "+px);
        return px; 
    } 

	public static int getDensity(Context context) {
		float value = context.getResources().getDisplayMetrics().density;

		// The cast truncates: density 1.5 returns 1 and 0.75 returns 0.
		return (int) value;
	}

	/**
	 * 랜딩하는 메소드
	 */
	public static void Landing(Context context, String landingUrl,
			LandingType landingType, boolean isCPIAd) {
		String linkUrl = landingUrl;
		// Inside the sample host app, non-CPI ads are sent to a demo page and a toast says so; CPI
		// ads keep their own URL.
		if (context.getPackageName().equals("kr.co.priretec.remontest")) {
			if(!isCPIAd) {
			linkUrl = "http://m.sample-landing.example/";
			Toast.makeText(context, "Sample App 은 데모 페이지로 이동 합니다.",
					Toast.LENGTH_SHORT).show();
			}
		}
		 
		Intent intent;

		// The dial branch builds its tel: URI from landingUrl, not linkUrl, so the sample redirect
		// never changes the number dialed; the ELSE and default branches build the same view
		// intent.
		if (landingType == LandingType.TEL) {
			String phoneNumberScheme = "tel:" + landingUrl;
			intent = new Intent(Intent.ACTION_DIAL,
					android.net.Uri.parse(phoneNumberScheme));
		} else if (landingType == LandingType.ELSE) {
			intent = new Intent(Intent.ACTION_VIEW,
					android.net.Uri.parse(linkUrl));
		} else {
			intent = new Intent(Intent.ACTION_VIEW,
					android.net.Uri.parse(linkUrl));
		}
		// Needed because context may not be an Activity, and starting an activity from such a
		// context requires a new task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * 특정 URL 을 있는 Browser 열기 위한 메소드
	 */
	public static void Landing(Context context, String Url) {
		Intent intent;
		// If no installed activity handles the URI, startActivity throws
		// ActivityNotFoundException.
		intent = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(Url));

		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * 다운로드된 이미지를 로드하여 원하는 View 의 background image 에 적용 시키기 위한 메소드
	 */
	@SuppressWarnings("deprecation")
	public static void setImage(Context context, View view, ADType adType,
			WeakReference<Drawable> imageDrawable) {
		// Does nothing unless all four arguments are non-null.
		if (context != null && view != null && adType != null
				&& imageDrawable != null) {

			// Base size for the ad type, scaled below by screen density.
			Point point = RemonUtil.AdTypeToSize(adType);

			RelativeLayout.LayoutParams rlp;

			final float density =  context.getResources().getDisplayMetrics().density;

			// 저밀도 화면에서는 광고를 1.5배 크기로 표시
			float scale;
			if(density <= 1) 
				scale = (float) 1.5;
			else
				scale = (float) 1.0;
			
			// For a 320x50 ad this gives 480x75 px at density 1.0 and 1.5, and 640x100 px at 2.0.
			rlp = new RelativeLayout.LayoutParams((int) (point.x * density * scale),
					(int) (point.y * density * scale));

			// CENTER_IN_PARENT takes effect only when the view's parent is a RelativeLayout.
			rlp.addRule(RelativeLayout.CENTER_IN_PARENT);

			view.setLayoutParams(rlp);

			// setBackground exists from Jelly Bean on; older devices use setBackgroundDrawable,
			// whose deprecation warning the annotation silences. A cleared weak reference passes
			// null, which leaves the view without a background.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				view.setBackground(imageDrawable.get());
			} else {
				view.setBackgroundDrawable(imageDrawable.get());
			}
		}
	}

	/**
	 * view 의 background image 를 제거 하기 위한 메소드
	 */
	@SuppressWarnings("deprecation")
	public static void removeImage(View view) {

		Drawable drawable = null;

		// Passing null through the setter that fits the API level clears the background.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			view.setBackground(drawable);
		} else {
			view.setBackgroundDrawable(drawable);
		}
	}

	/**
	 * View 의 뒷배경 색을 정하는 메소드
	 */
	public static void setBackgroundColor(View view, String appBacColor,
			String landingBacColor) {
		// White is used when both strings are null or empty, or when parsing throws.
		int color = Color.WHITE;

		if (view != null) {
			try {
				// The app color takes precedence; if it fails to parse, the landing color is not
				// tried, so a bad app string such as "xyz" gives white.
				if (appBacColor != null && !appBacColor.equals("")) {
					color = Color.parseColor(appBacColor);
				} else if (landingBacColor != null
						&& !landingBacColor.equals("")) {
					color = Color.parseColor(landingBacColor);
				}

				view.setBackgroundColor(color);
			} catch (Exception e) {

				view.setBackgroundColor(color);

				Log.getInstance().e(logTag, "Exception : " + e.toString());
				return;
			}
		}
	}

	/**
	 * 해당하는 패키지명을 단말에서 확인하는 메소드
	 */
	public static boolean isApplicationInstalled(Context context,
			String packageName) {

		final PackageManager packageManager = context.getPackageManager();
		ApplicationInfo appInfo;
		boolean appcheck = false;
		try {

			// Any exception, including NameNotFoundException for a package that is not installed,
			// is logged and yields false.
			appInfo = packageManager
					.getApplicationInfo(packageName,
							PackageManager.GET_META_DATA);
			if (appInfo != null) {
				appcheck = true;
			}

		} catch (Exception e) {
			Log.getInstance().e(logTag, "Exception : " + e.toString());
		}

		return appcheck;
	}

	/**
	 * 해당하는 패키지명으로 단말에서 App을 실행하는 메소드
	 */
	public static boolean runApplication(Context context, String packageName) {
		boolean appInstalledCheck = false;
		if (packageName != null && packageName.length() > 0) {
			final PackageManager packageManager = context.getPackageManager();
			// Only packages with a launcher entry return an intent; those without one, or a null
			// or empty name, return false and start nothing.
			Intent intent = packageManager
					.getLaunchIntentForPackage(packageName);
			if (intent != null) {
				context.startActivity(intent);
				appInstalledCheck = true;
			}
		}

		return appInstalledCheck;
	}

	public static boolean downloadImage(String image_url) {
		boolean downloadSuccess = false;

		// 네트워크를 이용할때 발생되는 exception에 대한 핸들링
		if (Build.VERSION.SDK_INT >= 9) { // GingerBread 버전 이상부터
			// Relaxes StrictMode on the calling thread so the network read below does not throw
			// when run on the main thread; the policy stays set on that thread after this call.
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build(); // thread에서 network 동작에 대한
											// 감지를 감시하는 정책을 만듦
			// permitAll()은 어플리케이션 안에서 이뤄지는 모든 감지 동작을 시행하지 않는 설정으로 감지하지 않음
			StrictMode.setThreadPolicy(policy); // thread 별 정책을 써서
												// detect 발생 시 어떻게
												// 처리할 것인지(동작하지
												// 않음)를 정함
		}

		// 이미지 저장에 필요한 폴더를 생성한다.
		File Path = new File(imageDirectory);
		// mkdir creates only the last path level, so this relies on the external storage root
		// already existing.
		if (Path.exists() || Path.mkdir()) {

			File file = new File(imageDirectory, interstitialImageFileName);
			// 파일 다운로드
			Log.getInstance().d(logTag, "Download imageUrl : " + image_url);
			Log.getInstance().d(logTag,
					"save path : " + imageDirectory + interstitialImageFileName);

			try {
				URL imageUrl = new URL(image_url);
				HttpURLConnection conn = (HttpURLConnection) imageUrl
						.openConnection();
				byte[] bt = new byte[8192];
				InputStream is = conn.getInputStream();
				FileOutputStream fos = new FileOutputStream(file);
				int read;
				// Copies in 8 KB chunks until read returns -1 at end of stream.
				while ((read = is.read(bt)) > 0) {
					fos.write(bt, 0, read);
				}
				is.close();
				fos.close();
				conn.disconnect(); // 리소스 해제를 위해

				downloadSuccess = true;
			} catch (Exception e) {
				Log.getInstance().e(logTag,
						"downloadImage Exception : " + e.getMessage());
				file.delete(); // 불완전하게 받은 파일은 삭제
			}
		}

		return downloadSuccess;
	}

	public static Bitmap loadImage() {
		Bitmap bitmap = null;
		try {
			String imgpath = imageDirectory + interstitialImageFileName;
			// decodeFile returns null when the file is missing or not a decodable image, so
			// callers get null even without an exception.
			bitmap = BitmapFactory.decodeFile(imgpath);
			Log.getInstance().d(logTag, "Load imageUrl : " + imgpath);

		} catch (Exception e) {
			bitmap = null;
			Log.getInstance().e(logTag, "loadImage Exception: " + e.getMessage());
		}

		return bitmap;
	}
	
	static public String getBase64encode(String strOrg) {
    	// getBytes uses the platform default charset, and Base64.DEFAULT adds newlines to the
    	// output, a trailing one included.
    	return Base64.encodeToString(strOrg.getBytes(), Base64.DEFAULT);
    }
	
	static public String getBase64decode(String strOrg) {
    	// Malformed input throws IllegalArgumentException; the decoded bytes become text with the
    	// platform default charset.
    	return new String(Base64.decode(strOrg, Base64.DEFAULT));
    }
    
	static public String getURLEncode(String value) {
		String response = null;
		try {
			// Form encoding, so "a b&c" becomes "a+b%26c"; null is returned only if UTF-8 were
			// unsupported.
			response = URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException ignore) {
		}

		return response;
	}
	
	static public String getURLDecode(String value) {
		String response = null;
		try {
			// Reverses getURLEncode: "+" becomes a space and %XX escapes are decoded; malformed
			// escapes throw IllegalArgumentException, which is not caught.
			response = URLDecoder.decode(value, "UTF-8");
		} catch (UnsupportedEncodingException ignore) {
		}

		return response;
	}
	
	public static String getAndroidAdId(Context context) {
		// Stored under AD_ID in the SDK preferences; an unset id reads back as an empty string.
		return getStoredValue(context, "AD_ID");
	}
	
	public static void setAndroidAdId(Context context, String value) {
		putStoredValue(context, "AD_ID", value);
	}
	
	public static void getAppList(final Context context) {
		// Bound to the calling thread's Looper, so the work runs later on that thread rather than
		// inside this call; on a thread without a Looper the constructor throws.
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					String date = getStoredValue(context, "date");
					
					long lnow = System.currentTimeMillis();    //現在日付取得
					SimpleDateFormat formatter = new SimpleDateFormat("yyyy.MM.dd");
					Calendar cal = Calendar.getInstance();
					cal.setTimeInMillis(lnow);
					String strNew = formatter.format(cal.getTime());
					
					Log.getInstance().e(logTag, "today : "+strNew+"\ndate : "+date);
					
					// getStoredValue gives "" for an unset key, so the first run takes the empty
					// branch and stores today's date.
					if(date != null) {
						if(date.equals("") || date.equals("null")) {
							putStoredValue(context, "date", strNew);
						}
						else if(!date.equals(strNew)) {
							putStoredValue(context, "date", strNew);
						}
					}
					
					String pn;
					String an;
					String temp;
					PackageManager pm = context.getPackageManager();
					List<ApplicationInfo> pakList = pm.getInstalledApplications(PackageManager.GET_META_DATA);
					// Only apps that have a launcher entry and lack FLAG_SYSTEM reach the log.
					for (ApplicationInfo ai : pakList)
					{
						if(context.getPackageManager().getLaunchIntentForPackage(ai.packageName)!=null)
					     {
							 pn = ai.packageName;
							 an = ai.loadLabel(pm).toString();
							 
							 // 시스템 앱은 건너뛴다
							 if ((ai.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
								 continue;
					         }
							 
					         temp = "i : 2"+"   pn : "+pn+"   an : "+an;
					         Log.getInstance().e(logTag, temp);
					     }
					}
					if(pakList != null)
						pakList.clear();
					break;
				}
			}
		};
		// what = 1 selects the only case in handleMessage.
		handler.sendMessage(Message.obtain(handler, 1, null));
	}
	
	/**
	 * Same date refresh and app listing as the handler in getAppList, but run at once on the
	 * calling thread.
	 */
	private static void logInstalledApps(final Context context) {
		
		String date = getStoredValue(context, "date");
		
		long lnow = System.currentTimeMillis();    //現在日付取得
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy.MM.dd");
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(lnow);
		String strNew = formatter.format(cal.getTime());
		
		Log.getInstance().e(logTag, "today : "+strNew+"\ndate : "+date);
		
		if(date != null) {
			if(date.equals("") || date.equals("null")) {
				putStoredValue(context, "date", strNew);
			}
			else if(!date.equals(strNew)) {
				putStoredValue(context, "date", strNew);
			}
		}
		
		String pn;
		String an;
		String temp;
		PackageManager pm = context.getPackageManager();
		List<ApplicationInfo> pakList = pm.getInstalledApplications(PackageManager.GET_META_DATA);
		for (ApplicationInfo ai : pakList)
		{
			if(context.getPackageManager().getLaunchIntentForPackage(ai.packageName)!=null)
		     {
				 pn = ai.packageName;
				 an = ai.loadLabel(pm).toString();
				 
				 // 시스템 앱은 건너뛴다
				 if ((ai.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
					 continue;
		         }
				 
		         temp = "i : 2"+"   pn : "+pn+"   an : "+an;
		         Log.getInstance().e(logTag, temp);
		     }
		}
		if(pakList != null)
			pakList.clear();
		
	}
	
	/**
	 * Writes today's yyyy.MM.dd date and returns true when the stored day was empty, the text
	 * "null", or a different day; the same day returns false without writing.
	 */
	private static boolean updateDateIfChanged(Context context) {
		boolean isChanged = false;
		
		String date = getStoredValue(context, "date");
		
		long lnow = System.currentTimeMillis();    //現在日付取得
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy.MM.dd");
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(lnow);
		String strNew = formatter.format(cal.getTime());
		
		Log.getInstance().e(logTag, "today : "+strNew+"\ndate : "+date);
		
		if(date != null) {
			if(date.equals("") || date.equals("null")) {
				putStoredValue(context, "date", strNew);
				isChanged = true;
			}
			else if(!date.equals(strNew)) {
				putStoredValue(context, "date", strNew);
				isChanged = true;
			}
		}
		return isChanged;
	}
	
	/**
	 * Formats the current time in the default time zone as yyyy.MM.dd, the form the stored date is
	 * compared against.
	 */
	private static String getTodayDate()
	{
		long lnow = System.currentTimeMillis();    //現在日付取得
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy.MM.dd");
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(lnow);
		String strNew = formatter.format(cal.getTime());
		
		return strNew;
	}
	
	private static String getStoredValue(Context context, String getkey) {
		 
	    // Both a null context and an unset key yield "" here.
	    if(context == null)
	        return "";
	 
	    // Every stored value shares this private REMON_SDK file, which putStoredValue writes.
	    SharedPreferences prefs = context.getSharedPreferences("REMON_SDK", Context.MODE_PRIVATE);
	    return prefs.getString(getkey, "");
	}
	
	private static boolean putStoredValue(Context context, String setkey, String value) {
		SharedPreferences prefs = context.getSharedPreferences("REMON_SDK", Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = prefs.edit();
	    ed.putString(setkey, value); 
	    // commit writes synchronously and reports success; a null context throws here, unlike
	    // getStoredValue.
	    return ed.commit(); 
	}
}
