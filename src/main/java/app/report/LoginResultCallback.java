package app.report;

import com.talretia.game.mpsdk.base.Account;
import com.talretia.game.mpsdk.base.MpsdkApi;
import com.talretia.game.mpsdk.base.OnCheckUserRiskLevelListener;
import com.talretia.game.mpsdk.base.OnLoginListener;

import mp.sdk.internal.core.util.Logger;

/**
 * Ends a login that asked for a risk check: a passed check hands the account to the listener, a
 * failed one is a login error.
 */
public class LoginResultCallback implements OnCheckUserRiskLevelListener {
    public final OnLoginListener listener;
    public final Account account;

    public LoginResultCallback(WxLoginManager wxLoginManager, OnLoginListener listener, Account account) {
        this.listener = listener;
        this.account = account;
    }

    @Override
    public void onComplete(String code, boolean success) {
        if (success) {
            listener.onSuccess(account);
        } else {
            Logger.log("login", "fail, user risk level check not passed. code=" + code);
            listener.onError(MpsdkApi.MP_CALLBACK_CODE_FAIL, "user risk level check not passed, code=" + code);
        }
    }
}
