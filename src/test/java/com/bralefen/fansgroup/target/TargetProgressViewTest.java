package com.bralefen.fansgroup.target;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.ProgressBar;

import com.bralefen.PhoneScreen;
import com.bralefen.fansgroup.R;
import com.bralefen.fansgroup.bean.targetbean.Process;
import com.bralefen.fansgroup.bean.targetbean.Week_task;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The week task's bar reaches the stage in progress, however often the view is laid out. */
@RunWith(RobolectricTestRunner.class)
public class TargetProgressViewTest {

    @Test
    public void theBarStaysAtTheStageInProgressAcrossLayouts() {
        TargetProgressView view = new TargetProgressView(Robolectric.buildActivity(Activity.class).setup().get());
        Week_task week = new Week_task();
        // stage 1 done, stage 3 in progress (the server counts stages from 1)
        week.process = Arrays.asList(stage(1, 2), stage(3, 1));
        view.updateProgress(week);
        ProgressBar bar = view.findViewById(R.id.progress_bar);

        PhoneScreen.layOut(view);
        int atStage3 = percentAt(view.findViewById(R.id.img3), bar);
        assertEquals(atStage3, bar.getProgress());
        view.requestLayout();
        PhoneScreen.layOut(view);
        assertEquals(atStage3, bar.getProgress());
    }

    @Test
    public void stagesWithoutAnImageAreSkipped() {
        TargetProgressView view = new TargetProgressView(Robolectric.buildActivity(Activity.class).setup().get());
        Week_task week = new Week_task();
        // the seven images are stages 1 to 7; stages 0 and 8 have none
        week.process = Arrays.asList(stage(0, 2), stage(3, 1), stage(8, 1));
        view.updateProgress(week);
        ProgressBar bar = view.findViewById(R.id.progress_bar);

        PhoneScreen.layOut(view);
        assertEquals(percentAt(view.findViewById(R.id.img3), bar), bar.getProgress());
    }

    private static int percentAt(View image, ProgressBar bar) {
        return (int) (((image.getLeft() + image.getRight()) / 2.0f - bar.getLeft()) / (bar.getRight() - bar.getLeft()) * 100);
    }

    private static Process stage(int index, int status) {
        Process process = new Process();
        process.index = index;
        process.status = status;
        return process;
    }
}
