/*
 * Describes one saved company for display: its id, name, logo, area, review count and score as
 * strings, plus its position as two boxed doubles.
 */
package com.jx.chebaobao.bean;

public class FavoritesCompanyInfo {
	/**
	 * A count held as text, so any arithmetic on it needs an explicit parse first.
	 */
	String CommentsCount;
	String CompanyAreaName;
	String CompanyId;
	String CompanyLogo;
	String CompanyName;
	String ServersScoring;
	/**
	 * Boxed Double, so it is null when no position was set; unboxing it into a primitive double
	 * then throws NullPointerException.
	 */
	Double CompanyLatitude;
	/**
	 * Same null rule as the latitude; read both together, since one without the other gives no
	 * usable position.
	 */
	Double CompanyLongitude;

	public Double getCompanyLatitude() {
		return CompanyLatitude;
	}

	public void setCompanyLatitude(Double companyLatitude) {
		CompanyLatitude = companyLatitude;
	}

	public Double getCompanyLongitude() {
		return CompanyLongitude;
	}

	public void setCompanyLongitude(Double companyLongitude) {
		CompanyLongitude = companyLongitude;
	}

	public String getCommentsCount() {
		return CommentsCount;
	}

	public void setCommentsCount(String commentsCount) {
		CommentsCount = commentsCount;
	}

	public String getCompanyAreaName() {
		return CompanyAreaName;
	}

	public void setCompanyAreaName(String companyAreaName) {
		CompanyAreaName = companyAreaName;
	}

	public String getCompanyId() {
		return CompanyId;
	}

	public void setCompanyId(String companyId) {
		CompanyId = companyId;
	}

	public String getCompanyLogo() {
		return CompanyLogo;
	}

	public void setCompanyLogo(String companyLogo) {
		CompanyLogo = companyLogo;
	}

	public String getCompanyName() {
		return CompanyName;
	}

	public void setCompanyName(String companyName) {
		CompanyName = companyName;
	}

	public String getServersScoring() {
		return ServersScoring;
	}

	public void setServersScoring(String serversScoring) {
		ServersScoring = serversScoring;
	}

}
