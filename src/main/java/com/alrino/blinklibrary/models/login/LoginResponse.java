/*
 * Holds status, msg and a Data with user details and a token; only the token can be changed after
 * filling.
 */
package com.alrino.blinklibrary.models.login;

public class LoginResponse {
    private String status;
    private String msg;
    private Data data;

    public String getStatus() { return status; }
    public String getMsg() { return msg; }
    public Data getData() { return data; }

    /**
     * getData() is null when no data was filled in, so check it before calling these getters.
     */
    public static class Data {
        private String uId;
        private String token;
        private String name;
        private String number;
        private String email;
        private String social_id;
        private String picture_url;

        public String getuId() { return uId; }
        /**
         * Overwrites token on this same Data object, so anything holding it sees the new value
         * from then on.
         */
        public void setToken(String token) { this.token = token; }
        public String getToken() { return token; }
        public String getName() { return name; }
        public String getNumber() { return number; }
        public String getEmail() { return email; }
        public String getSocial_id() { return social_id; }
        public String getPicture_url() { return picture_url; }
    }
}
