package com.bralefen.yuewan.reserve;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.arouter.routes.ARouter$$Group$$arouter;
import com.bralefen.FakeServer;
import com.bralefen.PhoneScreen;
import com.bralefen.yuewan.ServeSecondaryActivity;
import com.bralefen.yuewan.reserve.bean.SkillCategoryBean;
import com.bralefen.views.adapter.HeaderEasyAdapter;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The serve category page lists every category of the server's array, each with its skills. */
@RunWith(RobolectricTestRunner.class)
public class ServeCategoryFragmentTest {

    @After
    public void resetRx() {
        RxJavaPlugins.reset();
    }

    @Test
    public void showsBothCategoriesOfTheReply() {
        // The list is flattened on RxJava's io scheduler; here it runs in line.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        ARouter.getInstance().addRouteGroup(new ARouter$$Group$$arouter());
        FakeServer server = FakeServer.install();
        server.reply("/skill/cateTypeTwo", "[{\"cate_info\":{\"id\":1,\"name\":\"Games\"},\"skill_list\":[{\"id\":11,\"name\":\"Chess\"}]},"
                + "{\"cate_info\":{\"id\":2,\"name\":\"Music\"},\"skill_list\":[{\"id\":21,\"name\":\"Singing\"}]}]");
        // The extras ServeCategoryFragment.newInstance(2) routes to the secondary page.
        Intent route = new Intent(RuntimeEnvironment.getApplication(), ServeSecondaryActivity.class)
                .putExtra("fragment_path", "/serve/fragment/category").putExtra("title", "Skills").putExtra("cateType", 2);
        ServeSecondaryActivity page = Robolectric.buildActivity(ServeSecondaryActivity.class, route).setup().get();
        server.settle();

        RecyclerView list = findList(page.getWindow().getDecorView());
        List<String> rows = new ArrayList<>();
        for (Object item : ((HeaderEasyAdapter) list.getAdapter()).getItems()) {
            SkillCategoryBean.SkillListBean row = (SkillCategoryBean.SkillListBean) item;
            rows.add((row instanceof SkillCategoryBean.CateInfoBean ? "# " : "") + row.getName());
        }
        assertEquals("[# Games, Chess, # Music, Singing]", rows.toString());

        // At 720x1280 the last skill's name lies in sight.
        ViewGroup screen = PhoneScreen.layOut((ViewGroup) page.getWindow().getDecorView());
        ArrayList<View> names = new ArrayList<>();
        list.findViewsWithText(names, "Singing", View.FIND_VIEWS_WITH_TEXT);
        Rect name = new Rect(0, 0, names.get(0).getWidth(), names.get(0).getHeight());
        screen.offsetDescendantRectToMyCoords(names.get(0), name);
        assertTrue(names.get(0).isShown() && !name.isEmpty() && name.top >= 0 && name.bottom <= 1280);
    }

    private static RecyclerView findList(View view) {
        if (view instanceof RecyclerView) {
            return (RecyclerView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
