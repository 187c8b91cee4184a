package com.bralefen.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.engine.imageloader.FrescoImageLoader;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

/**
 * Transparent surface over the live picture: likes (votes) float up from the bottom right, a sent gift's icon flies
 * up from the item that was tapped, and a full-screen gift bursts its bitmap into particles.
 */
public class VoteSurface extends SurfaceView implements SurfaceHolder.Callback, Runnable {

    /** Told when a full-screen particle animation ends, with the type it was started with. */
    public interface playFullParticleAnimCallBack {
        void finishFullParticle(int type);
    }

    private static final long FRAME_MS = 16;
    private static final long VOTE_MS = 2500;
    private static final long ICON_MS = 1200;
    private static final long PARTICLE_MS = 3000;
    private static final int PARTICLE_COUNT = 40;

    public volatile boolean isPlayingFullParticle = false;
    /** Cleared to stop the running particle animation early. */
    public volatile boolean playParticle = false;

    private final List<Sprite> sprites = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Random random = new Random();
    private playFullParticleAnimCallBack fullParticleCallBack;
    private volatile Thread drawThread;
    private volatile boolean surfaceReady = false;
    private volatile boolean finished = false;
    private boolean landscape = false;
    private int particleType;
    private long particleEnd;

    private static class Sprite {
        Bitmap bitmap;
        float startX, startY, endX, endY;
        long start, duration;
        boolean particle;
    }

    public VoteSurface(Context context) {
        super(context);
        init();
    }

    public VoteSurface(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        getHolder().setFormat(PixelFormat.TRANSLUCENT);
        getHolder().addCallback(this);
    }

    public void setonFullScreenAnimListener(playFullParticleAnimCallBack callBack) {
        this.fullParticleCallBack = callBack;
    }

    public void setLandscape(boolean landscape) {
        this.landscape = landscape;
    }

    public void setLandMode(boolean landMode) {
        setLandscape(landMode);
    }

    /** A like: the icon rises from the bottom right corner, drifting sideways. */
    public void addVote(Bitmap bitmap) {
        if (finished) {
            return;
        }
        if (bitmap == null) {
            return;
        }
        Sprite sprite = new Sprite();
        sprite.bitmap = bitmap;
        sprite.startX = getWidth() - bitmap.getWidth() * 1.5f;
        sprite.startY = getHeight() - bitmap.getHeight();
        sprite.endX = sprite.startX - random.nextInt(Math.max(1, getWidth() / (landscape ? 8 : 4)));
        sprite.endY = getHeight() / 3f;
        sprite.duration = VOTE_MS;
        add(sprite);
    }

    public void showGiftIcon(String icon, View from) {
        flyIcon(icon, from);
    }

    public void showBackpackIcon(String icon, View from) {
        flyIcon(icon, from);
    }

    /** The gift's icon leaves the tapped item and flies up to the middle of the surface. */
    private void flyIcon(String icon, View from) {
        if (icon == null || from == null || finished) {
            return;
        }
        int[] fromPos = new int[2];
        int[] ownPos = new int[2];
        from.getLocationOnScreen(fromPos);
        getLocationOnScreen(ownPos);
        final float x = fromPos[0] - ownPos[0];
        final float y = fromPos[1] - ownPos[1];
        FrescoImageLoader.getInstance().prefetchWithSubscriber(icon, getContext(), new BaseBitmapDataSubscriber() {
            @Override
            protected void onNewResultImpl(Bitmap bitmap) {
                if (bitmap == null) {
                    return;
                }
                Sprite sprite = new Sprite();
                sprite.bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, false);
                sprite.startX = x;
                sprite.startY = y;
                sprite.endX = (getWidth() - bitmap.getWidth()) / 2f;
                sprite.endY = getHeight() / 3f;
                sprite.duration = ICON_MS;
                add(sprite);
            }

            @Override
            protected void onFailureImpl(com.facebook.datasource.DataSource dataSource) {
            }
        });
    }

    /** The bitmap bursts from the centre into particles until the time runs out or playParticle is cleared. */
    public void playFullParticleAnim(Bitmap bitmap, int type) {
        if (bitmap == null) {
            return;
        }
        synchronized (sprites) {
            isPlayingFullParticle = true;
            playParticle = true;
            particleType = type;
            particleEnd = System.currentTimeMillis() + PARTICLE_MS;
            for (int i = 0; i < PARTICLE_COUNT; i++) {
                Sprite sprite = new Sprite();
                sprite.bitmap = bitmap;
                sprite.particle = true;
                sprite.startX = (getWidth() - bitmap.getWidth()) / 2f;
                sprite.startY = (getHeight() - bitmap.getHeight()) / 2f;
                sprite.endX = random.nextInt(Math.max(1, getWidth())) - bitmap.getWidth() / 2f;
                sprite.endY = random.nextInt(Math.max(1, getHeight())) - bitmap.getHeight() / 2f;
                sprite.duration = PARTICLE_MS;
                sprite.start = System.currentTimeMillis();
                sprites.add(sprite);
            }
        }
        startDrawing();
    }

    private void add(Sprite sprite) {
        sprite.start = System.currentTimeMillis();
        synchronized (sprites) {
            sprites.add(sprite);
        }
        startDrawing();
    }

    /** Drops every sprite; a running particle animation ends and is reported. */
    public void clear() {
        synchronized (sprites) {
            sprites.clear();
        }
        endParticle();
    }

    /** Back to the start state: nothing on screen, votes accepted again. */
    public void reset() {
        clear();
        finished = false;
    }

    /** Ends the votes; with clearScreen the surface is emptied at once, else what flies finishes its way. */
    public void finish(boolean clearScreen) {
        finished = true;
        if (clearScreen) {
            clear();
        }
    }

    public void release() {
        clear();
        drawThread = null;
    }

    public void destroy() {
        release();
        getHolder().removeCallback(this);
    }

    private void endParticle() {
        boolean wasPlaying;
        synchronized (sprites) {
            wasPlaying = isPlayingFullParticle;
            isPlayingFullParticle = false;
            playParticle = false;
            Iterator<Sprite> it = sprites.iterator();
            while (it.hasNext()) {
                if (it.next().particle) {
                    it.remove();
                }
            }
        }
        if (wasPlaying && fullParticleCallBack != null) {
            fullParticleCallBack.finishFullParticle(particleType);
        }
    }

    private synchronized void startDrawing() {
        if (surfaceReady && drawThread == null) {
            drawThread = new Thread(this, "VoteSurface");
            drawThread.start();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        startDrawing();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
        Thread thread;
        synchronized (this) {
            thread = drawThread;
            drawThread = null;
        }
        if (thread != null && thread != Thread.currentThread()) {
            boolean interrupted = false;
            while (true) {
                try {
                    thread.join();
                    break;
                } catch (InterruptedException e) {
                    interrupted = true;
                }
            }
            if (interrupted) {
                Thread.currentThread().interrupt();
            }
        }
    }

    @Override
    public void run() {
        while (drawThread == Thread.currentThread() && surfaceReady) {
            long now = System.currentTimeMillis();
            if (isPlayingFullParticle && (!playParticle || now >= particleEnd)) {
                endParticle();
            }
            boolean empty;
            Canvas canvas = getHolder().lockCanvas();
            if (canvas == null) {
                break;
            }
            try {
                canvas.drawColor(0, PorterDuff.Mode.CLEAR);
                synchronized (sprites) {
                    Iterator<Sprite> it = sprites.iterator();
                    while (it.hasNext()) {
                        Sprite sprite = it.next();
                        float t = (now - sprite.start) / (float) sprite.duration;
                        if (t >= 1f) {
                            it.remove();
                            continue;
                        }
                        paint.setAlpha((int) (255 * (1f - t * t)));
                        canvas.drawBitmap(sprite.bitmap, sprite.startX + (sprite.endX - sprite.startX) * t,
                                sprite.startY + (sprite.endY - sprite.startY) * t, paint);
                    }
                    empty = sprites.isEmpty();
                }
            } finally {
                getHolder().unlockCanvasAndPost(canvas);
            }
            if (empty && !isPlayingFullParticle) {
                break;
            }
            try {
                Thread.sleep(FRAME_MS);
            } catch (InterruptedException e) {
                break;
            }
        }
        synchronized (this) {
            if (drawThread == Thread.currentThread()) {
                drawThread = null;
                // Something added while this loop was ending gets a new loop.
                if (!sprites.isEmpty()) {
                    startDrawing();
                }
            }
        }
    }
}
