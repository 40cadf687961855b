// Stand-in for an adapter base class of the Mobrain (GroMore) ad SDK; not the real SDK.
// It is the adapter's grandparent and declares the private field `C` that MpsdkApi.getMobrainAdHolder reads.
package com.bytedance.msdk.adapter;

public class BaseAdapter {

    private final AdHolder C;

    public BaseAdapter(AdHolder holder) {
        this.C = holder;
    }
}
