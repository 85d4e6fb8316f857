package com.alrevo.run;

/** Build constants the code reads (the app build's generated class). */
public final class BuildConfig {
    public static final String APPLICATION_ID = "com.alrevo.run";
    public static final String wechat_id = "YOUR_WECHAT_APP_ID";
    public static final String upload_secret_key = "YOUR_UPLOAD_SECRET_KEY";
}
