// Stand-in for the ad service's SDK (not served here): no ad is ever loaded or shown.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    public static void initialize(Context context, String applicationCode) {
    }
}
