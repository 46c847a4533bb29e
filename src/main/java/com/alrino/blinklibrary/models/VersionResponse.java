/*
 * Wraps a status and one Data with version, forceUpdate, title and descr, all kept as strings.
 */
package com.alrino.blinklibrary.models;

public class VersionResponse {
    private String status;
    private Data data;

    public String getStatus() { return status; }
    public Data getData() { return data; }

    public static class Data {
        private String version;
        /**
         * Kept as text, not boolean, so callers compare the string themselves; this class defines
         * no value that means true.
         */
        private String forceUpdate;
        private String title;
        private String descr;

        public String getVersion() { return version; }
        public String getForceUpdate() { return forceUpdate; }
        public String getTitle() { return title; }
        public String getDescr() { return descr; }
    }
}
