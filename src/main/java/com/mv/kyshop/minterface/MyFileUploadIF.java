/*
 * Callback pair for an upload outcome: OnSuccess gets a result string, and OnFailed passes
 * nothing.
 */
package com.mv.kyshop.minterface;

public interface MyFileUploadIF {
    void OnSuccess(String result);

    void OnFailed();
}
