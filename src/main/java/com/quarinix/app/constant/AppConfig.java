package com.quarinix.app.constant;

import com.gardedor.define.constant.EnvConfig;

public final class AppConfig extends EnvConfig {
}
