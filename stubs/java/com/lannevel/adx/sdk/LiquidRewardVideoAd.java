// Stand-in for the adx ad SDK's com.lannevel.adx.sdk.LiquidRewardVideoAd: the listener of a direct adx load (the
// stand-in serves no direct adx ads, so a load only reports an error).
package com.lannevel.adx.sdk;

public class LiquidRewardVideoAd {
    public interface RewardVideoAdListener {
        void onError(int code, String message);
    }
}
