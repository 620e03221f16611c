/*
 * Receives the text of the row tapped in ConfigAdapter.
 */
package com.valtavo.msdk.callback;

public interface XiPuConfigCallback {
    void configListItemClick(String content);
}
