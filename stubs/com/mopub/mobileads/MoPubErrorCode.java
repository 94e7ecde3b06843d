// Stand-in for the MoPub SDK: MoPubErrorCode; the stand-in only ever reports NETWORK_NO_FILL.
package com.mopub.mobileads;

public enum MoPubErrorCode {
    NETWORK_NO_FILL
}
