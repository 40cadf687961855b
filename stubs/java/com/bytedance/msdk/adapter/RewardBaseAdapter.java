// Stand-in for an adapter class of the Mobrain (GroMore) ad SDK; not the real SDK.
// It is the middle class between RewardAdapter and BaseAdapter.
package com.bytedance.msdk.adapter;

public class RewardBaseAdapter extends BaseAdapter {

    public RewardBaseAdapter(AdHolder holder) {
        super(holder);
    }
}
