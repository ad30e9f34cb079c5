/*
 * Callback interface whose single method, adLoad, hands one boolean to its implementer.
 */
package com.sm.videopopup.datalayers.serverad;

public interface OnAdLoaded {

    void adLoad(boolean isAdLoad);
}
