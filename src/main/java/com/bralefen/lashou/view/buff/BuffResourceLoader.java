/*
 * Loads a buff's PNG frame sequence in the background and plays it as a looping animation in the
 * owning BuffGiftView. The frame directory comes from the view's manager. PNG files are sorted,
 * decoded into AnimationDrawable frames on the io scheduler and delivered on the main thread. An
 * empty result or any error resets the view. The Disposable is kept so cancel, which the view
 * calls from reset, can stop a load that is still running.
 */
package com.bralefen.lashou.view.buff;

import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;

import com.engine.logfile.LogManager;
import com.engine.logfile.LogManagerLite;
import com.bralefen.base.BaseApplication;
import com.bralefen.bean.chat.ChatGift;
import com.bralefen.utils.BitmapUtils;
import com.bralefen.utils.BitmapUtilsLite;
import com.bralefen.utils.Utils;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

class BuffResourceLoader {
    final private BuffGiftView view;
    private Disposable disposable;

    BuffResourceLoader(BuffGiftView view) {
        this.view = view;
    }

    /**
     * Requires the stub views and the view's manager to be set, since both are used without
     * checks. It returns true once the load is scheduled.
     */
    boolean loadResources(final ChatGift chatGift) {

        LogManagerLite.getInstance().e("laofu :加载Buff资源");
        // The sender name is set at once, before any frames are ready.
        view.senderNameView.setText(null != chatGift.mAuthorBean ? chatGift.mAuthorBean.getVerifiedName() : "");

        disposable = Observable.just(chatGift).map(new Function<ChatGift, List<File>>() {
            @Override
            public List<File> apply(ChatGift chatGift) throws Exception {
                File d = view.manager.findBuffDir(chatGift);
                // A missing path or a plain file yields an empty list, which leads to zero frames
                // and a reset.
                if (!(d != null && d.exists() && d.isDirectory())) {
                    LogManagerLite.getInstance().e("laofu: Buff序列帧寻找情况 礼物信息: " + view.manager.buildDirPath(chatGift) + " is null? " + (d == null) + " exits? " + (d != null && d.exists()) + " isDirectory? " + (d == null ? false : d.isDirectory()));
                    return new ArrayList<>();
                }
                File[] files = d.listFiles(new FilenameFilter() {
                    @Override
                    public boolean accept(File dir, String name) {
                        // Matches on the last three characters regardless of case, so "a.PNG"
                        // passes and so would "apng".
                        return !TextUtils.isEmpty(name) && "png".equalsIgnoreCase(name.substring(name.length() - "png".length()));
                    }
                });

                // listFiles returns null when the directory can't be read; that case becomes an
                // empty list.
                List<File> list = Arrays.asList(files == null ? new File[0] : files);
                Collections.sort(list, new Comparator<File>() {
                    @Override
                    public int compare(File file, File t1) {
                        return compareFiles(file, t1);
                    }

                    public int compareFiles(File f1, File f2) {
                        String s1 = f1.getName();
                        String s2 = f2.getName();
                        // Shorter names sort first, so "f_2.png" comes before "f_10.png", which a
                        // plain string compare would reverse.
                        return s1.length() != s2.length() ? s1.length() - s2.length() : s1.compareTo(f2.getName());
                    }
                });
                return list;
            }
        }).map(new Function<List<File>, AnimationDrawable>() {
            // Each frame is shown for 166 ms.
            final int FRAME_DURATION_MS = 166;

            @Override
            public AnimationDrawable apply(List<File> files) throws Exception {
                if (Utils.isEmpty(files)) {
                    return new AnimationDrawable();
                }

                AnimationDrawable adrawable = new AnimationDrawable();
                for (File file : files) {
                    Bitmap bitmap = BitmapUtils.decodeBitmapFile(file);
                    // Bitmaps that fail to decode are skipped; if none decode, the drawable has no
                    // frames and the subscriber resets the view.
                    if (BitmapUtilsLite.isBitmapAvailable(bitmap)) {
                        BitmapDrawable bitmapDrawable = new BitmapDrawable(BaseApplication.getContext().getResources(), bitmap);
                        adrawable.addFrame(bitmapDrawable, FRAME_DURATION_MS);
                    }
                }

                return adrawable;
            }
        }).observeOn(HandlerScheduler.mainThread()).subscribeOn(Schedulers.io()).subscribe(new Consumer<AnimationDrawable>() {
            @Override
            public void accept(AnimationDrawable animationDrawable) throws Exception {
                //todo：预加载动画files存在情况？？
                if (animationDrawable == null || animationDrawable.getNumberOfFrames() <= 0) {
                    view.reset();
                    LogManager.getInstance().e("laofu :没有获取到Buff礼物PNG序列");
                    return;
                }
                view.giftImage.setImageDrawable(animationDrawable);
                // Stopping and selecting frame 0 before start makes the loop begin from the first
                // frame.
                animationDrawable.stop();
                animationDrawable.selectDrawable(0);
                animationDrawable.setOneShot(false);
                animationDrawable.start();
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                // Any exception in the directory search, sorting or decoding ends here and clears
                // the view's buff state.
                view.reset();
                LogManager.getInstance().e("laofu : 加载Buff资源失败 " + throwable);
            }
        });

        return true;
    }

    /**
     * Safe to call repeatedly; the field is nulled after disposal.
     */
    void cancel() {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        disposable = null;
    }
}
