// Stand-in for the ArgusAPM performance monitoring SDK (not served by any registry here): the cloud rule request, which fetches nothing here.
package com.argusapm.android.network.cloudrule;

public class RuleSyncRequest {
}
