// Stand-in for the Facebook Audience Network SDK (com.facebook.ads), which this build can't fetch:
// an empty layout, which takes no room; no ad is ever served.
package com.facebook.ads;

import android.content.Context;
import android.widget.RelativeLayout;

public class AdView extends RelativeLayout implements Ad {

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
    }

    public void loadAd() {
    }

    public void destroy() {
    }
}
