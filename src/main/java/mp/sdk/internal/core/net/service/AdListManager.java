package mp.sdk.internal.core.net.service;

import com.talretia.game.mpsdk.base.Ad;
import com.talretia.game.mpsdk.base.OnGetAdListListener;
import com.talretia.game.mpsdk.base.OnGetIconAdListener;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Runs the ad list tasks. Keeps the last list of each type for requests that do not ask for a
 * refresh, and the observers that get every list besides the asking listener.
 */
public class AdListManager {

    public enum Holder {
        INSTANCE;

        public final AdListManager instance = new AdListManager();
    }

    volatile OnGetAdListListener adListObserver;
    volatile OnGetIconAdListener iconAdObserver;
    final Map<String, List<Ad>> adListCache = new ConcurrentHashMap<>();

    public void setAdListObserver(OnGetAdListListener observer) {
        this.adListObserver = observer;
    }

    public void setIconAdObserver(OnGetIconAdListener observer) {
        this.iconAdObserver = observer;
    }

    /**
     * Runs the task at once on the caller's thread: the request itself goes off the main thread in
     * HttpClient and its answer comes back on the main thread.
     */
    public void submit(Runnable task) {
        task.run();
    }
}
