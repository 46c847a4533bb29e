/*
 * Write-only request body built through setters: a prime string and a Cardholder with the payer's
 * contact and identity details, all strings.
 */
package com.alrino.blinklibrary.models;

public class TpDirectRequest {
    private String prime;
    private Cardholder cardholder;

    public void setPrime(String prime) { this.prime = prime; }
    public void setCardholder(Cardholder cardholder) { this.cardholder = cardholder; }

    /**
     * Fields that are never set stay null. With no getters, only whatever serializes the object
     * ever reads them.
     */
    public static class Cardholder {
        private String name;
        private String phone_number;
        private String email;
        private String address;
        private String national_id;
        private String zip_code;

        public void setName(String name) { this.name = name; }
        public void setPhone_number(String phone_number) { this.phone_number = phone_number; }
        public void setEmail(String email) { this.email = email; }
        public void setAddress(String address) { this.address = address; }
        public void setNational_id(String national_id) { this.national_id = national_id; }
        public void setZip_code(String zip_code) { this.zip_code = zip_code; }
    }
}
