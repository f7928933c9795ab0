/*
 * Drives the BoxVerbindung plugin the way the page does, through the androidBridge interface, and
 * reads each answer from the last JavaScript the web view evaluated. merken stores a host and
 * fingerprint, stand reports them and vergessen clears them. BoxWebViewClient lets a certificate
 * through only when it matches the stored fingerprint for the stored host. On box pages it also
 * evaluates a script that holds the last localhost URL.
 */
package me.quadetra.boxverbindung;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;

import com.getcapacitor.Bridge;

import me.quadetra.app.MainActivity;
import me.quadetra.app.MainActivityTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSslErrorHandler;
import org.robolectric.shadows.ShadowWebView;

import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

@RunWith(RobolectricTestRunner.class)
public class BoxVerbindungPluginTest {

    /**
     * A 64-digit hex fingerprint that is not box.der's, so merken accepts it but no certificate
     * here matches it.
     */
    private static final String FP = "0123456789abcdef0123456789abcdef0123456789abcdef0123456789abcdef";
    /** SHA-256 von box.der, wie openssl ihn zeigt */
    private static final String FP_BOX =
            "F8:70:FD:67:20:20:68:0A:28:04:1B:60:43:37:48:8E:7E:62:60:9D:75:C0:8B:E7:12:86:95:AB:88:28:38:0A";
    /**
     * Expected stand answer after merken with FP: the fingerprint comes back upper-case and
     * without colons, and the closing ')' ends the Capacitor.fromNative call.
     */
    private static final String STAND = "true,{\"host\":\"box.local\",\"fp\":\"" + FP.toUpperCase()
            + "\",\"plattform\":\"android\"})";

    private WebView view;
    private ShadowWebView web;

    @Before
    public void starten() {
        view = MainActivityTest.webAnsicht(Robolectric.setupActivity(MainActivity.class));
        web = shadowOf(view);
    }

    /** ruft die Methode, wie die Seite es tut; gibt die Antwort an die Seite ohne Kopf zurück */
    private String rufe(String methode, String host, String fp) {
        // Host and fingerprint go in unescaped, so they must not contain quotes or backslashes.
        String optionen = "{\"host\":\"" + host + "\",\"fp\":\"" + fp + "\"}";
        ((Bridge) web.getJavascriptInterface("androidBridge"))
                .callPluginMethod("BoxVerbindung", methode, "7", optionen);
        // The last evaluated script is the Capacitor.fromNative call built by PluginCall.answer.
        // Cutting off its head for callback id "7" leaves, for example, true,{}).
        return web.getLastEvaluatedJavascript().replace("Capacitor.fromNative(\"7\",", "");
    }

    @Test
    public void merkenStandVergessen() {
        // The replaceAll puts a colon after every pair, giving "01:23:…:cd:ef:" with a trailing
        // colon, yet stand still reports the plain upper-case digits.
        assertEquals("true,{})", rufe("merken", "box.local", FP.replaceAll("(..)", "$1:")));
        assertEquals(STAND, rufe("stand", "", ""));
        rufe("vergessen", "", "");
        // After vergessen, only plattform is left in the answer.
        assertEquals("true,{\"plattform\":\"android\"})", rufe("stand", "", ""));
    }

    @Test
    public void merkenLehntFehlendesAbUndBehaeltDasAlte() {
        rufe("merken", "box.local", FP);
        String abgelehnt = "false,{\"message\":\"Adresse oder Fingerabdruck fehlt\"})";
        // An empty host and a fingerprint one digit short (63 digits) are both refused with the
        // same message.
        assertEquals(abgelehnt, rufe("merken", "", FP));
        assertEquals(abgelehnt, rufe("merken", "neu.local", FP.substring(1)));
        // The refused calls left the earlier host and fingerprint in place.
        assertEquals(STAND, rufe("stand", "", ""));
    }

    /** "proceed" oder "cancel", je nachdem, was der Client dem Handler sagt */
    private String pruefe(String url) throws Exception {
        // box.der is a test resource; its SHA-256 is FP_BOX.
        X509Certificate zert = (X509Certificate) CertificateFactory.getInstance("X.509")
                .generateCertificate(getClass().getResourceAsStream("/box.der"));
        SslErrorHandler handler = Shadow.newInstanceOf(SslErrorHandler.class);
        web.getWebViewClient().onReceivedSslError(view, handler,
                new SslError(SslError.SSL_UNTRUSTED, new SslCertificate(zert), url));
        ShadowSslErrorHandler antwort = shadowOf(handler);
        // Gives an empty string when the client neither proceeds nor cancels.
        return antwort.wasProceedCalled() ? "proceed" : antwort.wasCancelCalled() ? "cancel" : "";
    }

    @Test
    public void zertifikatNurMitGemerktemFingerabdruck() throws Exception {
        // Nothing is stored yet, so even box.der is refused.
        assertEquals("cancel", pruefe("https://box.local/"));
        rufe("merken", "box.local", FP_BOX.toLowerCase());
        // The lower-case fingerprint with colons is accepted, and the path does not matter.
        assertEquals("proceed", pruefe("https://box.local/bedienung"));
        // The same certificate is refused on another host.
        assertEquals("cancel", pruefe("https://andere.local/"));
        rufe("merken", "box.local", FP);
        // A new merken replaces the old fingerprint, so box.der no longer passes.
        assertEquals("cancel", pruefe("https://box.local/"));
    }

    @Test
    public void heimSkriptNurAufBoxseiten() {
        web.getWebViewClient().onPageFinished(view, "https://localhost/?wahl=1");
        // A localhost page gets no script at all.
        assertNull(web.getLastEvaluatedJavascript());
        web.getWebViewClient().onPageFinished(view, "https://box.local/");
        // The box page's script carries the last localhost URL in single quotes.
        assertTrue(web.getLastEvaluatedJavascript().contains("'https://localhost/?wahl=1'"));
    }
}
