// Stand-in for the ad service's SDK (not served here): no ad is ever loaded or shown.
package com.google.android.gms.ads;

public class AdSize {
    public static final AdSize SMART_BANNER = new AdSize();
}
