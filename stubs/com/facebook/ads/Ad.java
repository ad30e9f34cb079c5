// Stand-in for the Audience Network SDK, which can't be had here: what every placeholder ad is.
package com.facebook.ads;

public interface Ad {
}
