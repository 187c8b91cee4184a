package com.bralefen.detail.refactor.livefeature.share;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.bralefen.network.HttpConstant;
import com.bralefen.share.ShareContentBuilder;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.DisplayUtils;

/**
 * The QR code that a shared screen capture carries: the app's public page, tagged with the
 * channel it is shared to. The bitmap is made once a channel and kept until release().
 */
public class QRCodeUtil {

    private static final int SIZE_DP = 80;

    private static QRCodeUtil instance;

    private String shareChannel;
    private Bitmap qrCodeBitmap;

    public static synchronized QRCodeUtil getInstance() {
        if (instance == null) {
            instance = new QRCodeUtil();
        }
        return instance;
    }

    /** A new channel drops the bitmap made for the previous one. */
    public void setShareChannel(String channel) {
        if (channel != null && channel.equals(shareChannel)) {
            return;
        }
        shareChannel = channel;
        release();
    }

    /** Null when the code can't be made. */
    public Bitmap getQRCodeBitmap() {
        if (qrCodeBitmap == null || qrCodeBitmap.isRecycled()) {
            String url = ShareContentBuilder.appendTrackingParams(
                    HttpConstant.hapiPublicUrl + "?userid=" + UserUtils.getUid(), shareChannel);
            qrCodeBitmap = createBitmap(url, DisplayUtils.dip2px(SIZE_DP));
        }
        return qrCodeBitmap;
    }

    public void release() {
        if (qrCodeBitmap != null && !qrCodeBitmap.isRecycled()) {
            qrCodeBitmap.recycle();
        }
        qrCodeBitmap = null;
    }

    private static Bitmap createBitmap(String content, int size) {
        try {
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size);
            int width = matrix.getWidth();
            int height = matrix.getHeight();
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        } catch (WriterException | IllegalArgumentException e) {
            e.printStackTrace();
            return null;
        }
    }
}
