// Stand-in for the Tencent IM SDK's OfflinePushEventItem (an offline-push report event); the program only passes lists of it.
package com.tencent.imsdk.offlinepush;

public class OfflinePushEventItem {
}
