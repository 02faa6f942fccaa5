/*
 * Fixes the build environment to RELEASE, which Constants reads when it resolves its host.
 */
package com.gardedor.define.constant;

import com.valsafen.apphelp.config.BuildEnv;

public class EnvConfig {

    public static final BuildEnv environment = BuildEnv.RELEASE;
}
