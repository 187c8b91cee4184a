/*
 * Shows a single followed-anchor card: bindData takes the one content entry, keeps its author, and
 * sets the nickname, its colour treatment and the follow icon from that author's fields. Taps on
 * the follow icon and on the action view both arrive at onClick, which hands the stored author to
 * the PRoomAuthorListener set through setAuthorListener. bindData must run before any tap, or the
 * listener gets a null author; detaching from the window clears the author again.
 */
package com.bralefen.proom.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bralefen.R;
import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.NewNobleBean;
import com.bralefen.bean.feed.LiveFeed;
import com.bralefen.detail.gift.views.PRoomAuthorListener;
import com.bralefen.live.layout.bean.ContentsBean;

import java.util.List;

public class ProomMicFollowView extends FrameLayout implements View.OnClickListener {

    private LiveFeed feed;

    public ProomMicFollowView(@NonNull Context context) {
        super(context);
        initViews(context);
    }

    public ProomMicFollowView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public ProomMicFollowView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private View rootView;
    private ImageView followIcon;
    private TextView nicknameView;
    private TextView actionView;

    /**
     * May stay null, in which case both taps are ignored.
     */
    private PRoomAuthorListener authorListener;

    private void initViews(Context context) {
        // The layout is attached to this FrameLayout, so the findViewById calls below search its
        // children.
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.lu,this,true);
        followIcon = findViewById(R.id.HF);
        actionView = findViewById(R.id.HH);
        nicknameView = findViewById(R.id.HG);

        // Both clickable children share this view's onClick, which tells them apart by id.
        actionView.setOnClickListener(this);
        followIcon.setOnClickListener(this);
    }

    /**
     * Set by bindData from the single content entry and passed as-is to the listener, so it can be
     * null.
     */
    private AuchorBean author;

    public void bindData(List<ContentsBean> contentList) {
        // Only a list of exactly one entry is shown; null, empty or, say, two entries make the
        // card INVISIBLE, which still takes its layout space, unlike GONE.
        if (contentList == null || contentList.size() !=1){
            setVisibility(INVISIBLE);
            return;
        }

        ContentsBean bean = contentList.get(0);
        author = bean.getContent().getAuthor();

        // The follow icon is hidden both when the author is missing and when it is already
        // followed.
        followIcon.setVisibility(author==null || author.followed?GONE:VISIBLE);

        if(author!=null && author.new_noble!=null && author.new_noble.my_privilege!=null){
            NewNobleBean.PrivilegeBean mountPrivilege = author.new_noble.my_privilege.get(String.valueOf(12));
            NewNobleBean.PrivilegeBean kingPrivilege = author.new_noble.my_privilege.get(String.valueOf(9));

            // A gradient is used only when the privilege map has key "9" and lacks key "12"; every
            // other case takes the plain white branch.
            if(kingPrivilege!=null && mountPrivilege==null){
                int[] colors = {Color.parseColor("#FFF6A70C"), Color.parseColor("#FFFF7611"),Color.parseColor("#FFFF4B4B")};
                float[] positions = {0, 0.5f, 1};
                // The gradient runs from x 0 to text size times the character count of the view's
                // text at this point; for example 36 px and 5 characters end it at 180 px, and
                // CLAMP repeats the last colour beyond that.
                LinearGradient linearGradient = new LinearGradient(0, 0, nicknameView.getPaint().getTextSize() * nicknameView.getText().length(), 0, colors, positions, Shader.TileMode.CLAMP);
                nicknameView.getPaint().setShader(linearGradient);
            }else {
                // The shader is cleared explicitly because the Paint is kept between binds, so a
                // gradient from an earlier author would otherwise remain.
                nicknameView.getPaint().setShader(null);
                nicknameView.setTextColor(Color.WHITE);
            }
            nicknameView.setText(author.nickname);

        }else {
            nicknameView.setText( author!=null ? author.nickname : null);
            nicknameView.getPaint().setShader(null);
            nicknameView.setTextColor(Color.WHITE);
        }
        // An empty or null nickname hides the text view rather than leaving blank space.
        nicknameView.setVisibility(TextUtils.isEmpty(nicknameView.getText().toString())?GONE:VISIBLE);
        setVisibility(VISIBLE);

    }

    public void setAuthorListener(PRoomAuthorListener authorListener) {
        this.authorListener = authorListener;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.HF: //关注
              if(authorListener!=null){
                  authorListener.onAuthorClick(author);
              }
                break;

            case R.id.HH:
                if (authorListener!=null){
                    authorListener.onAuthorDetail(author);
                }
                break;

            default:
                break;
        }
    }

    public void setFeed(LiveFeed feed) {
        this.feed = feed;
    }


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Clicks after detaching hand null to the listener until bindData runs again.
        author=null;
    }
}
