package app.report;

import app.callback.CheckResultCallback;

public class PlaceholderCallback implements CheckResultCallback {

    public PlaceholderCallback(AccountManager manager) {
    }
}
