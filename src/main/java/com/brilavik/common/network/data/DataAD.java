/*
 * Holds one ad-group targeting record: package target and filter settings plus an and_yn flag.
 * Each list is kept both as the raw '^'-separated string and as a split array. The list setters
 * fill the arrays, while the array setters replace an array without touching its raw string.
 */
package com.brilavik.common.network.data;

public class DataAD implements IData {
	
	private String ad_group_no;
	private String pkg_target;
	private String pkg_target_list;
	private String pkg_filter;
	private String pkg_filter_list;
	private String[] pkgTargetList;
	private String[] pkgFilterList;

	/**
	 * Stays true unless setAnd_yn changes it.
	 */
	private boolean and_yn = true;
	
	/**
	 * Regex passed to split; the backslash makes '^' literal instead of the start-of-line anchor.
	 */
	private String gubun = "\\^";
	/**
	 * Prints the raw string fields and and_yn; the split arrays are not included.
	 */
	@Override
	public String toString() {

		StringBuilder b = new StringBuilder();
		b.append("DataAD{\n");
		String ad_group_no = "ad_group_no : " + this.ad_group_no + "\n";
		String pkg_target = "pkg_target : " + this.pkg_target + "\n";
		String pkg_target_list = "pkg_target_list : " + this.pkg_target_list + "\n";
		String pkg_filter = "pkg_filter : " + this.pkg_filter + "\n";
		String pkg_filter_list = "pkg_filter_list : " + this.pkg_filter_list + "\n";
		String and_yn = "and_yn : " + this.and_yn + "\n";

		
		b.append(ad_group_no);
		b.append(pkg_target);
		b.append(pkg_target_list);
		b.append(pkg_filter);
		b.append(pkg_filter_list);
		b.append(and_yn);

		b.append("}\n");
		return b.toString();
	}

    // getter
    public String getAd_group_no(){
        return this.ad_group_no;
    }

    public String getPkg_target(){
        return this.pkg_target;
    }

    public String getPkg_target_list(){
        return this.pkg_target_list;
    }

    public String getPkg_filter(){
        return this.pkg_filter;
    }

    public String getPkg_filter_list(){
        return this.pkg_filter_list;
    }

	// setter
	public void setAd_group_no(String ad_group_no) {
		this.ad_group_no = ad_group_no;
	}

	public void setPkg_target(String pkg_target) {
		this.pkg_target = pkg_target;
	}

	public void setPkg_target_list(String pkg_target_list) {
		this.pkg_target_list = pkg_target_list;
		// "a^b" gives {"a","b"}. Null or empty input leaves the previous array in place, and split
		// drops trailing empty items, so "a^" gives {"a"}.
		if(pkg_target_list!=null && !"".equals(pkg_target_list)){
			setPkgTargetList(pkg_target_list.split(gubun)); 
		}
		
	}

	public void setPkg_filter(String pkg_filter) {
		this.pkg_filter = pkg_filter;
	}

	public void setPkg_filter_list(String pkg_filter_list) {	
		this.pkg_filter_list = pkg_filter_list;
		// Same splitting rule as the target list; null or empty input keeps the old filter array.
		if(pkg_filter_list!=null && !"".equals(pkg_filter_list)){
			setPkgFilterList(pkg_filter_list.split(gubun));
		}
	}
	
	public void setPkgTargetList(String[] pkgTargetList) {
		this.pkgTargetList = pkgTargetList;
	}

	public void setPkgFilterList(String[] pkgFilterList) {
		this.pkgFilterList = pkgFilterList;
	}
	
	public boolean isAnd_yn() {
		return and_yn;
	}
	
	public void setAnd_yn(boolean and_yn) {
		this.and_yn = and_yn;
	}
}
