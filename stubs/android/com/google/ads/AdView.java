// Stand-in for the AdMob SDK's banner view: it is added where the banner goes and shows no ad,
// as no ad service can be reached.
package com.google.ads;

import android.app.Activity;
import android.view.View;

public class AdView extends View {
    public AdView(Activity activity, AdSize adSize, String adUnitId) {
        super(activity);
    }

    /**
     * Empty here; the SDK requests an ad and shows it.
     */
    public void loadAd(AdRequest request) {
    }
}
