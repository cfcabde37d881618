// Stand-in for the video renderer (com.superrtc.sdk): a SurfaceView that keeps its scale mode and draws nothing.
package com.superrtc.sdk;

import android.content.Context;
import android.view.SurfaceView;

public class VideoView extends SurfaceView {
    public enum EMCallViewScaleMode {EMCallViewScaleModeAspectFit, EMCallViewScaleModeAspectFill}

    private EMCallViewScaleMode scaleMode = EMCallViewScaleMode.EMCallViewScaleModeAspectFit;

    public VideoView(Context context) {
        super(context);
    }

    public void setScaleMode(EMCallViewScaleMode mode) {
        scaleMode = mode;
    }
}
