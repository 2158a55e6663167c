/*
 * Stand-in for the Kakao SDK (com.kakao.*), which no package registry serves: only the types and
 * members that MainActivity.kakaoShare calls. Not the maker's code.
 */
package com.kakao.kakaolink.v2;

public class KakaoLinkResponse {
}
