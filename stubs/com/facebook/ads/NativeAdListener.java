// Stand-in for the Audience Network SDK, which can't be had here: listener of the placeholder native ads.
package com.facebook.ads;

public interface NativeAdListener extends AdListener {
}
