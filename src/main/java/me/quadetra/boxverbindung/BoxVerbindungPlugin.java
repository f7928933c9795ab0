package me.quadetra.boxverbindung;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.WindowManager;

import androidx.webkit.WebViewCompat;
import androidx.webkit.WebViewFeature;

import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

import java.util.Collections;

/**
 * Box-Verbindung der quadetra-App auf Android.
 *
 * Merkt sich die Boxadresse und den Fingerabdruck des Boxausweises (für
 * {@link BoxWebViewClient}, die ihn beim Verbindungsaufbau prüft) und
 * richtet die Web-Ansicht mit Teilen-Brücke und Teilen-Skript ein.
 */
@CapacitorPlugin(name = "BoxVerbindung")
public class BoxVerbindungPlugin extends Plugin {

    static final String ABLAGE = "quadetra-box";

    @Override
    public void load() {
        getActivity().runOnUiThread(() -> {
            // Bildschirm wach halten
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            bridge.setWebViewClient(new BoxWebViewClient(bridge, getContext()));
            // Schalter Speichern/Teilen der eigenen Oberfläche: nativ statt Browser
            bridge.getWebView().addJavascriptInterface(
                    new TeilenBruecke(getActivity()), "QuadetraNativ");
            // Teilen-Skript vor jeder Seite einfügen, sofern die Web-Ansicht das kann
            if (WebViewFeature.isFeatureSupported(WebViewFeature.DOCUMENT_START_SCRIPT)) {
                String skript = HeimSkript.datei(getContext(), "public/teilen.js");
                if (!skript.isEmpty()) {
                    WebViewCompat.addDocumentStartJavaScript(bridge.getWebView(), skript,
                            Collections.singleton("*"));
                }
            }
        });
    }

    /** Boxausweis merken: Adresse und Fingerabdruck. */
    @PluginMethod
    public void merken(PluginCall call) {
        String host = call.getString("host", "");
        String fp = normal(call.getString("fp", ""));
        if (host.isEmpty() || fp.length() != 64) {
            call.reject("Adresse oder Fingerabdruck fehlt");
            return;
        }
        ablage(getContext()).edit().putString("host", host).putString("fp", fp).apply();
        call.resolve();
    }

    /** Gemerkte Adresse und Fingerabdruck löschen. */
    @PluginMethod
    public void vergessen(PluginCall call) {
        ablage(getContext()).edit().clear().apply();
        call.resolve();
    }

    /** Stand der Box-Verbindung. */
    @PluginMethod
    public void stand(PluginCall call) {
        SharedPreferences a = ablage(getContext());
        JSObject antwort = new JSObject();
        antwort.put("host", a.getString("host", null));
        antwort.put("fp", a.getString("fp", null));
        antwort.put("plattform", "android");
        call.resolve(antwort);
    }

    static SharedPreferences ablage(Context context) {
        return context.getSharedPreferences(ABLAGE, Context.MODE_PRIVATE);
    }

    /** Nur Hexziffern behalten, in Großbuchstaben. */
    static String normal(String fp) {
        return fp == null ? "" : fp.replaceAll("[^0-9A-Fa-f]", "").toUpperCase();
    }
}
