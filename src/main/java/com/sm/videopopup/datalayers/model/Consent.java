/*
 * Data shape of the consent server's config. Its nested Data and Account classes are filled from
 * the response JSON.
 */
package com.sm.videopopup.datalayers.model;

/**
 * The consent server's config, e.g.
 * {"status":true,"data":{"isEea":true,"account":{"urlPp":"http://consent.example:8081/pp"}}}.
 */
public class Consent {

    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private Account account;
        /**
         * Decides in BaseActivity whether to show the consent dialog or set consent without
         * asking; when unset it reads false.
         */
        private boolean isEea;

        public Account getAccount() {
            return account;
        }

        public boolean getIsEea() {
            return isEea;
        }
    }

    public static class Account {
        // The privacy policy url
        private String urlPp;

        public String getUrlPp() {
            return urlPp;
        }
    }
}
