/*
 * Banner response that adds rotation time, request id, ad type, SSP use, product fields and ad
 * count, all as strings, to the fields inherited from DataNTCommon, plus a list of DataBannerAD
 * items. clear resets the parent's response data through clearResponse, blanks each field here and
 * clears the banner list.
 */
package com.brilavik.common.network.data;

public class DataNTBanner extends DataNTCommon implements IData {

	private String rotatetime;
	private String request_id;
	private String ad_type;
	private String use_ssp;
	private String product_type;
	private String product_attr;
	private String product;
	private String ad_count;
	
	/**
	 * Banner items of this response; null until setListBannerAD is called.
	 */
	private DataListBannerAD listBannerAD;
	
	/**
	 * Prints the parent's text first, then each field, and the banner list only when it holds at
	 * least one item.
	 */
	@Override
	public String toString() {
		StringBuilder b = new StringBuilder("DataNTBanner {\n");

		b.append( super.toString() + "\n");

		b.append("rotatetime : " + getRotatetime() + "\n");		
		b.append("request_id : " + getRequest_id() + "\n");
		b.append("ad_type : " + getAd_type()+ "\n");
		b.append("use_ssp : " + getUse_ssp() + "\n");
		b.append("product_type : " + getProduct_type() + "\n");
		b.append("product_attr : " + getProduct_attr()+ "\n");
		b.append("product : " + getProduct() + "\n");
		b.append("ad_count : " + getAd_count() + "\n");
		
		if( getListBannerAD() != null && getListBannerAD().size() > 0) 
			b.append(getListBannerAD().toString() + "\n");
		
		b.append("}\n");
		return b.toString();
	}

	/**
	 * Fields become "" rather than null, so the getters return empty text afterwards. The list
	 * object stays attached, but its own clear leaves it without storage, so calling size on it
	 * throws until setListBannerAD supplies a new list.
	 */
	public void clear() { 
		super.clearResponse();
		
		setRotatetime("");
		setRequest_id("");
		setAd_type("");
		setUse_ssp("");
		setProduct_type("");
		setProduct_attr("");
		setProduct("");
		setAd_count("");
		if(getListBannerAD() != null && getListBannerAD() != null)
				getListBannerAD().clear();
	}
	
	public String getRotatetime() {
		return rotatetime;
	}
	public void setRotatetime(String rotatetime) {
		this.rotatetime = rotatetime;
	}
	public String getRequest_id() {
		return request_id;
	}
	public void setRequest_id(String request_id) {
		this.request_id = request_id;
	}
	public String getAd_type() {
		return ad_type;
	}
	public void setAd_type(String ad_type) {
		this.ad_type = ad_type;
	}
	public String getProduct_type() {
		return product_type;
	}
	public void setProduct_type(String product_type) {
		this.product_type = product_type;
	}
	public String getProduct_attr() {
		return product_attr;
	}
	public void setProduct_attr(String product_attr) {
		this.product_attr = product_attr;
	}
	public String getProduct() {
		return product;
	}
	public void setProduct(String product) {
		this.product = product;
	}
	public String getAd_count() {
		return ad_count;
	}
	public void setAd_count(String ad_count) {
		this.ad_count = ad_count;
	}
	public DataListBannerAD getListBannerAD() {
		return listBannerAD;
	}
	public void setListBannerAD(DataListBannerAD listBannerAD) {
		this.listBannerAD = listBannerAD;
	}
	public String getUse_ssp() {
		return use_ssp;
	}
	public void setUse_ssp(String use_ssp) {
		this.use_ssp = use_ssp;
	}
}
