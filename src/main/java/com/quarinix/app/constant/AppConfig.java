package com.quarinix.app.constant;

import com.gardedor.define.constant.EnvConfig;

public final class AppConfig extends EnvConfig {

    // the app type sent with the log-in, the push registration and the crash report
    public static final int appType = 1;
}
