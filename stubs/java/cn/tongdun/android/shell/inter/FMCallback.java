/*
 * Stand-in for the Tongdun device-fingerprint SDK's FMCallback (the SDK is not served): it
 * receives the device's black box once the agent has built it.
 */
package cn.tongdun.android.shell.inter;

public interface FMCallback {

    void onEvent(String blackBox);
}
