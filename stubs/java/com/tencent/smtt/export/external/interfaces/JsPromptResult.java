// Stand-in for the Tencent X5 JsPromptResult: answers a page's prompt() (the system result behind it).
package com.tencent.smtt.export.external.interfaces;

public interface JsPromptResult {
    void cancel();
}
