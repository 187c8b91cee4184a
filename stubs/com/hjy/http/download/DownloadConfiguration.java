// Stand-in for the hjy http download library (not served by any registry here): where downloads are saved.
package com.hjy.http.download;

import android.content.Context;

import java.io.File;

public class DownloadConfiguration {
    final File cacheDir;

    private DownloadConfiguration(File cacheDir) {
        this.cacheDir = cacheDir;
    }

    public static class Builder {
        private File cacheDir;

        public Builder(Context context) {
            cacheDir = new File(context.getCacheDir(), "download");
        }

        public Builder setCacheDir(File cacheDir) {
            this.cacheDir = cacheDir;
            return this;
        }

        /** Same as {@link #setCacheDir(File)}. */
        public Builder a(File cacheDir) {
            return setCacheDir(cacheDir);
        }

        public DownloadConfiguration build() {
            return new DownloadConfiguration(cacheDir);
        }

        /** Same as {@link #build()}. */
        public DownloadConfiguration a() {
            return build();
        }
    }
}
