/*
 * Single-method listener with no arguments or result, usable as a lambda.
 */
package com.sm.videopopup.callback;

public interface ActionCallback {
    void onAction();
}
