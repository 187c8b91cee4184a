/*
 * Lets the user pick a cover image from a recorded video and returns the saved image's path to the
 * caller. On the first window focus it samples frameCount evenly spaced frames with
 * MediaMetadataRetriever and writes each one as a JPEG to a temp folder. It lays thumbnails
 * decoded from those files in a strip near the bottom and shows the first frame as the cover over
 * a blurred copy. A larger drag view slides along the strip and snaps to the nearest thumbnail;
 * releasing it, or tapping a thumbnail, reads that frame again at full size from the video. The
 * finish button writes the chosen frame to cover.jpg and returns its path, or an empty string, as
 * "cover_path".
 */
package com.bralefen.videorecorder;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.engine.stackblur.StackBlurManager;
import com.bralefen.GlobalFunctions;
import com.bralefen.R;
import com.bralefen.utils.LowMemoryBitmapUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

public class CoverPicker extends Activity implements View.OnClickListener
{
    private String videoPath = "";

    /**
     * Thumbnail view ids run from 1001 to 1010, so onClick can turn a view id back into a list
     * position by subtracting frameIdBase.
     */
    private static final int frameCount = 10;
    private static final int frameIdBase = 1001;
    private static final int frameIdMax = frameIdBase + frameCount - 1;

    private TextView finishButton;
    private ImageView coverView;// cover图片

    private RelativeLayout frameContainer;

    /**
     * Frame setup runs only on the first gain of window focus, not on each later one.
     */
    private boolean firstFocus = true;

    private Handler handler = new Handler();
    private TextView instructionText;

    private String coverTempDir = "";
    /**
     * frames and frameSlots are parallel lists: frames holds the thumbnails, and frameSlots holds
     * the sample slot each one came from, because failed slots are skipped.
     */
    private ArrayList<Bitmap> frames = new ArrayList<Bitmap>();
    /**
     * Full-size frame used as the cover; if it stays null, finish returns an empty path.
     */
    private Bitmap selectedCover = null;
    private ImageView dragView = null;
    /**
     * Position in frames and frameSlots, not a sample slot of the video.
     */
    private int selectedIndex = 0;
    private ArrayList<Integer> frameSlots = new ArrayList<Integer>();

    /**
     * Back presses are ignored, so the screen closes only through the finish button, which always
     * sets a result.
     */
    @Override
    public void onBackPressed()
    {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // A missing extra becomes "", which makes setupFrames return early, so no strip is built.
        videoPath = intent.getStringExtra("video_path");
        if (videoPath == null)
        {
            videoPath = "";
        }
        requestWindowFeature(Window.FEATURE_NO_TITLE);
       
        setContentView(R.layout.activity_video_recorder_cover_picker);
        frameContainer = (RelativeLayout) findViewById(R.id.all);
        instructionText = (TextView) findViewById(R.id.text_bottom_inst);
        finishButton = (TextView) findViewById(R.id.finish);
        coverView = (ImageView) findViewById(R.id.img_cover);
        backgroundView = (ImageView) findViewById(R.id.img_bg);

        finishButton.setOnClickListener(this);
        overridePendingTransition(R.anim.userinfo_right_in, R.anim.userinfo_left_out);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus)
        {
            if (firstFocus)
            {
                firstFocus = false;
                // Posting defers the frame extraction and layout to a later main-thread message,
                // after this focus callback has returned.
                Runnable runnable = new Runnable()
                {
                    public void run()
                    {
                        setupFrames();
                        if (selectedCover!=null) {
                        	coverView.setImageBitmap(selectedCover);
                        	
                        	RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)backgroundView.getLayoutParams();
                        	// Gives the background a 3:4 shape: a width of 720 gives a height of
                        	// 960.
                        	params.height = params.width * 4/3;
                        	backgroundView.setLayoutParams(params);
                        	Bitmap bluredBitmap = null;
                        	try 
                        	{
                        		// Blur radius 30. Any Throwable, including running out of memory,
                        		// is swallowed, and the background is then left unchanged.
                        		blurManager = new StackBlurManager(selectedCover);
                        		bluredBitmap = blurManager.process(30);
                        	}
                        	catch(Throwable tb)
                        	{
                        		
                        	}
                        	if (bluredBitmap!=null)
                        	{
                        		backgroundView.setImageBitmap(bluredBitmap);
                        	}
                        }
                    }
                };
                handler.post(runnable);
            }
        }

    }

    protected void onResume()
    {
        super.onResume();
    }

    protected void onPause()
    {
        super.onPause();
    }

    @Override
    public void onClick(View v)
    {
        if (v.getId() == R.id.finish)
        {
            String coverPath = "";
            if (selectedCover != null)
            {
                // Each finish overwrites the same cover.jpg. If the write fails, the path is reset
                // to "" so the caller sees no cover.
                coverPath = GlobalFunctions.getNoMediaDir(this) + "video" + File.separator + "cover.jpg";
                try
                {
                    FileOutputStream fos = new FileOutputStream(coverPath);
                    selectedCover.compress(Bitmap.CompressFormat.JPEG, 85, fos);
                    fos.close();
                }
                catch (Throwable tb)
                {
                    coverPath = "";
                }
            }

            Intent intent = new Intent();
            intent.putExtra("cover_path", coverPath);
            // Result code 0 is used both when a cover is saved and when it is not.
            this.setResult(0, intent);
            finish();
            overridePendingTransition(R.anim.userinfo_left_in, R.anim.userinfo_right_out);
        }

        // A thumbnail tap centres the drag view on that thumbnail: with segWidth 108 the drag view
        // is 129 wide, dw is 21, and its left margin becomes the thumbnail's minus 10.
        if (v.getId() >= frameIdBase && v.getId() <= frameIdMax)
        {
            RelativeLayout.LayoutParams dragParams = (RelativeLayout.LayoutParams)dragView.getLayoutParams();
            RelativeLayout.LayoutParams itemParams = (RelativeLayout.LayoutParams)v.getLayoutParams();
            int dw = dragParams.width-itemParams.width;
            int dh = dragParams.height-itemParams.height;
            dragParams.leftMargin = itemParams.leftMargin - dw/2;
            dragParams.topMargin = itemParams.topMargin - dh/2;
            dragView.setLayoutParams(dragParams);
            selectedIndex = v.getId()- frameIdBase;
            dragView.setImageBitmap(frames.get(selectedIndex));
            // The strip holds only thumbnails, so the full-size cover is read again from the video
            // at the thumbnail's original slot.
            selectedCover = getFrameAt(frameSlots.get(selectedIndex));
            if (selectedCover != null)
            {
                coverView.setImageBitmap(selectedCover);
            }
        }
    }

    private ImageView backgroundView;// 模糊背景图
    private StackBlurManager blurManager;
    private void extractFrames(String videoPath)
    {
        // Extraction runs only while the list is still empty.
        if (frames.size() == 0)
        {
            File videoFile = new File(videoPath);
            if (!videoFile.isFile())
                return;

            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(videoPath);
            int videoLength = Integer.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            // The duration is in milliseconds and getFrameAtTime takes microseconds. A 10,000 ms
            // video gives 1,000,000 µs per segment, so samples fall at 0 s, 1 s, … 9 s.
            long segmentLength = videoLength * 1000L / frameCount; // micro seconds
            
            String coverVideoDirPath = GlobalFunctions.getNoMediaDir(this) + "video" + File.separator;
            File coverVideoDir = new File(coverVideoDirPath);
            coverVideoDir.mkdir();
            
            String coverTempDirPath = coverVideoDirPath + "cover_tmp" + File.separator;
            coverTempDir = coverTempDirPath;
            File tempCoverDir = new File(coverTempDir);
            tempCoverDir.mkdir();

            for (int i = 0; i < frameCount; i++)
            {
                Bitmap frame = retriever.getFrameAtTime(i * segmentLength, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                // The first frame read becomes the default cover. A null frame makes compress
                // throw inside the try, so that slot is skipped.
                if (selectedCover == null)
                {
                    selectedCover = frame;
                }
                String path = coverTempDir + i + ".jpg";
                try
                {
                    FileOutputStream fos = new FileOutputStream(path);
                    frame.compress(Bitmap.CompressFormat.JPEG, 85, fos);
                    fos.close();
                }
                catch (Throwable tb)
                {
                    continue;
                }
                // Thumbnails are decoded back from the saved JPEGs; a slot whose decode returns
                // null is left out of both lists.
                Bitmap thumbnail = LowMemoryBitmapUtils.decodeFileSampled(path, 2);
                if (thumbnail != null)
                {
                    frames.add(thumbnail);
                    // Recording the slot keeps the mapping right across gaps: if slot 3 fails,
                    // frames[3] came from slot 4.
                    frameSlots.add(i);
                }
            }
            releaseQuietly(retriever);
        }
    }

    /**
     * Builds the thumbnail strip, the instruction text position and the drag view from the
     * extracted frames.
     */
    private void setupFrames()
    {
        boolean videoOk = true;
        if (videoPath == null || videoPath.length() <= 0 || !new File(videoPath).isFile())
        {
            videoOk = false;
        }
        if (!videoOk)
        {
            return;
        }

        extractFrames(videoPath);
        final DisplayMetrics dm = getResources().getDisplayMetrics();
        // The strip fills the screen width in frameCount columns of 3:4 cells: 1080 px wide gives
        // cells of 108 by 144.
        final int segWidth = dm.widthPixels / frameCount;
        final int segHeight = (int) (4.0f * segWidth / 3);

        dragView = new ImageView(this);

        for (int i = 0; i < frames.size(); i++)
        {
            ImageView imageView = new ImageView(this);
            imageView.setId(frameIdBase + i);
            imageView.setImageBitmap(frames.get(i));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setOnClickListener(this);

            RelativeLayout.LayoutParams imgLp = new RelativeLayout.LayoutParams(segWidth, segHeight);
            // Thumbnail i starts i cells from the left, so i = 4 sits at 432 px.
            imgLp.leftMargin += i * segWidth;
            imgLp.bottomMargin = (int) (dm.density * 73);
            imgLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            frameContainer.addView(imageView, imgLp);
            
            // A 30% black overlay is added with the same params, so it sits on top and dims each
            // thumbnail. Being unclickable, it lets taps reach the thumbnail below.
            ImageView overlayView = new ImageView(this);
            overlayView.setBackgroundColor(0x4D000000);
            overlayView.setClickable(false);
            frameContainer.addView(overlayView, imgLp);
        }

        RelativeLayout.LayoutParams textLp = (RelativeLayout.LayoutParams) instructionText.getLayoutParams();
        // The strip's bottom is 73 dp up, so this puts the text's bottom 27 dp above the strip's
        // top.
        textLp.bottomMargin = segHeight + (int) (dm.density * 100);
        textLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        instructionText.setLayoutParams(textLp);
        instructionText.setVisibility(View.VISIBLE);

        if (frames.size() > 0)
        {
            // The drag view is 20% larger than a cell: 108 by 144 becomes 129 by 172.
            final int dragWidth = (int) (segWidth * 1.2f);
            final int dragHeight = (int) (segHeight * 1.2f);

            dragView.setBackgroundColor(0xFFFFFFFF);
            dragView.setImageBitmap(frames.get(0));
            dragView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            dragView.setPadding(4, 4, 4, 4);
            RelativeLayout.LayoutParams imgLp = new RelativeLayout.LayoutParams(dragWidth, dragHeight);
            imgLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            // The bottom margin is lowered by half the extra height so the drag view is centred
            // vertically on the strip: (172 - 144) / 2 = 14.
            imgLp.bottomMargin = (int) (dm.density * 73) - (dragHeight - segHeight) / 2;
            frameContainer.addView(dragView, imgLp);
            dragView.setOnTouchListener(new View.OnTouchListener()
            {
                private int downX = 0;

                @Override
                public boolean onTouch(View v, MotionEvent event)
                {
                    if (event.getAction() == android.view.MotionEvent.ACTION_DOWN)
                    {
                        // getX is relative to the drag view, which moves with the finger, so each
                        // move is measured from where the finger first touched inside the view.
                        downX = (int) event.getX();
                        return true;
                    }
                    else if (event.getAction() == android.view.MotionEvent.ACTION_MOVE)
                    {
                        int dx = (int) (event.getX() - downX);
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) dragView.getLayoutParams();
                        params.leftMargin += dx;
                        // Keeps the drag view fully on screen, between 0 and the screen width
                        // minus its own width.
                        if (params.leftMargin < 0)
                        {
                            params.leftMargin = 0;
                        }
                        if (params.leftMargin > dm.widthPixels - dragWidth)
                        {
                            params.leftMargin = dm.widthPixels - dragWidth;
                        }
                        dragView.setLayoutParams(params);

                        int margin = params.leftMargin;
                        // Rounds to the nearest cell: a margin of 170 with segWidth 108 gives
                        // index 1, remainder 62 ≥ 54, so index 2. The clamp below keeps the index
                        // within the thumbnails that exist.
                        int index = margin / segWidth;
                        int remain = margin % segWidth;
                        if (remain >= segWidth / 2)
                        {
                            index++;
                        }
                        if (index >= frames.size())
                        {
                            index = frames.size()-1;
                        }
                        if (selectedIndex != index)
                        {
                            dragView.setImageBitmap(frames.get(index));
                            selectedIndex = index;
                        }
                    }
                    else if (event.getAction() == android.view.MotionEvent.ACTION_UP)
                    {
                        // Only on release is the full-size frame read, so dragging does not touch
                        // the video file.
                        selectedCover = getFrameAt(frameSlots.get(selectedIndex));
                        if (selectedCover != null)
                        {
                            coverView.setImageBitmap(selectedCover);
                        }
                    }
                    // Only ACTION_DOWN returns true; that is what keeps the move and up events
                    // coming to this listener.
                    return false;
                }
            });
        }
    }

    /**
     * Opens a new retriever on each call and recomputes the segment length, so index is a sample
     * slot rather than a list position.
     */
    Bitmap getFrameAt(int index)
    {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(videoPath);
        int videoLength = Integer.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        long segmentLength = videoLength * 1000L / frameCount; // micro seconds
        Bitmap frame = retriever.getFrameAtTime(index * segmentLength, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
        releaseQuietly(retriever);
        return frame;
    }

    /**
     * Errors from release are swallowed so cleanup never interrupts the caller.
     */
    private static void releaseQuietly(MediaMetadataRetriever retriever)
    {
        try
        {
            retriever.release();
        }
        catch (Throwable tb)
        {
        }
    }
}
