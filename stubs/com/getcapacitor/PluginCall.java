// Stand-in for Capacitor's Android runtime, which can't be had here.
package com.getcapacitor;

import org.json.JSONObject;

/** One call from the page; the answer goes back to it under the call's callback id. */
public class PluginCall {

    private final Bridge bridge;
    private final String callbackId;
    JSObject data = new JSObject();

    PluginCall(Bridge bridge, String callbackId) {
        this.bridge = bridge;
        this.callbackId = callbackId;
    }

    public String getString(String name, String defaultValue) {
        Object value = data.opt(name);
        return value instanceof String ? (String) value : defaultValue;
    }

    public void resolve() {
        resolve(new JSObject());
    }

    public void resolve(JSObject result) {
        answer(true, result);
    }

    public void reject(String message) {
        answer(false, new JSObject().put("message", message));
    }

    private void answer(boolean success, JSObject result) {
        String js = "Capacitor.fromNative(" + JSONObject.quote(callbackId) + "," + success + ","
                + result + ")";
        bridge.getActivity().runOnUiThread(() -> bridge.getWebView().evaluateJavascript(js, null));
    }
}
