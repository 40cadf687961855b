package mp.sdk.internal.core.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.talretia.game.mpsdk.base.Account;

import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;

import org.json.JSONArray;

import mp.sdk.internal.core.net.HttpClient;

/**
 * The SDK's SharedPreferences ("mpsdk_sp"). Both fields stay null until there is a context;
 * every method binds them again when the app context has changed.
 */
public class SpStore {

    public SharedPreferences preferences;
    public SharedPreferences.Editor editor;

    private Context boundContext;

    public enum Holder {
        INSTANCE;

        public final SpStore instance = new SpStore();
    }

    SpStore() {
        bind();
    }

    private synchronized boolean bind() {
        Context context = HttpClient.getContext();
        if (context != null && context != boundContext) {
            boundContext = context;
            preferences = context.getSharedPreferences("mpsdk_sp", Context.MODE_PRIVATE);
            editor = preferences.edit();
        }
        return preferences != null;
    }

    /**
     * The stored value whatever its type, or defaultValue when the key is not there.
     */
    public Object get(String key, Object defaultValue) {
        if (!bind() || !preferences.contains(key)) {
            return defaultValue;
        }
        Object value = preferences.getAll().get(key);
        return value == null ? defaultValue : value;
    }

    public void putString(String key, String value) {
        if (bind()) {
            editor.putString(key, value);
            editor.commit();
        }
    }

    public void save(String key, Object value) {
        if (!bind()) {
            return;
        }
        if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof String) {
            editor.putString(key, (String) value);
        } else {
            editor.putString(key, String.valueOf(value));
        }
        editor.commit();
    }

    /**
     * Drops an ad task (its "MPADTASK" snapshot).
     */
    public void removeTask(String taskId) {
        if (bind()) {
            editor.remove("MPADTASK" + taskId);
            editor.commit();
        }
    }

    /**
     * Adds the ad id to the JSON array of clicked ads, once.
     */
    public void addClickedAd(int adId) {
        if (!bind()) {
            return;
        }
        JSONArray ids;
        try {
            ids = new JSONArray(preferences.getString("MPSDKClickedAds", "[]"));
        } catch (Exception e) {
            ids = new JSONArray();
        }
        for (int i = 0; i < ids.length(); i++) {
            if (ids.optInt(i, Integer.MIN_VALUE) == adId) {
                return;
            }
        }
        ids.put(adId);
        editor.putString("MPSDKClickedAds", ids.toString());
        editor.commit();
    }

    /**
     * The account saved at login ("user_account", Base64 of the serialized Account), null if none.
     */
    public Account getAccount() {
        Object encoded = get("user_account", "");
        if (!(encoded instanceof String) || ((String) encoded).isEmpty()) {
            return null;
        }
        ObjectInputStream in = null;
        try {
            in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode((String) encoded, Base64.DEFAULT)));
            Object account = in.readObject();
            return account instanceof Account ? (Account) account : null;
        } catch (Exception e) {
            Logger.log("account", "user_account unreadable--" + e);
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                    // nothing to do
                }
            }
        }
    }

    /**
     * 1 ad user, 2 not an ad user, 3 unknown.
     */
    public void setAdUserType(int type) {
        if (bind()) {
            editor.putInt("MPSDKCheckExternalAdUser", type);
            editor.commit();
        }
    }
}
