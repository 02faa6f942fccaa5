/*
 * Copies named fields of an object into the SharedPreferences file named after the object's class,
 * opened through PrefsUtil, so PrefsUtil.init must have run first.
 */
package com.valsafen.apphelp.data.prefs.task;

import android.content.SharedPreferences;

import com.valsafen.apphelp.prefs.PrefsUtil;

import java.lang.reflect.Field;

/**
 * Writes bean fields to the preference file named by the bean's class, each under its field name.
 */
public class Preferences {

    /**
     * Returns the number of fields written.
     */
    public int saveFields(Object bean, String[] fieldNames) throws ReflectiveOperationException {
        SharedPreferences.Editor editor = PrefsUtil.getPrefs(bean.getClass().getSimpleName()).edit();
        for (String name : fieldNames) {
            // Only fields declared on the bean's own class are found; an inherited or unknown name
            // throws NoSuchFieldException before anything is applied.
            Field field = bean.getClass().getDeclaredField(name);
            field.setAccessible(true);
            Object value = field.get(bean);
            // Integers are stored as ints; every other value, Long and Boolean included, is stored
            // as its toString() text.
            if (value instanceof Integer) {
                editor.putInt(name, (Integer) value);
            } else {
                editor.putString(name, value == null ? null : value.toString());
            }
        }
        // apply updates the in-memory values at once and writes the file in the background.
        editor.apply();
        return fieldNames.length;
    }
}
