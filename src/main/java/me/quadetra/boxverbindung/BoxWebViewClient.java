/*
 * Extends Capacitor's bridge web client with two hooks. On a TLS certificate error it reads the
 * host and fingerprint that BoxVerbindungPlugin stored in shared preferences. It proceeds only
 * when the failing URL's host equals that host and the certificate's SHA-256 digest equals the
 * stored 64-character uppercase hex fingerprint. After each page outside localhost finishes
 * loading, it injects the home script from HeimSkript with its start placeholder set to a
 * localhost address.
 */
package me.quadetra.boxverbindung;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;

import com.getcapacitor.Bridge;
import com.getcapacitor.BridgeWebViewClient;

import java.security.MessageDigest;

/**
 * Prüft beim Verbindungsaufbau den Fingerabdruck des Boxausweises,
 * bevor die Bedienung der Box in der Web-Ansicht ankommt, und blendet
 * auf fremden Seiten das Heim-Skript ein.
 */
public class BoxWebViewClient extends BridgeWebViewClient {

    private final Context context;

    public BoxWebViewClient(Bridge bridge, Context context) {
        super(bridge);
        this.context = context;
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        try {
            SharedPreferences a = BoxVerbindungPlugin.ablage(context);
            String host = a.getString("host", "");
            String fp = a.getString("fp", "");
            String wohin = Uri.parse(error.getUrl()).getHost();
            if (!host.isEmpty() && host.equals(wohin) && fp.length() == 64
                    && fp.equals(fingerabdruck(error.getCertificate()))) {
                handler.proceed();
                return;
            }
        } catch (Exception ignored) {
            // bei Zweifel lieber sperren
        }
        // Reached on any mismatch, on a missing stored entry and on any exception, so the
        // connection is refused in every case except an exact match.
        handler.cancel();
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        String host = Uri.parse(url).getHost();
        // Nur Seiten außerhalb von localhost bekommen das Heim-Skript
        if (host == null || host.equals("localhost")) {
            return;
        }
        view.evaluateJavascript(HeimSkript.fuer(context, "https://localhost/?wahl=1"), null);
    }

    /**
     * Builds two uppercase hex digits per byte, so the 32 digest bytes give 64 characters, the
     * same form normal() stores.
     */
    static String fingerabdruck(SslCertificate zert) throws Exception {
        byte[] der;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            der = zert.getX509Certificate().getEncoded();
        } else {
            // Before Android Q the DER bytes come from the saved-state bundle; a null there
            // returns an empty string, which never equals a stored 64-character fingerprint.
            Bundle b = SslCertificate.saveState(zert);
            der = b.getByteArray("x509-certificate");
        }
        if (der == null) {
            return "";
        }
        byte[] hash = MessageDigest.getInstance("SHA-256").digest(der);
        StringBuilder sb = new StringBuilder();
        for (byte b : hash) {
            sb.append(String.format("%02X", b));
        }
        return sb.toString();
    }
}
