/*
 * Calls the TeilenBruecke object that MainActivity gives the page as QuadetraNativ, and checks the
 * intents and files it produces. teilenDatei and teilenText wrap an ACTION_SEND intent in a
 * chooser, which gesendet unwraps. sichern stores images in MediaStore under Pictures/quadetra and
 * sends other types to sharing, answering "gesichert", "geteilt" or "fehler". Input that is not
 * Base64 fails, and no activity is started.
 */
package me.quadetra.boxverbindung;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore.Images.Media;
import android.util.Base64;

import androidx.core.content.FileProvider;

import me.quadetra.app.MainActivity;
import me.quadetra.app.MainActivityTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.io.PipedOutputStream;
import java.lang.reflect.Field;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class TeilenBrueckeTest {

    /**
     * A short payload; B64 is its Base64 form, and reading a stored or shared file back must give
     * these bytes.
     */
    private static final byte[] DATEN = {(byte) 0xFF, (byte) 0xD8, 1, 2, 3};
    private static final String B64 = Base64.encodeToString(DATEN, Base64.DEFAULT);

    private MainActivity activity;
    private TeilenBruecke bruecke;

    @Before
    public void starten() throws Exception {
        // FileProvider merkt sich die Ordner statisch, Robolectric gibt jedem Test neue
        Field ordner = FileProvider.class.getDeclaredField("sCache");
        ordner.setAccessible(true);
        ((Map<?, ?>) ordner.get(null)).clear();
        activity = Robolectric.setupActivity(MainActivity.class);
        // The cast holds only while QuadetraNativ is a TeilenBruecke.
        bruecke = (TeilenBruecke) shadowOf(MainActivityTest.webAnsicht(activity))
                .getJavascriptInterface("QuadetraNativ");
    }

    private Intent gesendet() {
        // getNextStartedActivity takes the intent off Robolectric's queue, so a second call sees
        // the next started activity.
        Intent wahl = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, wahl.getAction());
        // The real send intent rides inside the chooser as EXTRA_INTENT.
        Intent senden = wahl.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, senden.getAction());
        return senden;
    }

    private byte[] lies(Uri uri) throws Exception {
        try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
            return in.readAllBytes();
        }
    }

    @Test
    public void teilenDatei() throws Exception {
        assertTrue(bruecke.teilenDatei(B64, "mein bild.jpg", "image/jpeg", "Foto"));
        Intent senden = gesendet();
        assertEquals("image/jpeg", senden.getType());
        assertEquals("Foto", senden.getStringExtra(Intent.EXTRA_SUBJECT));
        // The read grant lets the receiving app open the content URI.
        assertTrue((senden.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri uri = senden.getParcelableExtra(Intent.EXTRA_STREAM);
        // "mein bild.jpg" becomes "mein-bild.jpg": the space turns into a hyphen, under the teilen
        // path of the app's file provider authority.
        assertEquals("content://me.quadetra.app.fileprovider/teilen/mein-bild.jpg", uri.toString());
        assertArrayEquals(DATEN, lies(uri));
    }

    @Test
    public void teilenText() {
        assertTrue(bruecke.teilenText("Gruß", "Hallo Box"));
        Intent senden = gesendet();
        assertEquals("text/plain", senden.getType());
        assertEquals("Hallo Box", senden.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("Gruß", senden.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void sichernBildInsAlbumAnderesZumTeilen() throws Exception {
        // Gives the first inserted image, id 1, a PipedOutputStream with no reader, so writing to
        // it throws and the first sichern ends in "fehler".
        shadowOf(activity.getContentResolver()).registerOutputStream(
                Uri.withAppendedPath(Media.EXTERNAL_CONTENT_URI, "1"), new PipedOutputStream());
        assertEquals("fehler", bruecke.sichern(B64, "kaputt.png", "image/png"));
        // The second image gets its own entry and is written normally.
        assertEquals("gesichert", bruecke.sichern(B64, "foto.png", "image/png"));
        String[] spalten = {Media._ID, Media.DISPLAY_NAME, Media.RELATIVE_PATH};
        try (Cursor c = activity.getContentResolver()
                .query(Media.EXTERNAL_CONTENT_URI, spalten, null, null, null)) {
            // The query finds foto.png first, so the failed kaputt.png is not listed before it.
            assertTrue(c.moveToFirst());
            assertEquals("foto.png", c.getString(1));
            assertEquals("Pictures/quadetra", c.getString(2));
            Uri bild = Uri.withAppendedPath(Media.EXTERNAL_CONTENT_URI, c.getString(0));
            assertArrayEquals(DATEN, lies(bild));
        }
        // Saving an image starts no activity.
        assertNull(shadowOf(activity).getNextStartedActivity());
        // A PDF is not stored; it goes to the share chooser instead.
        assertEquals("geteilt", bruecke.sichern(B64, "daten.pdf", "application/pdf"));
        assertEquals("application/pdf", gesendet().getType());
    }

    @Test
    public void keinBase64() {
        // "A" is not valid Base64, so both methods fail for images and other types alike, and
        // nothing is started.
        assertFalse(bruecke.teilenDatei("A", "a.jpg", "image/jpeg", ""));
        assertEquals("fehler", bruecke.sichern("A", "a.jpg", "image/jpeg"));
        assertEquals("fehler", bruecke.sichern("A", "a.pdf", "application/pdf"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
