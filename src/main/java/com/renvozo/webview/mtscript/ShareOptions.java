package com.renvozo.webview.mtscript;

/**
 * How a page opened by the link command shows: with a share button, without the header.
 */
public class ShareOptions {
    public boolean showShareButton;
    public boolean hideHeader;
}
