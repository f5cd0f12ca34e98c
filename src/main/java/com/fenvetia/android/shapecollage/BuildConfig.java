package com.fenvetia.android.shapecollage;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
