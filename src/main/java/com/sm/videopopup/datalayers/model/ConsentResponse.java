package com.sm.videopopup.datalayers.model;

/**
 * The consent server's answer to a posted choice.
 */
public class ConsentResponse {

    private boolean status;
    private String message;
}
