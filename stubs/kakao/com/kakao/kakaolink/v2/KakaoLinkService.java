/*
 * Stand-in for the Kakao SDK (com.kakao.*), which no package registry serves: only the types and
 * members that MainActivity.kakaoShare calls. Not the maker's code.
 */
package com.kakao.kakaolink.v2;

import android.content.Context;
import android.content.Intent;

import com.kakao.message.template.ContentObject;
import com.kakao.message.template.TemplateParams;
import com.kakao.network.ErrorResult;
import com.kakao.network.callback.ResponseCallback;

/**
 * Hands a template to KakaoTalk as an ACTION_SEND text: its title, description and mobile link.
 */
public class KakaoLinkService {
    public static final String KAKAOTALK_PACKAGE = "com.kakao.talk";
    private static final KakaoLinkService INSTANCE = new KakaoLinkService();

    public static KakaoLinkService getInstance() {
        return INSTANCE;
    }

    /**
     * Shares only title, description and mobile link as plain ACTION_SEND text, whereas the Kakao
     * SDK sends the whole template, image and prices included.
     */
    public void sendDefault(Context context, TemplateParams params, ResponseCallback<KakaoLinkResponse> callback) {
        ContentObject content = params.content;
        Intent intent = new Intent(Intent.ACTION_SEND)
                .setPackage(KAKAOTALK_PACKAGE)
                .setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, content.title)
                .putExtra(Intent.EXTRA_TEXT, content.description + "\n" + content.link.mobileWebUrl);
        if (context.getPackageManager().resolveActivity(intent, 0) == null) {
            callback.onFailure(new ErrorResult(new IllegalStateException("KakaoTalk is not installed")));
            return;
        }
        context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        callback.onSuccess(new KakaoLinkResponse());
    }
}
