package com.talretia.game.mpsdk.base;

/**
 * User risk level result: the server's error code ("" when not asked) and whether the user passed.
 */
public interface OnCheckUserRiskLevelListener {
    void onComplete(String code, boolean success);
}
