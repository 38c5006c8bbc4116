/*
 * Helpers for Android views: trimming preview text and toggling a read-more view, rebinding one
 * list row, showing a block-notice toast built from a coded string, drawing a red, underlined,
 * bold text label into a bitmap on a shared thread pool, sizing image views from a width stored in
 * shared preferences, attaching click spans, and one-shot layout callbacks. setViewHeight and
 * getViewSize share a ViewSize object and a stored width. A call that finds no known width only
 * schedules a measurement, and later calls use the saved width. The static drawables and the
 * executor are shared by all callers.
 */
package io.bluemoon.utils;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Html;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.daltator.fandomMainLibrary.R;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.regex.Matcher;
import java.util.regex.Pattern;


@SuppressLint("InflateParams")
public class ViewUtil {
	/**
	 * Filled on first request by getValidOkIcon and getValidDefault; whichever context asks first
	 * supplies the drawable that stays in the static field afterwards.
	 */
	private static Drawable icon_valid_default, icon_vaild_ok;
	/**
	 * A fixed pool of five threads shared by every getLockMessageBitmap call; extra tasks wait in
	 * the queue until a thread is free.
	 */
	static ExecutorService executorService = Executors.newFixedThreadPool(5);

	/**
	 * 내용을 규정에 맞게 짤라서 세팅
	 * @param readMore
	 * @param content
	 * @return 잘린 내용
	 */
	public static String cutToSetText(TextView readMore, String content, int lineNum, int maxTextCount) {
		// The read-more view stays hidden unless line cutting or the length cap actually shortened
		// the text.
		int visibility = TextView.GONE;

		// cutLine returns null when the content has fewer than lineNum line breaks, and in that
		// case the text is kept whole.
		String cutted = StringUtil.cutLine(content, lineNum);
		if(cutted != null) {
			visibility = TextView.VISIBLE;
			content = cutted;
		}

		// This runs after line cutting, so both limits hold; for example, 150 characters with
		// maxTextCount 100 keep the first 99.
		if(content.length() > maxTextCount) {
			visibility = TextView.VISIBLE;
			content = content.substring(0, maxTextCount - 1);
		}

		readMore.setVisibility(visibility);
		return content;
	}

	public static void redrawRow(AbsListView lv, Object target)
	{
		// Child views are indexed from the first visible row, so list position i maps to child i -
		// start.
		int start = lv.getFirstVisiblePosition();
		for(int i= start, j= lv.getLastVisiblePosition(); i<=j; i++)
		{
			try{
				// Identity comparison: a row is redrawn only when the list returns the very same
				// object, and the loop stops after the first hit or on any exception.
				if(target == lv.getItemAtPosition(i))
				{
					View view = lv.getChildAt(i-start);
					// Passing the existing child as the convert view lets an adapter that reuses
					// convert views rebind that row in place, without refreshing the whole list.
					lv.getAdapter().getView(i, view, lv);
					break;
				}
			}catch(Exception e){
				break;
			}

		}
	}

	public static void showDevilUserNotiToast_Unformatted(Activity activity, String msg)
	{
		// Turns the coded deny string into the localized sentence before showing it; an unmatched
		// code yields an empty message.
		String devilText = makeDenyText(activity, msg);
		showDevilUserNotiToast_Formatted(activity, devilText);
	}

	/**
	 * 이미 만들어진 문구를 html로 커스텀 TOAST에 표시한다.
	 */
	public static void showDevilUserNotiToast_Formatted(Activity activity, String msg)
	{
		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.layout_toast_for_current, null, false);
		TextView tvMsg = (TextView) v.findViewById(R.id.tvMsg);
		tvMsg.setSingleLine(false);

		// The message is parsed as HTML, so callers may pass markup such as bold tags.
		tvMsg.setText(Html.fromHtml(msg));

		DialogUtil.getInstance().showToast_CustomView(activity, v);
	}

	/*
	 *devilUser_lv_[level]_denyTime_[time]
	 */
	private static String makeDenyText(Context context, String denyString)
	{
		if(context == null || denyString == null)
			return null;

		// Both numbers may carry a minus sign; for example, devilUser_lv_-3_denyTime_24 gives
		// level 3 (after abs) and time 24.
		Pattern p = Pattern.compile("devilUser_lv_([-0-9]+)_denyTime_([-0-9]+)");

		Matcher m = p.matcher(denyString);
		int dpLevel = 0;
		int dTime = 0;

		// A number too large for int makes parseInt throw. The catch then leaves the value still
		// at 0, which leads to the empty result below.
		try{
			if (m.find())
			{
				dpLevel = Math.abs(Integer.parseInt(m.group(1))); //음수로 주므로 abs확인
				dTime = Integer.parseInt(m.group(2));
			}
		}catch(Exception e){
			//아무것도 안함
		}

		// Stays empty when no code was found or when either number is 0; only when both are
		// non-zero is blockedUserGlobal filled with level, then time.
		String returnText = "";
		//level
		if(dpLevel != 0 && dTime != 0){
			String deTxt_devil = context.getString(R.string.blockedUserGlobal, dpLevel, dTime);
			returnText = deTxt_devil;
		}
		return returnText;
	}

	public static Bitmap getLockMessageBitmap(Activity activity, String id, int size) {
		Bitmap bm = null;

		// Rendering runs on the shared pool, but get() blocks the caller until the bitmap is
		// ready; any failure, including interruption, is swallowed and null is returned.
		Future<Bitmap> f = executorService.submit(new MakeLockMessageCall(activity, id, size));
		try {
			bm = f.get();
		} catch (Throwable e) {
			
		}
		return bm;
	}
	
	
	/**
	 * Holds the arguments so the TextView can be built and rendered inside the pool task.
	 */
	public static class MakeLockMessageCall implements Callable<Bitmap>{
		Activity activity;
		String id;
		int size;
		
		public MakeLockMessageCall(Activity activity, String id, int size) {
			this.activity = activity;
			this.id = id;
			this.size = size;
		}

		@Override
		public Bitmap call() throws Exception {
			TextView tvTemp = createLockMessageTextView(activity, id, size);
			tvTemp.setTypeface(null, Typeface.BOLD);
			// convertViewToDrawable always returns a BitmapDrawable, so the cast below holds.
			Drawable basicMsgD = (Drawable) convertViewToDrawable(tvTemp);

			BitmapDrawable bd = (BitmapDrawable) basicMsgD;
			bd.setBounds(0, 0, bd.getIntrinsicWidth(), bd.getIntrinsicHeight());

			return bd.getBitmap();
		}
	}	
	
	/**
	 * 단순 View를 Drawable로.
	 * @param view
	 * @return
	 */
	public static Object convertViewToDrawable(View view) {
		// An UNSPECIFIED spec lets the view take its natural size, so the bitmap fits the text
		// exactly; measure and layout must come before drawing, or the measured size is zero.
		int spec = View.MeasureSpec.makeMeasureSpec(0 , View.MeasureSpec.UNSPECIFIED);
		view.measure(spec, spec);
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());

		Bitmap b = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);
		c.translate(-view.getScrollX(), -view.getScrollY());
		view.draw(c);
		view.setDrawingCacheEnabled(true);
		Bitmap cacheBmp = view.getDrawingCache();
		// The drawing cache is released on the next line, so the drawable keeps a mutable
		// ARGB_8888 copy of it.
		Bitmap viewBmp = cacheBmp.copy(Bitmap.Config.ARGB_8888, true);
		view.destroyDrawingCache();
		return new BitmapDrawable(viewBmp);
	}
	
	/**
	 * return TextView for "Lock" bitmap
	 * @param activity
	 * @param text
	 * @param textSizeDp
	 * @return
	 */
	public static TextView createLockMessageTextView(Activity activity, String text, int textSizeDp) {
		TextView tv = new TextView(activity);
		tv.setText(text);
		tv.setTextColor(activity.getResources().getColor(R.color.supportPointRed));
	    // With a density of 3.0, a textSizeDp of 14 becomes 42 pixels.
	    float dp = DimUtil.getDensity(activity);
	    // The size is multiplied by density and then applied as raw pixels.
	    final float TEXT_SIZE = textSizeDp * dp;		
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, TEXT_SIZE);
		tv.setBackgroundResource(R.color.ar_transparent);
		
		// Underline
		tv.setPaintFlags(tv.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		return tv;
	}	

	/**
	 * strId에 해당하는 문자열을 꺼내 view에 html형태 문자열로 적용할수 있게 api
	 * @param context
	 * @param v
	 * @param strId
	 */
    public static void setHtmlText(Context context, View v, int strId)
    {
        // Does nothing when an argument is null, the resource id is 0, or the view is not a
        // TextView.
        if (context != null && v != null && strId != 0 && v instanceof TextView)
        {
            ((TextView)v).setText(Html.fromHtml(context.getString(strId)));
        }
    }

	public static View inflaterView(Context context, int layoutID) {
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with no parent, so the layout_ attributes of the XML root element are not
		// applied.
		return inflater.inflate(layoutID, null, false);
	}
	
	/**
	 * Recurses depth-first, so every descendant of a ViewGroup gets the same enabled state as the
	 * root; a null view is ignored.
	 */
	public static void setEnableAll(View v, boolean value) {
		if(v != null) {
			v.setEnabled(value);
			
			if(v instanceof ViewGroup) {
				ViewGroup viewGroup = (ViewGroup)v;
				for(int i=0; i<viewGroup.getChildCount(); i++) {
					View child = viewGroup.getChildAt(i);
					setEnableAll(child, value);
				}
			}
		}
	}

	/**
	 * Ok icon 을 리턴한다. <br />
	 * 반복적으로 호출되는 get 을 줄이기 위해, lazy loading 으로 처리한다.
	 * @param context
	 * @return
	 */
	public static Drawable getValidOkIcon(Context context) {
		// Later calls return the cached drawable, whatever context they pass.
		if(icon_vaild_ok == null) {
			icon_vaild_ok = context.getResources().getDrawable(R.drawable.i_valid_ok);
		}
		return icon_vaild_ok;
	}

	/**
	 * Default icon 을 리턴한다. <br />
	 * 반복적으로 호출되는 get 을 줄이기 위해, lazy loading 으로 처리한다.
	 * @param context
	 * @return
	 */
	public static Drawable getValidDefault(Context context) {
		if(icon_valid_default == null) {
			icon_valid_default = context.getResources().getDrawable(R.drawable.i_valid_default);
		}
		return icon_valid_default;
	}
	
	/**
	 * text view 에서 일정 text 에 클릭 이벤트를 걸어준다 
	 * @param view
	 * @param clickableText
	 * @param listener
	 */
	public static void clickText(TextView view, String clickableText, ClickSpan.OnClickListener listener) {
		CharSequence text = view.getText();
		String string = text.toString();
		ClickSpan span = new ClickSpan(listener);

		// Only the first occurrence is made clickable; if the text is absent, the method returns
		// without changes.
		int start = string.indexOf(clickableText);
		int end = start + clickableText.length();
		if (start == -1) return;

		// Text that is already spannable is changed in place; otherwise a SpannableString copy
		// carries the span and is set back on the view.
		if (text instanceof Spannable) {
			((Spannable) text).setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		} else {
			SpannableString s = SpannableString.valueOf(text);
			s.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			view.setText(s);
		}

		MovementMethod m = view.getMovementMethod();
		// LinkMovementMethod routes touches on the text to clickable spans, so it is installed
		// unless the view already has one.
		if ((m == null) || !(m instanceof LinkMovementMethod)) {
			view.setMovementMethod(LinkMovementMethod.getInstance());
		}
	}	

    /**
     * Callback for addOnGlobalLayoutListener; it fires at most once per registration.
     */
    public interface OnCustomGlobalLayoutListener {
        void onGlobalLayout();
    }

    public static void addOnGlobalLayoutListener(final View v, final OnCustomGlobalLayoutListener onCustomGlobalLayoutListener) {
        // One-shot: after forwarding the first global layout pass, the listener unregisters
        // itself, so later layouts do not call it again.
        v.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @TargetApi(android.os.Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void onGlobalLayout() {
                onCustomGlobalLayoutListener.onGlobalLayout();

                // remove
                if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
                    // Before Jelly Bean, only the older removal method name exists.
                    v.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    v.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            }
        });
    }

    /**
     * ImageView의 높이를 세팅한다. iw와 ih는 가져온 이미지의 원래 사이즈이다.
     * @param context
     * @param iv
     * @param size
     * @param SP_Key
     * @param iw
     * @param ih
     */
    public static void setViewHeight(final Context context, ImageView iv, final ViewSize size, final String SP_Key, int iw, int ih)
    {
        // A zero image dimension would divide by zero in the ratio below, so the call returns
        // without touching the view.
        if(iw == 0 || ih == 0) return;

        //가로는 최대 값으로 통일
        if(size.width == -1)
        {
            //공유 값을 가지고 있어본다.
            size.width = CommonUtil.getSharedPreferences(context, "Pref_viewSize", SP_Key, -1);
        }

        //가로 값을 모르면 레이아웃 후 크기를 구한다.
        if(size.width == -1)
        {
            // The parent's width is used when the parent is a View; otherwise the image view
            // itself is measured.
            ViewParent vBoundary = iv.getParent();
            if(vBoundary instanceof View)
                getViewSize(context, (View)iv.getParent(), size, SP_Key);
            else
                getViewSize(context, iv, size, SP_Key);
        }
        else{
            // Keeps the image aspect ratio at the known width using integer math, then caps the
            // height at maxHeight; for example, width 1080 with a 640x480 image gives 810, which
            // becomes 600 if maxHeight is 600.
            int height = (size.width * ih) / iw;
            ViewGroup.LayoutParams layoutParams = iv.getLayoutParams();
            layoutParams.height = height >= size.maxHeight ? size.maxHeight : height;
        }
    }

    private static void getViewSize(final Context context, View v, final ViewSize size, final String category)
    {
        // Only schedules a callback: the setViewHeight call that got here leaves the height
        // unchanged, and the width reaches later calls through size and the stored preference.
        if(!CommonUtil.hasNull(v, size)) {
            addOnGlobalLayoutListener(v, new ViewUtil.OnCustomGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Fills the shared ViewSize on the first layout pass; until then the width
                    // stays -1.
                    size.width = v.getWidth();
                    size.height = v.getHeight();
                    CommonUtil.setSharedPreferences(context, "Pref_viewSize", category, size.width);
                }
            });
        }
    }

	/**
	 * EditText에서 커서가 있는 줄의 top 위치를 반환
	 * @param et
	 * @return
	 */
	public static float getCursorPosY(EditText et) {
		int pos = et.getSelectionStart();
		Layout layout = et.getLayout();
		// Needs the EditText to have been laid out, since getLayout returns null before that.
		int line = layout.getLineForOffset(pos);
		int baseline = layout.getLineBaseline(line);
		int ascent = layout.getLineAscent(line);
		// Ascent is negative, so adding it to the baseline gives the top of the cursor's line in
		// layout coordinates.
		float y = baseline + ascent;
		
		return y;
	}
}
