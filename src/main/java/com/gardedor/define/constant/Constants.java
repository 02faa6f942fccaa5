/*
 * Holds app-wide constants: the server host, resolved once from EnvConfig's build environment
 * through URL.host, and a MIME-type lookup that maps a file's extension to a type string.
 */
package com.gardedor.define.constant;

import android.text.TextUtils;

import com.gardedor.define.net.URL;

import java.io.File;

public class Constants {

    /**
     * Set during static initialisation, so it reflects EnvConfig.environment when the class loads
     * and cannot change afterwards.
     */
    public static final String host = URL.host(EnvConfig.environment.getCode());

    public static final class MimeTypes {

        // 根据文件扩展名返回 MIME 类型，无法识别时返回 null
        public static String getMimeType(File file) {
            if (file == null) {
                return null;
            }

            String path = file.getAbsolutePath();
            if (TextUtils.isEmpty(path)) {
                return null;
            }

            String extension = null;
            // The last dot anywhere in the absolute path is used, so for "/a.b/file" the extension
            // becomes ".b/file" and no type matches.
            int lastIndexOf = path.lastIndexOf('.');
            if (lastIndexOf >= 0 && lastIndexOf < path.length()) {
                extension = path.substring(lastIndexOf);
                if (TextUtils.isEmpty(extension)) {
                    return null;
                }
                // Comparisons are case-sensitive, so ".PNG" returns null, and any extension not
                // listed here also falls through to null.
                if (".apk".equals(extension.trim())) {
                    return "application/vnd.android.package-archive";
                } else if (".pdf".equals(extension.trim())) {
                    return "application/pdf";
                } else if (".txt".equals(extension.trim())) {
                    return "text/plain";
                } else if (".jpg".equals(extension.trim())
                        || ".jpeg".equals(extension.trim())) {
                    return "image/jpeg";
                } else if (".png".equals(extension.trim())) {
                    return "image/png";
                }
            }

            return null;
        }

    }
}
