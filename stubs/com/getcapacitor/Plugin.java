// Stand-in for Capacitor's Android runtime, which can't be had here.
package com.getcapacitor;

import android.app.Activity;
import android.content.Context;

public class Plugin {

    protected Bridge bridge;

    public void load() {}

    public Activity getActivity() {
        return bridge.getActivity();
    }

    public Context getContext() {
        return bridge.getActivity();
    }
}
