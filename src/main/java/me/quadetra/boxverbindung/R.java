package me.quadetra.boxverbindung;

public final class R {
    private R() {}
}
