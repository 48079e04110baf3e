package com.zalronix.android.mathstricks;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
