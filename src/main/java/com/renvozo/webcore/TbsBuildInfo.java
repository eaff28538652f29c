package com.renvozo.webcore;

/**
 * Build facts of the bundled X5 SDK, read by reflection in WebCoreManager.getTbsSdkVersion. No X5
 * SDK is bundled (the system WebView runs), so it holds no version field and the version reads "null".
 */
public class TbsBuildInfo {
}
