/*
 * Read-only authorization reply: a result, card details under sourceOfFunds.provided.card, a
 * gatewayCode under response and a receipt under transaction. Each level is its own static nested
 * class and any may be null, so reading a card brand takes
 * getSourceOfFunds().getProvided().getCard().getBrand() with a check at each step.
 */
package com.alrino.blinklibrary.models.payment;

public class AuthorizeResponse {
    private String result;
    private SourceOfFunds sourceOfFunds;
    private Response response;
    private Transaction transaction;

    public String getResult() { return result; }
    public SourceOfFunds getSourceOfFunds() { return sourceOfFunds; }
    public Response getResponse() { return response; }
    public Transaction getTransaction() { return transaction; }

    public static class SourceOfFunds {
        private Provided provided;

        public Provided getProvided() { return provided; }
    }

    public static class Provided {
        private Card card;

        public Card getCard() { return card; }
    }

    public static class Card {
        private String brand;
        private String number;
        private String fundingMethod;
        private String issuer;
        private String scheme;
        /**
         * Month and year are separate strings; no date parsing or validation happens here.
         */
        private Expiry expiry;

        public String getBrand() { return brand; }
        public String getNumber() { return number; }
        public String getFundingMethod() { return fundingMethod; }
        public String getIssuer() { return issuer; }
        public String getScheme() { return scheme; }
        public Expiry getExpiry() { return expiry; }
    }

    public static class Expiry {
        private String month;
        private String year;

        public String getMonth() { return month; }
        public String getYear() { return year; }
    }

    public static class Response {
        /**
         * gatewayCode sits one level below the top-level result; this class does not relate the
         * two values.
         */
        private String gatewayCode;

        public String getGatewayCode() { return gatewayCode; }
    }

    public static class Transaction {
        private String receipt;

        public String getReceipt() { return receipt; }
    }
}
