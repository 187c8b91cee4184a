/*
 * Hosts two PretendPageFragment pages, a shop list and an owned list, in one container and
 * switches between them with two tab labels. The launch URI's "type" query parameter picks the
 * starting tab: "1" opens the owned list and any other value opens the shop list. selectTab does
 * most of the work: it colours the tabs, hides the visible page, and adds or shows the target page
 * in one transaction. Through showFragment it also installs a listener that moves between tabs,
 * reloads the lists and carries the selected item index from one page to the other through
 * pendingPosition. After the activity is recreated, the pages are found again by their tags, so
 * selectTab shows them instead of adding new ones.
 */
package com.pelmevio.pretend;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import android.support.v4.app.FragmentTransaction;

import com.bytedance.apm.agent.v2.instrumentation.ActivityAgent;
import com.bralefen.R;
import com.bralefen.base.BaseFragmentActivity;

/**
 * 伪装道具入口
 */
public class PretendActivity extends BaseFragmentActivity {

    public static final int TAB_PRETEND = 0;
    public static final int TAB_MY_PRETEND = 1;

    private TextView pretendTab;
    private TextView myPretendTab;
    private ImageView backButton;

    private PretendPageFragment pretendFragment;
    private PretendPageFragment myPretendFragment;
    /**
     * Holds the last item index reported by either page; -1 means none. Any other value is applied
     * to whichever page showFragment shows next.
     */
    private int pendingPosition = -1;

    /**
     * Set in onCreate before initViews; selectTab compares against it to choose the slide
     * direction.
     */
    public int tabIndex= TAB_PRETEND;

    public PretendPageFragment currentFragment;

    public static void start(Context context) {
        Intent starter = new Intent(context, PretendActivity.class);
        context.startActivity(starter);
    }

    /**
     * onCreate reads the URI's "type" query parameter to pick the starting tab.
     */
    public static void startWithUri(Context context, Uri data) {
        Intent starter = new Intent(context, PretendActivity.class);
        starter.setData(data);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ActivityAgent.a("com.pelmevio.pretend.PretendActivity", "onCreate", true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aR);
        Intent intent = getIntent();
        // Without data the default shop tab stays; a missing "type" value or any value other than
        // "1" also gives the shop tab.
        if(intent != null){
            Uri uri = intent.getData();
            if (uri != null) {
                String type = uri.getQueryParameter("type");
                if(TextUtils.equals(type, "1")){
                    tabIndex = TAB_MY_PRETEND;
                }else{
                    tabIndex = TAB_PRETEND;
                }
            }
        }

        // Fragments that were added before recreation are looked up by their tags. The owned page
        // counts as current only when it exists and is not hidden; otherwise the shop page is
        // used, and that may be null.
        if (savedInstanceState != null) {
            pretendFragment = (PretendPageFragment) getSupportFragmentManager().findFragmentByTag("pretend_fragment");
            myPretendFragment = (PretendPageFragment) getSupportFragmentManager().findFragmentByTag("my_pretend_fragment");
            currentFragment = (myPretendFragment != null && !myPretendFragment.isHidden()) ? myPretendFragment : pretendFragment;
        }

        initViews();
        ActivityAgent.a("com.pelmevio.pretend.PretendActivity", "onCreate", false);
    }

    @Override
    protected void onResume() {
        ActivityAgent.a("com.pelmevio.pretend.PretendActivity", "onResume", true);
        super.onResume();
        ActivityAgent.a("com.pelmevio.pretend.PretendActivity", "onResume", false);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    private void initViews() {
        pretendTab = findViewById(R.id.Gq);
        pretendTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(TAB_PRETEND);
            }
        });

        myPretendTab = findViewById(R.id.Aj);
        myPretendTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(TAB_MY_PRETEND);
            }
        });

        backButton = findViewById(R.id.dl);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PretendActivity.this.finish();
            }
        });

        // The dimmed colour marks the inactive tab and opaque white marks the active one;
        // selectTab repeats this for each tab.
        myPretendTab.setTextColor(Color.parseColor("#66D8D8D8"));
        pretendTab.setTextColor(Color.parseColor("#FFFFFFFF"));
        // Here the index equals tabIndex, so no slide animation is set; for example, a URI with
        // type=1 gives old index 1 and new index 1.
        selectTab(tabIndex);
    }

    private void hideFragment(FragmentTransaction transaction, PretendPageFragment fragment){
        // Hiding is skipped when the target is already current, so selecting the same tab again
        // keeps it visible.
        if(currentFragment != null && currentFragment != fragment){
            transaction.hide(currentFragment);
        }
    }

    /**
     * Runs on every tab switch, so the listener is replaced each time and callbacks always come
     * from the page being shown.
     */
    private void showFragment(PretendPageFragment fragment){
        currentFragment = fragment;
        if(pendingPosition != -1){
            currentFragment.setSelectedIndex(pendingPosition);
        }
        currentFragment.setOperateListener(new PretendPageFragment.OnPageFragmentOperateListener() {
            @Override
            public void onBuyAction() {
                // 跳到商城展示界面
                selectTab(TAB_PRETEND);
            }

            @Override
            public void onSelectedChanged(int index) {
                // 记住当前选中的记录，当切换TAB重新加载数据之后，恢复选中
                pendingPosition = index;
            }

            @Override
            public void onUseAction() {
                // 刷新我的伪装列表
                if(myPretendFragment != null){
                    myPretendFragment.loadData();
                }
            }

            @Override
            public void onRefreshAction() {
                // 刷新两个列表
                if(pretendFragment != null){
                    pretendFragment.loadData();
                }
                if(myPretendFragment != null){
                    myPretendFragment.loadData();
                }
            }
        });
    }

    public void selectTab(int index) {
        int oldIndex = tabIndex;
        tabIndex = index;
        FragmentTransaction transaction;
        transaction = getSupportFragmentManager().beginTransaction();
        // Moving from the shop tab (0) to the owned tab (1) uses the F/G pair and the reverse uses
        // H/I; equal indices get no custom animation.
        if(tabIndex > oldIndex){
            transaction.setCustomAnimations(R.anim.F, R.anim.G);
        }else if(tabIndex < oldIndex){
            transaction.setCustomAnimations(R.anim.H, R.anim.I);
        }
        switch (tabIndex) {
            case TAB_PRETEND:
                myPretendTab.setTextColor(Color.parseColor("#66D8D8D8"));
                pretendTab.setTextColor(Color.parseColor("#FFFFFFFF"));

                // 隐藏当前显示的其他fragment
                hideFragment(transaction, pretendFragment);

                //显示pretendFragment
                if (pretendFragment == null) {
                    // Created on the first visit only; later visits show the existing instance,
                    // which keeps its loaded state.
                    pretendFragment = new PretendPageFragment(PretendListFragment.MODE_SHOP);
                    transaction.add(R.id.Go, pretendFragment,"pretend_fragment");
                } else {
                    transaction.show(pretendFragment);
                }

                showFragment(pretendFragment);
                break;
            case TAB_MY_PRETEND:
                myPretendTab.setTextColor(Color.parseColor("#FFFFFFFF"));
                pretendTab.setTextColor(Color.parseColor("#66D8D8D8"));

                // 隐藏当前显示的其他fragment
                hideFragment(transaction, myPretendFragment);

                //显示myPretendFragment
                if (myPretendFragment == null) {
                    myPretendFragment = new PretendPageFragment(PretendListFragment.MODE_OWNED);
                    transaction.add(R.id.Go, myPretendFragment,"my_pretend_fragment");
                } else {
                    transaction.show(myPretendFragment);
                }

                showFragment(myPretendFragment);
                break;
        }
        // Called on every selectTab, including when the tab already shown is selected again.
        currentFragment.onPageVisible();
        // Unlike commit, this does not throw when the activity's state is already saved; in that
        // case the change may be lost on restore.
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onRestart() {
        ActivityAgent.a("com.pelmevio.pretend.PretendActivity", "onRestart", true);
        super.onRestart();
        ActivityAgent.a("com.pelmevio.pretend.PretendActivity", "onRestart", false);
    }

    @Override
    public void onStart() {
        ActivityAgent.a("com.pelmevio.pretend.PretendActivity", "onStart", true);
        super.onStart();
        ActivityAgent.a("com.pelmevio.pretend.PretendActivity", "onStart", false);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        ActivityAgent.a("com.pelmevio.pretend.PretendActivity", "onWindowFocusChanged", true);
        super.onWindowFocusChanged(hasFocus);
    }
}
