// Stand-in for a network reward adapter of the Mobrain (GroMore) ad SDK; not the real SDK.
// TTRewardAd's field `a` holds one; its grandparent BaseAdapter holds the AdHolder.
package com.bytedance.msdk.adapter;

public class RewardAdapter extends RewardBaseAdapter {

    public RewardAdapter(AdHolder holder) {
        super(holder);
    }
}
