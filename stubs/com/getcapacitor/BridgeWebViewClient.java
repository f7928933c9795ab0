// Stand-in for Capacitor's Android runtime, which can't be had here.
package com.getcapacitor;

import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;

/** Serves the app's page at https://localhost/: assets/public/index.html after window.Capacitor. */
public class BridgeWebViewClient extends WebViewClient {

    private final Bridge bridge;

    public BridgeWebViewClient(Bridge bridge) {
        this.bridge = bridge;
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        if (!"localhost".equals(request.getUrl().getHost())) {
            return null;
        }
        try {
            byte[] js = ("<script>" + Bridge.JS + "</script>").getBytes();
            // Every localhost path gets index.html here, while Capacitor serves the matching file
            // from assets/public.
            InputStream page = bridge.getActivity().getAssets().open("public/index.html");
            return new WebResourceResponse("text/html", "UTF-8",
                    new SequenceInputStream(new ByteArrayInputStream(js), page));
        } catch (IOException e) {
            return null;
        }
    }
}
