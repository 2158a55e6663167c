/*
 * Stand-in for the Kakao SDK (com.kakao.*), which no package registry serves: only the types and
 * members that MainActivity.kakaoShare calls. Not the maker's code.
 */
package com.kakao.message.template;

public class LinkObject {
    /**
     * Unused by this stub's sendDefault, which shares only mobileWebUrl.
     */
    public String webUrl;
    public String mobileWebUrl;

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private final LinkObject link = new LinkObject();

        public Builder setWebUrl(String webUrl) {
            link.webUrl = webUrl;
            return this;
        }

        public Builder setMobileWebUrl(String mobileWebUrl) {
            link.mobileWebUrl = mobileWebUrl;
            return this;
        }

        public LinkObject build() {
            return link;
        }
    }
}
