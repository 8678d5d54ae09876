/*
 * Each setter stores its value unchecked and returns the same spec so calls can be chained;
 * getters read back seven of the ten stored values, while the web-equivalent URL, alternate ad URL
 * and test flag are only kept.
 */
package com.google.ads;

/**
 * Stand-in for Google's AdSense for mobile apps ad spec (the SDK is served by no registry): it
 * keeps what it is given.
 */
public class AdSenseSpec {
	public enum AdType { TEXT, IMAGE, TEXT_IMAGE }

	public enum ExpandDirection { TOP, BOTTOM }

	private final String clientId;
	private String companyName;
	private String appName;
	private String channel;
	private String webEquivalentUrl;
	private String alternateAdUrl;
	private String keywords;
	private AdType adType;
	private ExpandDirection expandDirection;
	private boolean adTestEnabled;

	public AdSenseSpec(String clientId) {
		this.clientId = clientId;
	}

	public AdSenseSpec setCompanyName(String companyName) {
		this.companyName = companyName;
		return this;
	}

	public AdSenseSpec setAppName(String appName) {
		this.appName = appName;
		return this;
	}

	public AdSenseSpec setChannel(String channel) {
		this.channel = channel;
		return this;
	}

	public AdSenseSpec setWebEquivalentUrl(String url) {
		this.webEquivalentUrl = url;
		return this;
	}

	public AdSenseSpec setAlternateAdUrl(String url) {
		this.alternateAdUrl = url;
		return this;
	}

	public AdSenseSpec setKeywords(String keywords) {
		this.keywords = keywords;
		return this;
	}

	public AdSenseSpec setAdType(AdType adType) {
		this.adType = adType;
		return this;
	}

	public AdSenseSpec setExpandDirection(ExpandDirection expandDirection) {
		this.expandDirection = expandDirection;
		return this;
	}

	public AdSenseSpec setAdTestEnabled(boolean adTestEnabled) {
		this.adTestEnabled = adTestEnabled;
		return this;
	}

	public String getClientId() {
		return clientId;
	}

	public String getCompanyName() {
		return companyName;
	}

	public String getAppName() {
		return appName;
	}

	public String getChannel() {
		return channel;
	}

	public String getKeywords() {
		return keywords;
	}

	public AdType getAdType() {
		return adType;
	}

	public ExpandDirection getExpandDirection() {
		return expandDirection;
	}
}
