package com.talretia.game.mpsdk.base;

/**
 * Told once init has finished (after the permission step).
 */
public interface OnInitListener {
    void onSuccess();
}
