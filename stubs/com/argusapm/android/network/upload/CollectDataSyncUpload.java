// Stand-in for the ArgusAPM performance monitoring SDK (not served by any registry here): the data uploader, which sends nothing here.
package com.argusapm.android.network.upload;

public class CollectDataSyncUpload {
}
