// Stand-in for the Google native ads templates module: NativeTemplateStyle with its builder (no style options used).
package com.google.android.ads.nativetemplates;

public class NativeTemplateStyle {

    public static class Builder {
        public NativeTemplateStyle build() {
            return new NativeTemplateStyle();
        }
    }
}
