// Stand-in for the adx ad SDK's com.lannevel.adx.sdk.model.AdTypeInfo: the source and video ad type
// ("rw" reward, "fs" full screen) chosen for a slot.
package com.lannevel.adx.sdk.model;

public class AdTypeInfo {
    private String source;
    private String videoAdType;

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getVideoAdType() {
        return videoAdType;
    }

    public void setVideoAdType(String videoAdType) {
        this.videoAdType = videoAdType;
    }
}
