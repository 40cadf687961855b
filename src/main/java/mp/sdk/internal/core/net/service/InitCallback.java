package mp.sdk.internal.core.net.service;

import com.talretia.game.mpsdk.base.OnInitListener;

import mp.sdk.internal.core.util.Logger;

/**
 * Ends init once the permission step is done (PermissionRequester.onGranted) and tells the
 * game's listener, if it gave one.
 */
public class InitCallback {
    public final IdProvider idProvider;
    public final OnInitListener listener;

    public InitCallback(IdProvider idProvider, OnInitListener listener) {
        this.idProvider = idProvider;
        this.listener = listener;
    }

    public void onInitFinish() {
        Logger.log("init", "init finish, oaid=" + idProvider.getOaid());
        if (listener != null) {
            listener.onSuccess();
        }
    }
}
