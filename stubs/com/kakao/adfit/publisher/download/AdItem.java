/*
 * Small working replacement for the ad SDK's ad item: what AdFetcher parses from a response.
 */
package com.kakao.adfit.publisher.download;

public class AdItem {
    private String html;
    private String turl;
    private String vimpUrl;

    public String getHtml() {
        return html;
    }

    public void setHtml(String html) {
        this.html = html;
    }

    public void setTurl(String turl) {
        this.turl = turl;
    }

    public void setVimpUrl(String vimpUrl) {
        this.vimpUrl = vimpUrl;
    }
}
