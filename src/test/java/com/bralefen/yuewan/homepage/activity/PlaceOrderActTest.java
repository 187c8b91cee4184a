package com.bralefen.yuewan.homepage.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.arouter.routes.ARouter$$Group$$arouter;
import com.bralefen.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The order form opened from a serve category: the extras its route carries reach the form
 * through ARouter's injection, and the header shows the category's title.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaceOrderActTest {

    @Test
    public void formShowsTheRoutedCategory() {
        // On a device ARouter finds its own route tables in the dex files; here they are handed
        // in, as its register plugin would.
        ARouter.getInstance().addRouteGroup(new ARouter$$Group$$arouter());
        // The extras ServeCategoryItemHolder's PlaceOrderAct.startToActivity(cateId, skillId, title) puts.
        Intent route = new Intent(RuntimeEnvironment.getApplication(), PlaceOrderAct.class)
                .putExtra("cateId", 3).putExtra("skillId", 5).putExtra("title", "Singing");
        PlaceOrderAct form = Robolectric.buildActivity(PlaceOrderAct.class, route).setup().get();
        ShadowLooper.idleMainLooper();

        // The header is the form's first row.
        RecyclerView rows = form.findViewById(R.id.place_order_recycler_view);
        RecyclerView.Adapter adapter = rows.getAdapter();
        View header = adapter.onCreateViewHolder(rows, adapter.getItemViewType(0)).itemView;
        TextView typeName = header.findViewById(R.id.place_order_type_name);
        assertEquals("Singing", typeName.getText().toString());
        assertEquals(5, form.skillId);
    }
}
