package com.talrorel.orderEntry.sidWainer;

public final class BuildConfig {
    public static final String APPLICATION_ID = "com.talrorel.orderEntry.sidWainer";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final String FLAVOR = "flavorLive";
    public static final int VERSION_CODE = 347;
    public static final String VERSION_NAME = "3.4.7";
}
