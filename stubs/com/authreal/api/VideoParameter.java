// Stand-in for the identity-check SDK's face-compare parameters (com.authreal.api): one
// instance that keeps what was set on it.
package com.authreal.api;

public class VideoParameter {
    private static final VideoParameter INSTANCE = new VideoParameter();

    String linkOrderId;
    String customerBitmap64;

    public static VideoParameter getInstance() {
        return INSTANCE;
    }

    public void setLinkOrderid(String linkOrderId) {
        this.linkOrderId = linkOrderId;
    }

    public void setCustomerBitmap64(String customerBitmap64) {
        this.customerBitmap64 = customerBitmap64;
    }
}
