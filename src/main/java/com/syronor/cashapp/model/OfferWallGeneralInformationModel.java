/*
 * Holds the paging and summary values of an offer-wall answer.
 */
package com.syronor.cashapp.model;

/**
 * The offer wall's general information and paging.
 */
public class OfferWallGeneralInformationModel {

    private String countryCode, creditStatusPageUrl;
    /**
     * Boxed Integers, so a field never set stays null rather than 0.
     */
    private Integer totalEarnedRewards, totalItem, itemInPage, pageCount;

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public void setCreditStatusPageUrl(String creditStatusPageUrl) {
        this.creditStatusPageUrl = creditStatusPageUrl;
    }

    public void setTotalEarnedRewards(Integer totalEarnedRewards) {
        this.totalEarnedRewards = totalEarnedRewards;
    }

    public void setTotalItem(Integer totalItem) {
        this.totalItem = totalItem;
    }

    public void setItemInPage(Integer itemInPage) {
        this.itemInPage = itemInPage;
    }

    public void setPageCount(Integer pageCount) {
        this.pageCount = pageCount;
    }
}
