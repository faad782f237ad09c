// Stands in for the WeChat SDK message com.tencent.mm.sdk.modelmsg.WXMediaMessage.
package com.tencent.mm.sdk.modelmsg;

public class WXMediaMessage {
    public IMediaObject mediaObject;
    public String title;
    public String description;
    public byte[] thumbData;

    /** What a message carries: WXTextObject or WXWebpageObject. */
    public interface IMediaObject {
    }
}
