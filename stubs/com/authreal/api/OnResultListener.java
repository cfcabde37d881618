// Stand-in for the identity-check SDK's result callback (com.authreal.api).
package com.authreal.api;

public interface OnResultListener {
    void onResult(String result);
}
