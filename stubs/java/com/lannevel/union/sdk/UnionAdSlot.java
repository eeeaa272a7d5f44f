// Stand-in for the union ad SDK's com.lannevel.union.sdk.UnionAdSlot: the request for one ad slot.
package com.lannevel.union.sdk;

public class UnionAdSlot {
    private int slotId;
    private int adCount = 1;
    private int expressViewWidth;
    private int expressViewHeight;
    private int template;

    public int getSlotId() {
        return slotId;
    }

    public int getAdCount() {
        return adCount;
    }

    public int getExpressViewWidth() {
        return expressViewWidth;
    }

    public int getExpressViewHeight() {
        return expressViewHeight;
    }

    public static class Builder {
        private final UnionAdSlot slot = new UnionAdSlot();

        public Builder setSlotId(int slotId) {
            slot.slotId = slotId;
            return this;
        }

        public Builder setAdCount(int adCount) {
            slot.adCount = adCount;
            return this;
        }

        public Builder setExpressViewSize(int width, int height) {
            slot.expressViewWidth = width;
            slot.expressViewHeight = height;
            return this;
        }

        public Builder setTemplate(int template) {
            slot.template = template;
            return this;
        }

        public UnionAdSlot build() {
            return slot;
        }
    }
}
