/*
 * Holds one company record for the business list: identity, address, area, logo, intro, contact
 * text, scoring, comment count, coordinates, a distance value, a collect flag and optional image
 * bytes. The list screen builds a list of these from the parsed network reply and shows them in
 * its adapter. It also ships them as an array in an Intent to the map screen, which is why the
 * class implements Serializable.
 */
package com.jx.chebaobao.bean;

import java.io.Serializable;

public class Z_Network implements Serializable{
	public int getIsCollet() {
		return IsCollet;
	}
	public void setIsCollet(int isCollet) {
		IsCollet = isCollet;
	}
	public byte[] getImagedata() {
		return imagedata;
	}
	public void setImagedata(byte[] imagedata) {
		this.imagedata = imagedata;
	}
	/**
	 * The setter keeps the caller's array itself, not a copy, so later changes to that array show
	 * through this bean.
	 */
	private byte[] imagedata;
	
	private int IsCollet;
	/**
	 * The list screen turns this double into text with +"" when opening the company detail screen.
	 */
	private double Away;
	private int CommentsCount;
	private String CompanyAddress;
	private String CompanyAreaName;
	/**
	 * Sent as a string extra to the detail screen to name which company to show.
	 */
	private int CompanyId;
	/**
	 * Unset coordinates read as 0; both go to the detail screen as double extras.
	 */
	private double CompanyLatitude;
	private String CompanyLogo;
	private double CompanyLongitude;
	private String CompanyName;
	private String ServersScoring;
	private String CompanyIntro;
	private String CompanyMobil;
	public double getAway() {
		return Away;
	}
	public void setAway(double away) {
		Away = away;
	}
	public int getCommentsCount() {
		return CommentsCount;
	}
	public void setCommentsCount(int commentsCount) {
		CommentsCount = commentsCount;
	}
	public String getCompanyAddress() {
		return CompanyAddress;
	}
	public void setCompanyAddress(String companyAddress) {
		CompanyAddress = companyAddress;
	}
	public String getCompanyAreaName() {
		return CompanyAreaName;
	}
	public void setCompanyAreaName(String companyAreaName) {
		CompanyAreaName = companyAreaName;
	}
	public int getCompanyId() {
		return CompanyId;
	}
	public void setCompanyId(int companyId) {
		CompanyId = companyId;
	}
	public double getCompanyLatitude() {
		return CompanyLatitude;
	}
	public void setCompanyLatitude(double companyLatitude) {
		CompanyLatitude = companyLatitude;
	}
	public String getCompanyLogo() {
		return CompanyLogo;
	}
	public void setCompanyLogo(String companyLogo) {
		CompanyLogo = companyLogo;
	}
	public double getCompanyLongitude() {
		return CompanyLongitude;
	}
	public void setCompanyLongitude(double companyLongitude) {
		CompanyLongitude = companyLongitude;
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
	public String getCompanyIntro() {
		return CompanyIntro;
	}
	public void setCompanyIntro(String companyIntro) {
		CompanyIntro = companyIntro;
	}
	public String getCompanyMobil() {
		return CompanyMobil;
	}
	public void setCompanyMobil(String companyMobil) {
		CompanyMobil = companyMobil;
	}
	
}
