/*
 * Holds fixed integer resource identifiers in two nested holder classes, one for a language value
 * and one for the strings the web view shows, such as the save-image menu label that CommonWebView
 * reads through getContext().getString.
 */
package com.renvozo.webview;

public final class WebViewResources {

    public static final class LangResIds {
        public static final int lang_639_1 = 2131165184;
    }

    public static final class StringResIds {
        public static final int meitu_webview_choose_file = 2131296466;
        public static final int meitu_webview_download_failed = 2131296467;
        public static final int meitu_webview_pic_save_at = 2131296468;
        public static final int meitu_webview_pic_save_pop = 2131296469;
        public static final int meitu_webview_saving = 2131296470;
        public static final int meitu_webview_start_download = 2131296471;
    }
}
