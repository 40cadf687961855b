package com.talretia.game.mpsdk.base;

/**
 * Start-up options handed to MpsdkApi.init. Nothing is read from it yet.
 */
public class LaunchOptions {
}
