package me.quadetra.boxverbindung;

import android.content.Context;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/** Liest Skripte aus den App-Anlagen für die Web-Ansicht ein. */
final class HeimSkript {

    private static String text;

    /** Beim ersten Aufruf eingelesen und dann nur noch aus dem Speicher. */
    static String fuer(Context context, String start) {
        if (text == null) {
            try (InputStream in = context.getAssets().open("public/heim.js")) {
                text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            } catch (Exception e) {
                text = "";
            }
        }
        return text.replace("__START__", start);
    }

    /** Beliebige Datei aus den Anlagen (für das Dokument-Startskript). */
    static String datei(Context context, String pfad) {
        try (InputStream in = context.getAssets().open(pfad)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }
}
