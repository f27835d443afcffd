// Stand-in for the Facebook Audience Network SDK (com.facebook.ads), which this build can't fetch: no ad is ever served.
package com.facebook.ads;

public class AdError {
}
