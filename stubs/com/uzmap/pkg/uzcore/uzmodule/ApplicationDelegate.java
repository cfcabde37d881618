// Stand-in for the app engine's app-start hook (com.uzmap): the engine calls
// onApplicationCreate once when the app starts.
package com.uzmap.pkg.uzcore.uzmodule;

import android.content.Context;

public class ApplicationDelegate {
    public void onApplicationCreate(Context context, AppInfo appInfo) {
    }
}
