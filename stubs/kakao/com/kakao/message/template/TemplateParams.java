/*
 * Stand-in for the Kakao SDK (com.kakao.*), which no package registry serves: only the types and
 * members that MainActivity.kakaoShare calls. Not the maker's code.
 */
package com.kakao.message.template;

public abstract class TemplateParams {
    public final ContentObject content;

    TemplateParams(ContentObject content) {
        this.content = content;
    }
}
