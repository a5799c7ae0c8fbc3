package org.bravovan.mobilecommon.data;

public class MerchantLogoInfo {
	private String merchantName = "", descriptionRegex = "", _twitterUrl = "", twitterMessage = "", _fbUrl = "", fbMessage = "", marketingSite = "",
	phone = "", address = "", category = "", logoUrl = "", logoData = "";
	
	public void setMerchantName(String merchantName) { this.merchantName = merchantName; }
	public String getMerchantName() { return merchantName; }
	
	public void setDescriptionRegex(String descriptionRegex) { this.descriptionRegex = descriptionRegex; }
	public String getDescriptionRegex() { return descriptionRegex; }
	
	public void setTwitterUrl(String twitterUrl) { _twitterUrl = twitterUrl; }
	public String getTwitterUrl() { 
		if (_twitterUrl.toLowerCase().startsWith("www.")) _twitterUrl = "http://" + _twitterUrl;
		return _twitterUrl;
		}
	public void setTwitterMessage(String twitterMessage) { this.twitterMessage = twitterMessage; }
	public String getTwitterMessage() { return twitterMessage; }
	
	public void setFacebookUrl(String facebookUrl) { _fbUrl = facebookUrl; }
	public String getFacebookUrl() { 
		// Same normalization as getTwitterUrl, applied to the Facebook link.
		if (_fbUrl.toLowerCase().startsWith("www.")) _fbUrl = "http://" + _fbUrl;
		return _fbUrl;
		}
	public void setFacebookMessage(String facebookMessage) { this.fbMessage = facebookMessage; }
	public String getFacebookMessage() { return fbMessage; }
	
	public void setMarketingSite(String marketingSite) { this.marketingSite = marketingSite; }
	public String getMarketingSite() { return marketingSite; }
	
	public void setPhone(String phone) { this.phone = phone; }
	public String getPhone() { return phone; }
	
	public void setAddress(String address) { this.address = address; }
	public String getAddress() { return address; }
	
	public void setCategory(String category) { this.category = category; }
	public String getCategory() { return category; }
	
	public void setLogoUrl(String logoUrl) { this.logoUrl = logoUrl; }
	public String getLogoUrl() { return logoUrl; }
	
	public void setLogoData(String logoData) { this.logoData = logoData; }
	public String getLogoData() { return logoData; }
}
