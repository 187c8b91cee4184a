// Stand-in for uCrop (not served by any registry here): image crop screen launcher.
package com.yalantis.ucrop;

import android.net.Uri;

public class UCrop {
    public static UCrop of(Uri a0, Uri a1) { return new UCrop(); }
    public static int REQUEST_CROP;
}
