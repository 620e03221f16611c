/*
 * Declares no methods, so implementing it adds no behaviour.
 */
package com.valtavo.msdk.callback;

public interface XiPuUserAdapterCallback {
}
