package app.callback;

/**
 * Told that the ad user check has finished. It has no methods: the check stores its result itself.
 */
public interface CheckResultCallback {
}
