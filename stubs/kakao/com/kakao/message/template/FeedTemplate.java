/*
 * Stand-in for the Kakao SDK (com.kakao.*), which no package registry serves: only the types and
 * members that MainActivity.kakaoShare calls. Not the maker's code.
 */
package com.kakao.message.template;

public class FeedTemplate extends TemplateParams {
    private FeedTemplate(ContentObject content) {
        super(content);
    }

    public static Builder newBuilder(ContentObject content) {
        return new Builder(content);
    }

    public static class Builder {
        private final ContentObject content;

        Builder(ContentObject content) {
            this.content = content;
        }

        public FeedTemplate build() {
            return new FeedTemplate(content);
        }
    }
}
