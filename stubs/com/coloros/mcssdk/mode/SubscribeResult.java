// Stand-in for the OPPO push SDK (not served by any registry here): one alias, tag or account entry in a push result.
package com.coloros.mcssdk.mode;

public class SubscribeResult {
    private final String content;

    public SubscribeResult(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }
}
