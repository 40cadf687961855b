package com.talretia.game.mpsdk.base;

/**
 * Open status (管控) result: the total status and the server's data object as JSON, or null.
 */
public interface OnOpenStatusListener {
    void onComplete(String status, String json);
}
