/* Stand-in for the Facebook SDK's app invite content. */
package com.facebook.share.model;

public final class AppInviteContent {
    private final String mApplinkUrl;

    private AppInviteContent(String applinkUrl) {
        mApplinkUrl = applinkUrl;
    }

    public String getApplinkUrl() {
        return mApplinkUrl;
    }

    public static class Builder {
        private String mApplinkUrl;

        public Builder setApplinkUrl(String applinkUrl) {
            mApplinkUrl = applinkUrl;
            return this;
        }

        public AppInviteContent build() {
            return new AppInviteContent(mApplinkUrl);
        }
    }
}
