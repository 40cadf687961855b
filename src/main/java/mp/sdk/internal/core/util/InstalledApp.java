package mp.sdk.internal.core.util;

/**
 * An app installed during an ad task.
 */
public class InstalledApp {
    public String appName;
    public String packageName;
}
