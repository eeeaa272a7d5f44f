// Stand-in for the adx ad SDK's com.lannevel.adx.sdk.LiquidDrawVideoAd: the listener of a direct adx load (the
// stand-in serves no direct adx ads, so a load only reports an error).
package com.lannevel.adx.sdk;

public class LiquidDrawVideoAd {
    public interface DrawVideoAdListener {
        void onError(int code, String message);
    }
}
