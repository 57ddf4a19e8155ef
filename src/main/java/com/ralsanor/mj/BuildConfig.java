package com.ralsanor.mj;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
