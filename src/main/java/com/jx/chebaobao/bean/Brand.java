/*
 * Data holder for one car brand. MyAdapterte reads sortLetters to place the letter headers.
 */
package com.jx.chebaobao.bean;

/**
 * 汽车品牌，sortLetters 为名称拼音首字母（非字母为 "#"）
 */
public class Brand {
	private String BrandId;
	private String BrandName;
	private String BrandLogo;
	/**
	 * Must be non-empty. MyAdapterte uses its first character as the row's section.
	 */
	private String sortLetters;

	public String getBrandId() {
		return BrandId;
	}

	public void setBrandId(String brandId) {
		BrandId = brandId;
	}

	public String getBrandName() {
		return BrandName;
	}

	public void setBrandName(String brandName) {
		BrandName = brandName;
	}

	public String getBrandLogo() {
		return BrandLogo;
	}

	public void setBrandLogo(String brandLogo) {
		BrandLogo = brandLogo;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}
}
