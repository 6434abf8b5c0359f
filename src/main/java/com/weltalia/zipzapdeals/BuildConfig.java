package com.weltalia.zipzapdeals;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
