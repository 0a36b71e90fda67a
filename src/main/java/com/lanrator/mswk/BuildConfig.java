package com.lanrator.mswk;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
