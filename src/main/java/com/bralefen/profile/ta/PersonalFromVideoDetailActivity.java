/*
 * A PersonalActivity opened from video detail, adding swipe-back-to-close and slide-in and
 * slide-out transitions. SwipeBackActivityHelper is created in onCreate after the superclass has
 * set up, and it is attached in onPostCreate. findViewById falls back to the helper for views the
 * normal hierarchy does not hold.
 */
package com.bralefen.profile.ta;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.bralefen.views.swipelayout.SwipeBackLayout;
import com.bralefen.views.swipelayout.SwipeLayoutUtils;
import com.bralefen.views.swipelayout.app.SwipeBackActivityBase;
import com.bralefen.views.swipelayout.app.SwipeBackActivityHelper;

public class PersonalFromVideoDetailActivity extends PersonalActivity implements SwipeBackActivityBase {
    private SwipeBackActivityHelper swipeHelper;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The enter transition slides in from the right, and the outgoing screen uses the
        // empyt_anim resource.
        overridePendingTransition(com.bralefen.R.anim.slide_right_in,com.bralefen.R.anim.empyt_anim);
        swipeHelper=new SwipeBackActivityHelper(this);
        swipeHelper.onActivityCreate();
    }

    @Override
    public void finish() {
        // The transition is overridden after super.finish, so the exit slides out to the right.
        super.finish();
        overridePendingTransition(com.bralefen.R.anim.empyt_anim, com.bralefen.R.anim.slide_right_out);
    }
    /**
     * FLAG_ACTIVITY_NEW_TASK lets a non-activity context launch this screen. Only "userid" and
     * "from" are put into the intent.
     */
    public static void start2(Context context, String userid,String from,int loadNum){
        Intent  i=new Intent(context,PersonalFromVideoDetailActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.putExtra("userid",userid);
        i.putExtra("from",from);
        context.startActivity(i);
    }
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        swipeHelper.onPostCreate();
    }

    @Override
    public View findViewById(int id) {
        View v = super.findViewById(id);
        // swipeHelper is still null while super.onCreate runs, so lookups made then search only
        // the normal view hierarchy.
        if (v == null && swipeHelper != null)
            return swipeHelper.findViewById(id);
        return v;
    }
    @Override
    public SwipeBackLayout getSwipeBackLayout() {
        return swipeHelper.getSwipeBackLayout();
    }
    @Override
    public void setSwipeBackEnable(boolean enabled) {
        getSwipeBackLayout().setEnableGesture(enabled);
    }

    @Override
    public void scrollToFinishActivity() {
        // The window is made translucent first, so the screen underneath shows through while the
        // layout scrolls away.
        SwipeLayoutUtils.convertActivityToTranslucent(this);
        getSwipeBackLayout().scrollToFinishActivity();

    }

}
