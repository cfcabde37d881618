// Stand-in for the chat SDK (com.hyphenate): a small in-memory replacement, see STAND-INS.md.
package com.hyphenate.media;

import android.content.Context;

import com.superrtc.sdk.VideoView;

/** A call's video surface: stands in for the camera and the renderer, nothing is drawn. */
public class EMCallSurfaceView extends VideoView {
    public EMCallSurfaceView(Context context) {
        super(context);
    }
}
