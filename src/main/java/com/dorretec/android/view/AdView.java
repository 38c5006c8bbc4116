/*
 * Banner view driven by the running flag: StartService sets it, StopService clears it, and every
 * asynchronous step checks it before doing anything. load gets the configuration through
 * ShareUtil, requests the banner, then fetches its image unless it carries html. show puts the
 * banner on screen and schedules the next load. Any failure goes to fail with code 1 or 2.
 */
package com.dorretec.android.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dorretec.android.listner.AdListner;
import com.dorretec.android.network.ParamManager;
import com.dorretec.android.network.UrlManager;
import com.dorretec.android.share.ShareUtil;
import com.brilavik.common.MZUtils;
import com.brilavik.common.MzLog;
import com.brilavik.common.network.data.DataBannerAD;
import com.brilavik.common.network.data.DataNTBanner;
import com.brilavik.common.network.parser.ParserNTBanner;
import com.brilavik.common.network.parser.ParserNTCommon;
import com.brilavik.common.network.request.NTConnector;
import com.brilavik.common.network.request.OnConnectionListener;
import com.brilavik.common.network.request.RequestNTCommon;

import java.io.InputStream;

/**
 * Banner view: StartService checks the configuration and the ad interval (ShareUtil), asks the
 * server for a banner, shows it (image from img_path + img_name, or its html), reports the
 * impression and tells the AdListner; then asks again every rotatetime seconds until StopService.
 * A click opens landing_url and reports the click.
 */
public class AdView extends FrameLayout {

	private final int bannerType;
	private final int mediaType;
	private final int codeType;
	private String publisher = "";
	private String media = "";
	private String section = "";
	private AdListner adListner;
	/**
	 * Requests already in flight still finish after StopService, and this flag makes their results
	 * be dropped.
	 */
	private boolean running = false;
	private DataBannerAD current;
	private final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Posted by show only after a banner is shown, so a failed load schedules nothing further
	 * until StartService is called again.
	 */
	private final Runnable rotate = new Runnable() {
		public void run() {
			load();
		}
	};

	/**
	 * @param bannerType banner type (1)
	 * @param mediaType 0 : text, 1 : image, 2 : text and image banner
	 * @param codeType code type
	 */
	public AdView(Context context, int bannerType, int mediaType, int codeType) {
		super(context);
		this.bannerType = bannerType;
		this.mediaType = mediaType;
		this.codeType = codeType;
		// The whole frame is clickable, and click does nothing until a banner is showing.
		setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				click();
			}
		});
	}

	public void setAdViewCode(String publisher, String media, String section) {
		this.publisher = publisher;
		this.media = media;
		this.section = section;
	}

	public void setAdListner(AdListner adListner) {
		this.adListner = adListner;
	}

	public void StartService() {
		running = true;
		// Starts the advertising id fetch when none is stored, but load runs right away without
		// waiting for it.
		if ("".equals(ShareUtil.getInstance().getgoogleAdvertiseID(getContext()))) ShareUtil.getInstance().getAdvertisingId(getContext());
		load();
	}

	public void StopService() {
		running = false;
		// Cancels only a pending rotation. A request already running ends in a running check and
		// is dropped there.
		handler.removeCallbacks(rotate);
	}

	private void load() {
		final Context ctx = getContext();
		ShareUtil.getInstance().setAdViewCode(ctx, publisher, media, section, bannerType, mediaType, String.valueOf(codeType),
				new ShareUtil.AdViewCodeCompleteListener() {
					public void AdViewCodeComplete(boolean result) {
						// Checked first because the configuration step may finish after
						// StopService.
						if (!running) return;
						if (!result) {
							fail(1);
							return;
						}
						String url;
						try {
							// The first four parameters are passed as empty strings.
							url = UrlManager.getInstance().urlImgBanner(ctx) + new ParamManager(ctx).getParamBanner("", "", "", "",
									publisher, media, section, String.valueOf(mediaType), String.valueOf(codeType));
						} catch (Exception e) {
							MzLog.e("banner param : " + e);
							fail(1);
							return;
						}
						request(url, new ParserNTBanner(), new OnConnectionListener() {
							// The outcome r is ignored. A null result, as from a failed parse,
							// reaches onBanner and ends in fail(1).
							public void onConnection(Context c, RequestNTCommon.CONNECTION r, RequestNTCommon req, Message msg) {
								onBanner((DataNTBanner) req.getResult());
							}

							public void onInternetNotSupport(Context c, RequestNTCommon req, Message msg) {
								fail(1);
							}
						});
					}
				});
	}

	private void onBanner(DataNTBanner banner) {
		if (!running) return;
		if (banner == null || !"0".equals(banner.getResult_code())) {
			// Code "2" gives error 2. Any other code, or no result at all, gives error 1.
			fail(banner != null && "2".equals(banner.getResult_code()) ? 2 : 1);
			return;
		}
		if (banner.getListBannerAD() == null || banner.getListBannerAD().size() == 0) {
			fail(1);
			return;
		}
		// Only the first ad in the list is shown.
		final DataBannerAD ad = (DataBannerAD) banner.getListBannerAD().get(0);
		// For example, "30" reloads after 30 s, while "" or "1.5" gives 0 and no rotation.
		final int rotateSec = banner.getRotatetime() != null && banner.getRotatetime().matches("\\d+")
				? Integer.parseInt(banner.getRotatetime()) : 0;
		// HTML content wins over the image fields when both are present.
		if (!MZUtils.checkNullString(ad.getHtml())) {
			WebView web = new WebView(getContext());
			web.loadDataWithBaseURL(null, ad.getHtml(), "text/html", "UTF-8", null);
			show(ad, web, rotateSec);
			return;
		}
		// The image URL is img_path and img_name joined with no separator. The inline parser
		// decodes the body into a Bitmap and returns false when it does not decode.
		request(ad.getImg_path() + ad.getImg_name(), new ParserNTCommon() {
			public boolean doParser(Context context, InputStream is) {
				result = BitmapFactory.decodeStream(is);
				return result != null;
			}
		}, new OnConnectionListener() {
			public void onConnection(Context c, RequestNTCommon.CONNECTION r, RequestNTCommon req, Message msg) {
				// Any outcome other than NETWORK_SUCCESS, including an undecodable image, ends in
				// fail(1).
				if (r != RequestNTCommon.CONNECTION.NETWORK_SUCCESS) {
					fail(1);
					return;
				}
				ImageView image = new ImageView(getContext());
				image.setImageBitmap((Bitmap) req.getResult());
				image.setAdjustViewBounds(true);
				show(ad, image, rotateSec);
			}

			public void onInternetNotSupport(Context c, RequestNTCommon req, Message msg) {
				fail(1);
			}
		});
	}

	private void show(DataBannerAD ad, View content, int rotateSec) {
		// Checked again because the image arrives asynchronously after onBanner.
		if (!running) return;
		current = ad;
		// The previous banner is replaced, never stacked under the new one.
		removeAllViews();
		addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		try {
			// An unparsable colour is logged and skipped, and the banner is still shown.
			if (!MZUtils.checkNullString(ad.getBg_color())) setBackgroundColor(Color.parseColor(MZUtils.checkColorFormat(ad.getBg_color())));
		} catch (IllegalArgumentException e) {
			MzLog.e("bg_color : " + ad.getBg_color());
		}
		ping(ad.getImpression_api());
		// The listener is always told chargeable = true.
		if (adListner != null) adListner.onChargeableBannerType(this, true);
		if (rotateSec > 0) handler.postDelayed(rotate, rotateSec * 1000L);
	}

	private void click() {
		// Ignored until a banner is shown or when it has no landing_url, so no click is reported
		// then.
		if (current == null || MZUtils.checkNullString(current.getLanding_url())) return;
		ping(current.getClick_api());
		ping(current.getClick_tracking_api());
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(current.getLanding_url()));
		// NEW_TASK lets startActivity work when the view's context is not an activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		getContext().startActivity(intent);
	}

	private void fail(int errCode) {
		// Nothing is reported after StopService or when no listener is set.
		if (running && adListner != null) adListner.onFailedToReceive(this, errCode);
	}

	/** Reports to a tracking url; the answer is not read. */
	private void ping(String url) {
		// A null parser and listener mean the response is neither parsed nor reported.
		if (!MZUtils.checkNullString(url)) request(url, null, null);
	}

	/**
	 * Every network step of this view goes through here to NTConnector, which runs it on a worker
	 * thread.
	 */
	private void request(String url, ParserNTCommon parser, OnConnectionListener listener) {
		RequestNTCommon request = new RequestNTCommon();
		request.setContext(getContext());
		request.setUrl(url);
		request.setParser(parser);
		request.setConnectionListener(listener);
		NTConnector.request(request);
	}
}
