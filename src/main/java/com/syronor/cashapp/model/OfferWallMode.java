/*
 * Holds one offer of the offer wall. AppAdvertisingAdapter reads its title, description, rewards
 * and image URL to fill a row, and the id, package, creative and item URL are kept for the code
 * that builds or opens the offer.
 */
package com.syronor.cashapp.model;

/**
 * One offer of the offer wall, with the values of its last creative.
 */
public class OfferWallMode {

    /**
     * Boxed, so an offer whose values were never set holds null; the adapter would then show
     * rewards as "+null".
     */
    private Integer offerId, rewards;
    private String packageName, disclaimer, creativeId, title, description, url_item, url_itemImage;

    public Integer getOfferId() {
        return offerId;
    }

    public void setOfferId(Integer offerId) {
        this.offerId = offerId;
    }

    public Integer getRewards() {
        return rewards;
    }

    public void setRewards(Integer rewards) {
        this.rewards = rewards;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setDisclaimer(String disclaimer) {
        this.disclaimer = disclaimer;
    }

    public String getCreativeId() {
        return creativeId;
    }

    public void setCreativeId(String creativeId) {
        this.creativeId = creativeId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getUrl_item() {
        return url_item;
    }

    public void setUrl_item(String url_item) {
        this.url_item = url_item;
    }

    /**
     * The image URL that AppAdvertisingAdapter gives to NetworkImageView.
     */
    public String getUrl_itemImage() {
        return url_itemImage;
    }

    public void setUrl_itemImage(String url_itemImage) {
        this.url_itemImage = url_itemImage;
    }
}
