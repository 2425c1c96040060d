// Stand-in for the AdMob SDK's ad size: the app names only the standard banner.
package com.google.ads;

public class AdSize {
    public static final AdSize BANNER = new AdSize();
}
