/*
 * Builder-made link content whose stored fields have no getters here, unlike the SDK class, which
 * offers getters such as getContentUrl.
 */
package com.facebook.share.model;

import android.net.Uri;

/**
 * Stand-in for the Facebook SDK's link content: a title, a description, an image and a link.
 */
public class ShareLinkContent {
    private final String title;
    private final String description;
    private final Uri imageUrl;
    private final Uri contentUrl;

    private ShareLinkContent(Builder builder) {
        title = builder.title;
        description = builder.description;
        imageUrl = builder.imageUrl;
        contentUrl = builder.contentUrl;
    }

    public static class Builder {
        private String title;
        private String description;
        private Uri imageUrl;
        private Uri contentUrl;

        public Builder setContentTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setContentDescription(String description) {
            this.description = description;
            return this;
        }

        public Builder setImageUrl(Uri imageUrl) {
            this.imageUrl = imageUrl;
            return this;
        }

        public Builder setContentUrl(Uri contentUrl) {
            this.contentUrl = contentUrl;
            return this;
        }

        public ShareLinkContent build() {
            return new ShareLinkContent(this);
        }
    }
}
