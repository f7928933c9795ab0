/*
 * Exposes three methods to page JavaScript, registered by BoxVerbindungPlugin as QuadetraNativ.
 * Files arrive as base64 text. teilenDatei decodes a file into a cache folder and hands a
 * FileProvider URI to the system share chooser, and teilenText shares plain text. sichern writes
 * images straight into MediaStore under Pictures/quadetra on Android Q and later, and otherwise
 * falls back to teilenDatei. Names and MIME types from the page are sanitized first, and failures
 * come back as false or "fehler".
 */
package me.quadetra.boxverbindung;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.webkit.JavascriptInterface;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Speichern und Teilen aus der Web-Ansicht: reicht Fotos und Texte an
 * das Foto-Album oder die Android-eigene Teilen-Auswahl weiter.
 */
final class TeilenBruecke {

    private static final long HOECHSTENS = 40L * 1024 * 1024;

    private final Activity activity;

    TeilenBruecke(Activity activity) {
        this.activity = activity;
    }

    /** legt das Foto zwischen und öffnet die Android-eigene Teilen-Auswahl */
    @JavascriptInterface
    public boolean teilenDatei(String base64, String name, String mime, String titel) {
        // Failures in decoding, writing or URI creation are all caught and reported as false.
        try {
            File datei = ablegen(base64, name);
            Uri uri = FileProvider.getUriForFile(
                    activity, activity.getPackageName() + ".fileprovider", datei);
            Intent senden = new Intent(Intent.ACTION_SEND);
            senden.setType(sauberMime(mime));
            senden.putExtra(Intent.EXTRA_STREAM, uri);
            if (titel != null && !titel.isEmpty()) {
                senden.putExtra(Intent.EXTRA_SUBJECT, titel);
            }
            // Lets the app picked in the chooser read the content URI without a storage permission
            // of its own.
            senden.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Intent wahl = Intent.createChooser(senden,
                    (titel == null || titel.isEmpty()) ? "Teilen" : titel);
            // JavaScript interface calls run off the UI thread, so the chooser is posted to it;
            // true means only that the launch was queued.
            activity.runOnUiThread(() -> activity.startActivity(wahl));
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** reicht einen Text an die Android-eigene Teilen-Auswahl weiter */
    @JavascriptInterface
    public boolean teilenText(String titel, String text) {
        try {
            Intent senden = new Intent(Intent.ACTION_SEND);
            senden.setType("text/plain");
            senden.putExtra(Intent.EXTRA_TEXT, text == null ? "" : text);
            if (titel != null && !titel.isEmpty()) {
                senden.putExtra(Intent.EXTRA_SUBJECT, titel);
            }
            Intent wahl = Intent.createChooser(senden, "Teilen");
            activity.runOnUiThread(() -> activity.startActivity(wahl));
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** legt ein Foto ohne Rückfrage im Foto-Album ab ("gesichert"/"geteilt"/"fehler") */
    @JavascriptInterface
    public String sichern(String base64, String name, String mime) {
        String art = sauberMime(mime);
        // RELATIVE_PATH needs Q, so only images on Q or later go to MediaStore directly; image/png
        // on Android P or application/pdf anywhere fall back to the chooser.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && art.startsWith("image/")) {
            try {
                byte[] daten = dekodieren(base64);
                ContentValues werte = new ContentValues();
                werte.put(MediaStore.Images.Media.DISPLAY_NAME, sauberName(name));
                werte.put(MediaStore.Images.Media.MIME_TYPE, art);
                werte.put(MediaStore.Images.Media.RELATIVE_PATH,
                        Environment.DIRECTORY_PICTURES + "/quadetra");
                ContentResolver resolver = activity.getContentResolver();
                Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, werte);
                if (uri == null) {
                    return "fehler";
                }
                try (OutputStream aus = resolver.openOutputStream(uri)) {
                    if (aus == null) {
                        throw new Exception();
                    }
                    aus.write(daten);
                } catch (Exception e) {
                    // Removes the half-created album entry so a failed write leaves no empty
                    // image, then rethrows to the outer catch.
                    resolver.delete(uri, null, null);
                    throw e;
                }
                return "gesichert";
            } catch (Exception e) {
                return "fehler";
            }
        }
        // ältere Androids oder keine Fotodatei: die Teilen-Auswahl übernimmt
        return teilenDatei(base64, name, art, "") ? "geteilt" : "fehler";
    }

    /**
     * Each call empties the teilen cache folder first, so at most the newest shared file stays
     * there.
     */
    private File ablegen(String base64, String name) throws Exception {
        byte[] daten = dekodieren(base64);
        File ordner = new File(activity.getCacheDir(), "teilen");
        if (!ordner.isDirectory() && !ordner.mkdirs()) {
            throw new Exception("kein Ordner");
        }
        File[] alt = ordner.listFiles();
        if (alt != null) {
            for (File f : alt) {
                f.delete();
            }
        }
        File datei = new File(ordner, sauberName(name));
        try (FileOutputStream aus = new FileOutputStream(datei)) {
            aus.write(daten);
        }
        return datei;
    }

    private static byte[] dekodieren(String base64) throws Exception {
        // Null or over-long input is rejected before decoding, which bounds the memory a page can
        // make this use; Base64.decode throws on malformed text.
        if (base64 == null || base64.length() > 55924061L) {
            throw new Exception("zu groß");
        }
        return Base64.decode(base64, Base64.DEFAULT);
    }

    private static String sauberName(String name) {
        // Every character outside ASCII letters, digits, umlauts, ß, dot, underscore and hyphen
        // becomes a hyphen, so "a b/1.jpg" becomes "a-b-1.jpg" and no path separator survives.
        String n = name == null ? "" : name.replaceAll("[^A-Za-z0-9äöüÄÖÜß._-]", "-");
        if (n.isEmpty() || n.startsWith(".")) {
            // Empty names and dot-leading names such as ".." get a timestamped jpg name instead.
            n = "quadetra-" + System.currentTimeMillis() + ".jpg";
        }
        // Keeps the last 80 characters so the extension survives; a 100-character name loses its
        // first 20.
        return n.length() > 80 ? n.substring(n.length() - 80) : n;
    }

    private static String sauberMime(String mime) {
        // Only lowercase type/subtype such as image/png passes; null or image/PNG becomes
        // image/jpeg.
        return (mime != null && mime.matches("^[a-z]+/[a-z0-9.+-]+$")) ? mime : "image/jpeg";
    }
}
