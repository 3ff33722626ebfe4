package com.evdalin.lastyw;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
