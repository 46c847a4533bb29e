/*
 * Wrapper around Data, which holds one language's code, name and name_local, all read-only
 * strings.
 */
package com.alrino.blinklibrary.models;

public class LanguageModel {

    public static class Data {
        private String code;
        private String name;
        private String name_local;

        public String getCode() { return code; }
        public String getName() { return name; }
        public String getName_local() { return name_local; }
    }
}
