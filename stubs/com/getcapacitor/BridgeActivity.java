// Stand-in for Capacitor's Android runtime, which can't be had here.
package com.getcapacitor;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;

import org.json.JSONArray;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class BridgeActivity extends Activity {

    protected Bridge bridge;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The web view becomes the whole content view, while Capacitor inflates a layout that
        // holds it.
        WebView webView = new WebView(this);
        setContentView(webView);
        bridge = new Bridge(this, webView);
        try (InputStream in = getAssets().open("capacitor.plugins.json")) {
            JSONArray plugins = new JSONArray(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            for (int i = 0; i < plugins.length(); i++) {
                String className = plugins.getJSONObject(i).getString("classpath");
                Object plugin = Class.forName(className).getDeclaredConstructor().newInstance();
                bridge.registerPlugin((Plugin) plugin);
            }
        } catch (Exception e) {
            Log.e("Capacitor", "capacitor.plugins.json", e);
        }
        webView.loadUrl("https://localhost/");
    }
}
