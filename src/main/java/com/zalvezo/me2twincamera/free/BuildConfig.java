package com.zalvezo.me2twincamera.free;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
