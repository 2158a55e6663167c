/*
 * Stand-in for the Kakao SDK (com.kakao.*), which no package registry serves: only the types and
 * members that MainActivity.kakaoShare calls. Not the maker's code.
 */
package com.kakao.message.template;

public class ContentObject {
    public String title;
    /**
     * This stub's sendDefault never reads it, so no image is shared, unlike Kakao's.
     */
    public String imageUrl;
    public LinkObject link;
    public String description;

    public static Builder newBuilder(String title, String imageUrl, LinkObject link) {
        Builder builder = new Builder();
        builder.content.title = title;
        builder.content.imageUrl = imageUrl;
        builder.content.link = link;
        return builder;
    }

    public static class Builder {
        private final ContentObject content = new ContentObject();

        public Builder setDescrption(String description) {
            content.description = description;
            return this;
        }

        public ContentObject build() {
            return content;
        }
    }
}
