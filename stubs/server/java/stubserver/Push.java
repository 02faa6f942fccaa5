/* Part of the stand-in server (see StubServer): the push registration of a user's device. */
package stubserver;

final class Push {

    private Push() {
    }

    static void register(StubServer server) {
        // 47: k0 token, k1 the device's push registration id, k2 "1" -> kept as the user's deviceid; no data
        server.on(47, call -> {
            call.user(0).put("deviceid", call.get(1));
            return null;
        });
    }
}
