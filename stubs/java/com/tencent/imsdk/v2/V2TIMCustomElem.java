// Stand-in for the Tencent IM SDK's V2TIMCustomElem: custom data, carried as UTF-8 text by the stand-in server.
package com.tencent.imsdk.v2;

public class V2TIMCustomElem {
    byte[] data;
    String description;

    public byte[] getData() {
        return data;
    }

    public String getDescription() {
        return description;
    }
}
