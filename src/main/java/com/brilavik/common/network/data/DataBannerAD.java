/*
 * Holds one banner ad's fields as strings: campaign, group and ad numbers, image path and name,
 * click settings, landing URL, background colour, size, end time, impression and click endpoints,
 * and HTML. Every field has a setter, but only some have getters. Nothing here parses or checks a
 * value.
 */
package com.brilavik.common.network.data;

public class DataBannerAD implements IData{

	private String cmp_no;
	private String ad_group_no;
	private String ad_no;
	private String img_path;
	private String img_name;
	private String click_option;
	private String click_action_type;
	private String landing_url;
	private String bg_color;
	/**
	 * Width and height are kept as the text received; nothing here converts them to numbers.
	 */
	private String width;
	private String height;
	/**
	 * End time as received; no method here parses it or compares it with the clock.
	 */
	private String end_datetime;
	/**
	 * Endpoints for the impression, click and click-tracking calls, stored exactly as given.
	 */
	private String impression_api;
	private String click_api;
	private String click_tracking_api;
	/**
	 * HTML markup for the banner, kept as given and returned unchanged by getHtml.
	 */
	private String html;	
	/**
	 * Writes one "name : value" line per field inside DataBannerAD{...}; null fields print as
	 * null, and ad_group_no is the one field not printed.
	 */
	@Override
	public String toString() {
		StringBuilder b = new StringBuilder();
		b.append("DataBannerAD{\n");
		String cmp_no = "cmp_no : " + this.cmp_no + "\n";
		String ad_no = "ad_no : " + this.ad_no + "\n";
		String img_path = "img_path : " + this.img_path + "\n";
		String img_name = "img_name : " + this.img_name + "\n";
		String click_option = "click_option : " + this.click_option + "\n";
		String click_action_type = "click_action_type : " + this.click_action_type + "\n";
		String landing_url = "landing_url : " + this.landing_url + "\n";
		String bg_color = "bg_color : " + this.bg_color + "\n";
		String width = "width : " + this.width + "\n";
		String height = "height : " + this.height + "\n";
		String end_datetime = "end_datetime : " + this.end_datetime + "\n";
		String impression_api = "impression_api : " + this.impression_api + "\n";
		String click_api = "click_api : " + this.click_api + "\n";
		String click_tracking_api = "click_tracking_api : " + this.click_tracking_api + "\n";
		String html = "html : " + this.html + "\n";

		b.append(cmp_no);
		b.append(ad_no);
		b.append(img_path);
		b.append(img_name);
		b.append(click_option);
		b.append(click_action_type);
		b.append(landing_url);
		b.append(bg_color);
		b.append(width);
		b.append(height);
		b.append(end_datetime);
		b.append(impression_api);
		b.append(click_api);
		b.append(click_tracking_api);
		b.append(html);

		b.append("}\n");
		return b.toString();
	}
	/**
	 * cmp_no, ad_group_no, ad_no, click_option, click_action_type, width and height can be set,
	 * but this class gives them no getters.
	 */
	public void setCmp_no(String cmp_no) {
		this.cmp_no = cmp_no;
	}
	public void setAd_group_no(String ad_group_no) {
		this.ad_group_no = ad_group_no;
	}
	public void setAd_no(String ad_no) {
		this.ad_no = ad_no;
	}
	public String getImg_path() {
		return img_path;
	}
	public void setImg_path(String img_path) {
		this.img_path = img_path;
	}
	public String getImg_name() {
		return img_name;
	}
	public void setImg_name(String img_name) {
		this.img_name = img_name;
	}
	public void setClick_option(String click_option) {
		this.click_option = click_option;
	}
	public void setClick_action_type(String click_action_type) {
		this.click_action_type = click_action_type;
	}
	public String getLanding_url() {
		return landing_url;
	}
	public void setLanding_url(String landing_url) {
		this.landing_url = landing_url;
	}
	public String getBg_color() {
		return bg_color;
	}
	public void setBg_color(String bg_color) {
		this.bg_color = bg_color;
	}
	public void setWidth(String width) {
		this.width = width;
	}
	public void setHeight(String height) {
		this.height = height;
	}
	public String getEnd_datetime() {
		return end_datetime;
	}
	public void setEnd_datetime(String end_datetime) {
		this.end_datetime = end_datetime;
	}
	public String getImpression_api() {
		return impression_api;
	}
	public void setImpression_api(String impression_api) {
		this.impression_api = impression_api;
	}
	public String getClick_api() {
		return click_api;
	}
	public void setClick_api(String click_api) {
		this.click_api = click_api;
	}
	public String getClick_tracking_api() {
		return click_tracking_api;
	}
	public void setClick_tracking_api(String click_tracking_api) {
		this.click_tracking_api = click_tracking_api;
	}
	public String getHtml() {
		return html;
	}
	public void setHtml(String html) {
		this.html = html;
	}

}
