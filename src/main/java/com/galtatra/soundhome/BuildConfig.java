package com.galtatra.soundhome;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
