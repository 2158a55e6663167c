/*
 * Stand-in for the Kakao SDK (com.kakao.*), which no package registry serves: only the types and
 * members that MainActivity.kakaoShare calls. Not the maker's code.
 */
package com.kakao.message.template;

public class CommerceDetailObject {
    public int regularPrice;
    public int discountPrice;
    public int discountRate;

    public static Builder newBuilder(int regularPrice) {
        Builder builder = new Builder();
        builder.detail.regularPrice = regularPrice;
        return builder;
    }

    public static class Builder {
        private final CommerceDetailObject detail = new CommerceDetailObject();

        public Builder setDiscountPrice(int discountPrice) {
            detail.discountPrice = discountPrice;
            return this;
        }

        public Builder setDiscountRate(int discountRate) {
            detail.discountRate = discountRate;
            return this;
        }

        public CommerceDetailObject build() {
            return detail;
        }
    }
}
