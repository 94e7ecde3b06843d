// Stand-in for the MoPub SDK: MoPub, only the version constant.
package com.mopub.common;

public class MoPub {
    public static final String SDK_VERSION = "stand-in";
}
