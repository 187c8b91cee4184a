/*
 * Shared constants for the photo picker flow: activity request codes, intent extra keys and media
 * type values. The preview screen drops items whose getMediaType equals MEDIA_TYPE_VIDEO.
 */
package com.bralefen.picturecreate;

public interface PhotoStateConfig {

    int REQUEST_PHOTO_PICK = 10001;
    String PENDING_PUBLISH_KEY = "pending_publish";
    String SELECTED_BUCKETS_KEY = "selected_buckets";
    String SELECTED_BUCKET_POSITION_KEY = "selected_bucket_position";
    int REQUEST_PHOTO_PREVIEW = 20001;

    int MEDIA_TYPE_IMAGE = 1;
    int MEDIA_TYPE_VIDEO = 2;
    String EXTRA_SHOW_TYPE = "INTENT_TYPE_SHOW";
    String EXTRA_SHOW_PIC = "INTENT_SHOW_PIC";
    String EXTRA_SHOW_VIDEO = "INTENT_SHOW_VIDEO";
    String EXTRA_SHOW_BOTH = "INTENT_SHOW_BOTH";
    String EXTRA_SHOW_ACTION = "INTENT_SHOW_ACTION";
    String EXTRA_HAS_BACKPRESS_LIMIT = "INTENT_IS_HAS_BACKPRESS_LIMITE";
}
