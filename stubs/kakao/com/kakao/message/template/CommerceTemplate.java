/*
 * Stand-in for the Kakao SDK (com.kakao.*), which no package registry serves: only the types and
 * members that MainActivity.kakaoShare calls. Not the maker's code.
 */
package com.kakao.message.template;

public class CommerceTemplate extends TemplateParams {
    /**
     * This stub's sendDefault never reads these prices; the Kakao SDK sends them with the
     * template.
     */
    public final CommerceDetailObject commerce;

    private CommerceTemplate(ContentObject content, CommerceDetailObject commerce) {
        super(content);
        this.commerce = commerce;
    }

    public static Builder newBuilder(ContentObject content, CommerceDetailObject commerce) {
        return new Builder(content, commerce);
    }

    public static class Builder {
        private final ContentObject content;
        private final CommerceDetailObject commerce;

        Builder(ContentObject content, CommerceDetailObject commerce) {
            this.content = content;
            this.commerce = commerce;
        }

        public CommerceTemplate build() {
            return new CommerceTemplate(content, commerce);
        }
    }
}
