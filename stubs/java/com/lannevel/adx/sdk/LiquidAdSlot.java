// Stand-in for the adx ad SDK's com.lannevel.adx.sdk.LiquidAdSlot: the slot of a direct adx load.
package com.lannevel.adx.sdk;

public class LiquidAdSlot {
    private final long slotId;

    public LiquidAdSlot(long slotId) {
        this.slotId = slotId;
    }

    public long getSlotId() {
        return slotId;
    }
}
