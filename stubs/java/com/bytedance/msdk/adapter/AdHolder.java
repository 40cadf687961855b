// Stand-in for the Mobrain (GroMore) ad SDK's holder of the network's own ad object; not the real SDK.
// MpsdkApi reads the ad from `a` (platform 1, and 3/7 on the first try) or `b` (3/7 on the second try).
package com.bytedance.msdk.adapter;

public class AdHolder {

    public final Object a;
    public final Object b;

    public AdHolder(Object a, Object b) {
        this.a = a;
        this.b = b;
    }
}
