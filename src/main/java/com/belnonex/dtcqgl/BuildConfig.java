package com.belnonex.dtcqgl;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
