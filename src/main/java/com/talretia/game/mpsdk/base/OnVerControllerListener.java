package com.talretia.game.mpsdk.base;

/**
 * Receives the function restriction config. The method name is spelled as callers use it.
 */
public interface OnVerControllerListener {
    void comlete(VerConfig verConfig);
}
