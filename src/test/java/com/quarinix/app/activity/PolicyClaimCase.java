/*
 * Logs the seeded user in before each test by posting the phone and encrypted password straight to
 * the server's api/2 with OkHttp. It then replaces the stored user with the one parsed from the
 * reply.
 */
package com.quarinix.app.activity;

import com.gardedor.define.bean.User;
import com.gardedor.define.client.ResponseParser;
import com.quarinix.app.AppTestCase;
import com.quarinix.app.common.UserStore;
import com.valsafen.apphelp.util.EncryptUtils;

import org.junit.Before;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/** Tests of the policy and claim screens: the seeded user is logged in as the app saves them after log-in. */
public abstract class PolicyClaimCase extends AppTestCase {

    @Before
    public void logIn() throws Exception {
        // Form keys k0 and k1 carry the phone and the encrypted password.
        FormBody form = new FormBody.Builder().add("k0", "13800000001").add("k1", EncryptUtils.encrypt("abc123")).build();
        // A blocking call whose body is read whole as JSON.
        String json = new OkHttpClient().newCall(new Request.Builder().url(server.url() + "api/2").post(form).build())
                .execute().body().string();
        // Cleared first, so that no user left by another test stays stored.
        UserStore.clearUser();
        UserStore.saveUser(ResponseParser.parseWithData(json, User.class).getData());
    }
}
