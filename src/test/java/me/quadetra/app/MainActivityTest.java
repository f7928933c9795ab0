/*
 * Starts MainActivity under Robolectric and checks what its start leaves on the web view: the
 * screen is kept on, BoxWebViewClient is the client, the QuadetraNativ interface is added and the
 * localhost page is loaded. The other tests find the web view through webAnsicht.
 */
package me.quadetra.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;

import me.quadetra.boxverbindung.BoxWebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** Die Web-Ansicht der laufenden App, wie BridgeActivity sie einsetzt. */
    public static WebView webAnsicht(MainActivity activity) {
        ViewGroup inhalt = activity.findViewById(android.R.id.content);
        // Relies on the web view being the first child of android.R.id.content, as
        // BridgeActivity's setContentView leaves it; with any other layout this cast fails.
        return (WebView) inhalt.getChildAt(0);
    }

    @Test
    public void startRichtetWebAnsichtEin() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        ShadowWebView web = shadowOf(webAnsicht(activity));

        int flags = activity.getWindow().getAttributes().flags;
        assertTrue((flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertTrue(web.getWebViewClient() instanceof BoxWebViewClient);
        assertNotNull(web.getJavascriptInterface("QuadetraNativ"));
        assertEquals("https://localhost/", web.getLastLoadedUrl());
    }
}
