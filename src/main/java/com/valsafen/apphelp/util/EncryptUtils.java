/*
 * Hands the password to HashUtil.hash, so equal passwords always give equal strings.
 */
package com.valsafen.apphelp.util;

/**
 * The password as it is sent and stored: its MD5 hex digest (HashUtil).
 */
public class EncryptUtils {

    public static String encrypt(String password) {
        return HashUtil.hash(password);
    }
}
