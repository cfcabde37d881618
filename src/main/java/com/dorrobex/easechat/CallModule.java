/*
 * Call module that holds local and remote video surfaces and reuses the shared event bridging of
 * its base class.
 */
package com.dorrobex.easechat;

import com.hyphenate.media.EMCallSurfaceView;
import com.uzmap.pkg.uzcore.UZWebView;

public class CallModule extends BaseMoule {

    EMCallSurfaceView localSurface;
    EMCallSurfaceView remoteSurface;

    public CallModule(UZWebView webView) {
        super(webView);
    }


}
