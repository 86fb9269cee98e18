package com.lanvenix.midetec;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
