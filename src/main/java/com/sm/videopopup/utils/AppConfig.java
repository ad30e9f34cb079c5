package com.sm.videopopup.utils;

import com.sm.videopopup.datalayers.model.Consent;

/**
 * Holds the consent config once fetched; null until then.
 */
public class AppConfig {

    public static Consent config;
}
