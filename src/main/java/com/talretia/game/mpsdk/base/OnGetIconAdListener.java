package com.talretia.game.mpsdk.base;

import java.util.List;

/**
 * Icon (recommend) ad list result. onError gets one of the MpsdkApi.MP_CALLBACK_CODE_* codes.
 */
public interface OnGetIconAdListener {
    void onSuccess(List<Ad> ads);

    void onError(String code, String msg);
}
