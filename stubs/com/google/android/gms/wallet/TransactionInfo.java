// Stand-in for com.google.android.gms.wallet.TransactionInfo (Google Pay is a host service this machine lacks): the amount to charge.
package com.google.android.gms.wallet;

public final class TransactionInfo {
    public int totalPriceStatus;
    public String totalPrice, currencyCode;

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private final TransactionInfo info = new TransactionInfo();

        public Builder setTotalPriceStatus(int status) {
            info.totalPriceStatus = status;
            return this;
        }

        public Builder setTotalPrice(String price) {
            info.totalPrice = price;
            return this;
        }

        public Builder setCurrencyCode(String code) {
            info.currencyCode = code;
            return this;
        }

        /**
         * Checks nothing, unlike Google Pay's build, which throws when no currency code is set.
         */
        public TransactionInfo build() {
            return info;
        }
    }
}
