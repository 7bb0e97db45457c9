package de.mirorix.alpregio.ADACWandernTourscanner;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
