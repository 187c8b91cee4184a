// Stand-in for the hjy http download library (not served by any registry here): file download manager with task and progress listeners.
package com.hjy.http.download;

public class DownloadConfiguration {

    public static class Builder {

    }
}
