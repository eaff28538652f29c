// Stand-in for the Evlara store-ad SDK (not served): StoreResources, the ids of the store screen's views.
package com.evlara.android;

/**
 * Fixed view ids that LayoutFactory assigns; each must stay distinct for lookups to work.
 */
public class StoreResources {
    public static class ViewIds {
        public static final int IMAGE_CONTAINER = 0x7e000001;
        public static final int HEADER_LAYOUT = 0x7e000002;
        public static final int BANNER = 0x7e000003;
        public static final int FEATURED_CONTAINER = 0x7e000004;
        public static final int FEATURED_OVERLAY = 0x7e000005;
        public static final int MORE_BUTTON = 0x7e000006;
        public static final int HORIZONTAL_LIST = 0x7e000007;
        public static final int AD_LIST = 0x7e000008;
        public static final int HIDDEN_LAYOUT = 0x7e000009;
        public static final int TOOLBAR = 0x7e00000a;
        public static final int BACK_BUTTON = 0x7e00000b;
        public static final int TITLE = 0x7e00000c;
        public static final int MORE_SECTION = 0x7e00000d;
    }
}
