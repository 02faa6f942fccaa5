/* Part of the stand-in server (see StubServer): the version check, the APK download and the crash-file upload. */
package stubserver;

import java.io.File;
import java.nio.file.Files;

final class Launch {

    private Launch() {
    }

    static void register(StubServer server) {
        // 0: k0 platform, k1 the app's version name -> the newest version
        server.on(0, call -> server.data.getJSONObject("version"));
        // 1: "api/1/<apk name>" -> the APK's bytes
        server.on(1, call -> {
            File apk = new File(server.files, new File(call.rest).getName());
            if (!apk.isFile()) throw new StubServer.Failure(404, "文件不存在");
            return Files.readAllBytes(apk.toPath());
        });
        // 52: the crash files as parts file0..fileN, kept
        server.on(52, call -> {
            for (StubServer.Part part : call.parts.values()) server.keep(part);
            return null;
        });
    }
}
