/*
 * Runs preference work synchronously with a fresh Preferences helper each time; unchecked
 * exceptions pass through unchanged, and checked ones are wrapped in RuntimeException.
 */
package com.valsafen.apphelp.data.prefs.task;

/**
 * Work on the preferences, run by execute() on the calling thread; a failure is thrown unchecked.
 */
public abstract class PreferenceTask<T> {

    protected abstract T run(Preferences preferences) throws Exception;

    public T execute() {
        try {
            return run(new Preferences());
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
