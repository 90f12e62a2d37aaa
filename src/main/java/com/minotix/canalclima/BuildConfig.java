package com.minotix.canalclima;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
