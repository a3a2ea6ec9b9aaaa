/*
 * Declares a serializable holder for one ad entry, nested in a StringArrayDataTable subclass that
 * adds nothing of its own; title, linkUrl and imageUrl have getters and setters, enabled has only
 * a getter, and source has no accessors.
 */
package com.evtanix.middleware.data.news;

import java.io.Serializable;

import unnamed.StringArrayDataTable;

/**
 * 今日头条广告
 */
public class StuffTouTiaoAdsStruct extends StringArrayDataTable {

    public static class TouTiaoAdModel implements Serializable {

        private static final long serialVersionUID = 1L;
        public String title;
        public String linkUrl;
        public String imageUrl;
        public String source;
        /**
         * Starts true for each new instance; with no setter, it changes only through a direct
         * write to the public field.
         */
        public boolean enabled = true;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getLinkUrl() {
            return linkUrl;
        }

        public void setLinkUrl(String linkUrl) {
            this.linkUrl = linkUrl;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public boolean getEnabled() {
            return enabled;
        }
    }
}
