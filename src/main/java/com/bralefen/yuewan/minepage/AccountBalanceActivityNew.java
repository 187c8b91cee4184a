/*
 * Shows the user's wallet screen: two balance counts, buttons and rows that open in-app H5 pages,
 * and a list of wallet menu entries. initView binds the views, wires the click handlers and asks
 * the server once for the menu list, which it hands to the RecyclerView adapter. Each onResume
 * fetches the pocket data again. The response is stored in WalletManager under the account uid,
 * sets the two balance labels and which action views are shown, and then starts a self-info
 * request whose result is saved to the user stores.
 */
package com.bralefen.yuewan.minepage;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.engine.utils.JSONUtils;
import com.bralefen.R;
import com.bralefen.base.BaseActivity;
import com.bralefen.bean.AuchorMeBean;
import com.bralefen.bean.wallet.PocketBean;
import com.bralefen.bean.wallet.WalletBean;
import com.bralefen.h5.H5UrlConstants;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.JsonRequestListener;
import com.bralefen.network.Request.ModelAdapterRequest;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.payment.PaymentActivity;
import com.bralefen.profile.loader.WalletBeanParser;
import com.bralefen.user.UserHttpManager;
import com.bralefen.user.UserUtils;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.JumpUtils;
import com.bralefen.utils.ViewUtils;
import com.bralefen.views.TopBarView;
import com.bralefen.wallet.MyWalletCache;
import com.bralefen.wallet.WalletManager;
import com.bralefen.yuewan.adapter.WalletAdapter;
import com.bralefen.yuewan.bean.WalletSateBean;
import com.bralefen.yuewan.minepage.auth.AuthIdentityAct;
import com.bralefen.yuewan.net.HttpNetHelper;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountBalanceActivityNew extends BaseActivity {

    private ConstraintLayout root;
    private TopBarView topBarView;
    private TextView voiceBeanNum;
    private Button voiceBeanRechargeBtn;
    private LinearLayout user_receive_container;
    private TextView userVoiceCoinNum;
    private Button userVoiceCoinReplaceBtn;
    private Button userVoiceCoinDrawBtn;
    private TextView billTitle;
    private FrameLayout billContainer;
    private LinearLayout withdrawContainer;
    private FrameLayout clanContainer;
    private FrameLayout anchorContainer;
    /**
     * Lists the menu entries from the wallet-menus request, which is sent in initView and not on
     * resume.
     */
    private RecyclerView mMineWalletRv;
    /**
     * Created in initView before the menu request is sent, so the response always finds an adapter
     * to fill.
     */
    private WalletAdapter mWalletAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_balance_new);
        // initView must run after setContentView, since every findViewById lookup reads the
        // inflated layout.
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetching on each resume means a balance changed while a launched page was in front is
        // shown when the user comes back.
        loadMyPocket();
    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    private void initView() {
        mMineWalletRv = findViewById(R.id.mine_wallet_rv);
        mMineWalletRv.setLayoutManager(new LinearLayoutManager(this));
        root = findViewById(R.id.root);
        topBarView = findViewById(R.id.top_bar_view);
        topBarView.mCenter.setText("我的钱包");
        voiceBeanNum = findViewById(R.id.voice_bean_num);
        voiceBeanRechargeBtn = findViewById(R.id.voice_bean_recharge_btn);
        user_receive_container = findViewById(R.id.user_receive_container);
        userVoiceCoinNum = findViewById(R.id.user_voice_coin_num);
        userVoiceCoinReplaceBtn = findViewById(R.id.user_voice_coin_replace_btn);
        userVoiceCoinDrawBtn = findViewById(R.id.user_voice_coin_draw_btn);
        billTitle = findViewById(R.id.bill_title);
        billContainer = findViewById(R.id.bill_container);
        withdrawContainer = findViewById(R.id.withdraw_container);
        clanContainer = findViewById(R.id.clan_container);
        anchorContainer = findViewById(R.id.anchor_container);
        voiceBeanRechargeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Recharge goes to the native payment screen, while the other actions here open H5
                // pages.
                PaymentActivity.startToActivity(AccountBalanceActivityNew.this, "voice_bean");
            }
        });

        userVoiceCoinReplaceBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sharing is turned off on every H5 page opened from this screen.
                JumpUtils.H5Inner.open(H5UrlConstants.EXCHANGE_URL)
                        .setShare(false)
                        .launch();
            }
        });

        userVoiceCoinDrawBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Withdrawing the coin balance needs real-name status; a user without it is sent
                // to identity verification instead of the withdraw page.
                if (UserUtils.isRealnameStatus()) {
                    JumpUtils.H5Inner.open(H5UrlConstants.NWITHDRAW_TYPE1_URL)
                            .setShare(false)
                            .launch();
                } else {
                    AuthIdentityAct.startToActivity();
                }

            }
        });

        billContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // NBILL_URL is a format string; the current uid fills its placeholder, so the bill
                // page shows the signed-in user's bills.
                JumpUtils.H5Inner.open(String.format(H5UrlConstants.NBILL_URL, UserUtilsLite.getUid()))
                        .setShare(false)
                        .launch();
            }
        });

        // The family and anchor rows open separate withdraw pages; updateBtnVisible later decides
        // whether each row is visible.
        clanContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JumpUtils.H5Inner.open(H5UrlConstants.FAMILY_WITHDRAW_URL)
                        .setShare(false)
                        .launch();
            }
        });

        anchorContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                JumpUtils.H5Inner.open(H5UrlConstants.NWITHDRAW_URL)
                        .setShare(false)
                        .launch();
            }
        });

        mWalletAdapter = new WalletAdapter();

        mMineWalletRv.setAdapter(mWalletAdapter);

        // Sent once per activity creation; a failed request leaves the list empty because
        // onFailure does nothing.
        HttpNetHelper.WalletMenus(new JsonRequestListener() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    // The "data" field is read as a string and parsed as an array of
                    // WalletSateBean. A missing field throws JSONException, which is only printed,
                    // and the adapter keeps its earlier contents.
                    List<WalletSateBean> walletMenus = JSONUtils.parseList(WalletSateBean[].class, jsonObject.getString("data"));
                    mWalletAdapter.setNewData(walletMenus);

                } catch (
                        JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpError error, int responseCode, String errorMsg, JSONObject arg) {

            }
        });

    }

    /**
     * balance fills the upper count and balance_voice_coin fills the coin count; both are printed
     * as plain numbers with no formatting.
     */
    private void updateData(PocketBean bean) {
        voiceBeanNum.setText(String.valueOf(bean.balance));
        userVoiceCoinNum.setText(String.valueOf(bean.balance_voice_coin));
    }

    private void loadMyPocket() {
        // A parser is set so the listener receives a WalletBean instead of raw JSON.
        ModelAdapterRequest request = new ModelAdapterRequest<>(1, HttpConstant.WALLET.pocketMyPocketUrl);
        request.setParser(new WalletBeanParser());
        request.setListener(new ModelRequestListener<WalletBean>() {
            @Override
            public void onAsyncResponse(WalletBean elem) {

            }

            @Override
            public void onResponse(WalletBean data) {
                // The response can arrive after the activity is destroyed; returning early keeps
                // it from touching views that are gone.
                if (isDestroy) {
                    return;
                }
                // Without an account object nothing is stored or shown, and the values already on
                // screen stay as they are.
                if (data != null && data.account != null) {
                    long balance = data.account.balance;
                    long balanceP = data.account.balance_p;
                    long voucherBalance = data.account.voucher_balance;
                    float balancePlay = data.account.balance_play_bean;
                    // Each balance is stored in WalletManager under the account uid before any
                    // view is updated.
                    WalletManager.setBalancePlay(data.account.uid, balancePlay);
                    WalletManager.setBalance(data.account.uid, balance);
                    WalletManager.setBalanceP(data.account.uid, balanceP);
                    WalletManager.setIncome(data.account.uid, data.account.income);
                    WalletManager.setSunBalance(data.account.uid, data.account.sun_balance);
                    WalletManager.setSunIncome(data.account.uid, data.account.sun_income);
                    WalletManager.setVoucherBalance(data.account.uid, voucherBalance);
                    // Pet data is optional. When present, its links go into static WalletManager
                    // fields and its balance goes into both MyWalletCache and WalletManager.
                    if (data != null && data.pets != null) {
                        WalletManager.petUrl = data.pets.url;
                        WalletManager.petPic = data.pets.pic;
                        WalletManager.petIcon = data.pets.icon;
                        MyWalletCache.setPetsBalance(data.pets.balance);
                        WalletManager.setPetsBalance(data.account.uid, data.pets.balance);
                    }
                    // The views are updated only after every store above has been written.
                    updateData(data.account);
                    updateBtnVisible(data);
                    // Also refreshes the saved user profile through a self-info request.
                    updataMyBraleFenVoucher(voucherBalance, data.account.frozen);
                }
            }

            @Override
            public void onFailure(HttpError error, int responseCode, String errorMsg, WalletBean response) {

            }
        });
        HttpClient.enqueue(request);
    }

    /**
     * Each of the four flags toggles one view. A false flag hides its view, so visibility follows
     * the latest response, not the layout default.
     */
    private void updateBtnVisible(WalletBean bean) {
        if (bean.enable_exchange) {
            ViewUtils.showView(userVoiceCoinReplaceBtn);
        } else {
            ViewUtils.hideView(userVoiceCoinReplaceBtn);
        }
        if (bean.enable_voice_withdraw) {
            ViewUtils.showView(userVoiceCoinDrawBtn);
        } else {
            ViewUtils.hideView(userVoiceCoinDrawBtn);
        }

        if (bean.enable_family_withdraw) {
            ViewUtils.showView(clanContainer);
        } else {
            ViewUtils.hideView(clanContainer);
        }

        if (bean.enable_anchor_withdraw) {
            ViewUtils.showView(anchorContainer);
        } else {
            ViewUtils.hideView(anchorContainer);
        }
    }


    private ModelRequest getMyPocketRequest() {
        return new ModelRequest(1, HttpConstant.WALLET.pocketMyPocketUrl);
    }


    /**
     * Requests the current user's own info; the listener below saves the result.
     */
    private void updataMyBraleFenVoucher(final long bralefenVoucher, long frozen) {
        UserHttpManager httpManager = new UserHttpManager();
        httpManager.getSelfInfo(new ModelRequestListener<AuchorMeBean>() {
            @Override
            public void onAsyncResponse(AuchorMeBean arg) {

            }

            @Override
            public void onResponse(AuchorMeBean auchorMeBean) {
                // Unlike loadMyPocket, which checks isDestroy, this checks isFinishing; a
                // finishing activity skips saving the profile.
                if (isFinishing()) {
                    return;
                }
                // The same bean is written to two stores, UserHttpManager first and then
                // UserUtils.
                UserHttpManager.saveUser(auchorMeBean);
                UserUtils.saveUserInfo(auchorMeBean);

            }

            @Override
            public void onFailure(HttpError error, int responseCode, String errorMsg, AuchorMeBean arg) {

            }
        });
    }

    @Override
    public void onRestart() {
        super.onRestart();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

    }

}
