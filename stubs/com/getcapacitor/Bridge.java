// Stand-in for Capacitor's Android runtime, which can't be had here.
package com.getcapacitor;

import android.app.Activity;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.getcapacitor.annotation.CapacitorPlugin;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/** Joins the web view and the plugins: the page calls a plugin method through "androidBridge". */
public class Bridge {

    /** window.Capacitor: Plugins.<name>.<method>(options) answers as a Promise. */
    static final String JS = "window.Capacitor={n:0,w:{},Plugins:new Proxy({},{get:(_,p)=>new Proxy({},"
            + "{get:(_,m)=>o=>new Promise((ok,no)=>{var id=String(++Capacitor.n);Capacitor.w[id]=[ok,no];"
            + "androidBridge.callPluginMethod(p,m,id,JSON.stringify(o||{}))})})}),fromNative(id,ok,r){"
            + "var w=this.w[id];delete this.w[id];ok?w[0](r):w[1](Object.assign(new Error(r.message),r))}};";

    private final Activity activity;
    private final WebView webView;
    private final Map<String, Plugin> plugins = new HashMap<>();

    Bridge(Activity activity, WebView webView) {
        this.activity = activity;
        this.webView = webView;
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new BridgeWebViewClient(this));
        webView.addJavascriptInterface(this, "androidBridge");
    }

    public WebView getWebView() {
        return webView;
    }

    public void setWebViewClient(BridgeWebViewClient client) {
        webView.setWebViewClient(client);
    }

    Activity getActivity() {
        return activity;
    }

    /**
     * Takes a ready instance, while Capacitor's registerPlugin takes the plugin class and builds
     * it.
     */
    void registerPlugin(Plugin plugin) {
        String name = plugin.getClass().getAnnotation(CapacitorPlugin.class).name();
        plugin.bridge = this;
        plugins.put(name, plugin);
        plugin.load();
        Log.i("Capacitor", "Plugin " + name + " loaded");
    }

    @JavascriptInterface
    public void callPluginMethod(String pluginName, String methodName, String callbackId, String options) {
        PluginCall call = new PluginCall(this, callbackId);
        try {
            call.data = new JSObject(options);
            Plugin plugin = plugins.get(pluginName);
            Method method = plugin.getClass().getMethod(methodName, PluginCall.class);
            if (!method.isAnnotationPresent(PluginMethod.class)) {
                throw new NoSuchMethodException(methodName);
            }
            // Runs the method right on the calling thread, while Capacitor posts plugin calls to
            // its own background handler thread.
            method.invoke(plugin, call);
        } catch (Exception e) {
            call.reject(pluginName + "." + methodName + " failed: " + e);
        }
    }
}
