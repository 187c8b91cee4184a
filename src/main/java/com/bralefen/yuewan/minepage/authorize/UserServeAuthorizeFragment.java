/*
 * Shows and submits a user's skill authorization form with a qualification image, a verification
 * video, a recorded voice clip, skill and hobby tags and a text introduction. onViewCreated binds
 * each section, then uses auth_status to choose between showing the completion view, loading saved
 * authorization data, or loading only the tag definitions. The record holder keeps the image,
 * video and voice data that the pick dialogs, onActivityResult, the reload path and the submit
 * check all share. On submit, the holder uploads pending media first when it needs to, and
 * startSubmit then calls the helper, which on success shows the completion view and posts the
 * skill ids on the event bus.
 */
package com.bralefen.yuewan.minepage.authorize;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.R;
import com.bralefen.base.BaseFragment;
import com.bralefen.main.media.gallery.LocalMediaData;
import com.bralefen.main.media.gallery.MediaPrepareActivity;
import com.bralefen.main.square.publish.PlayVoiceView;
import com.bralefen.main.square.question.util.NameLengthFilter;
import com.bralefen.manager.EventBusManager;
import com.bralefen.network.HttpUtils;
import com.bralefen.tagging.bean.Tag;
import com.bralefen.utils.ToastUtils;
import com.bralefen.utils.ViewUtils;
import com.bralefen.views.common.ViewLoading;
import com.bralefen.yuewan.bean.ConditionBean;
import com.bralefen.yuewan.minepage.authorize.bean.AuthAttrBean;
import com.bralefen.yuewan.minepage.authorize.util.UserServeAuthorizeHelper;
import com.bralefen.yuewan.reserve.bean.AuthInfoBean;
import com.bralefen.yuewan.reserve.bean.SkillCategoryBean;
import com.bralefen.yuewan.reserve.view.ServeTagContainerLayout;
import com.bralefen.yuewan.widget.BottomWhiteDialog;
import com.jakewharton.rxbinding3.view.RxView;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import kotlin.Unit;

/**
 * The route path is the same string newInstance passes as fragment_path, so the secondary activity
 * can look up this fragment by it.
 */
@Route(path = "/mine/fragment/user_authorize")
public class UserServeAuthorizeFragment extends BaseFragment {
    /**
     * Request code for the video picker; onActivityResult compares against it to tell a video
     * result from an image result.
     */
    private static final int RESULT_VIDEO_VERIFY = 1003;

    /**
     * Read once in onViewCreated to pick the initial load path. Values 0, 1 and 2 each have a
     * branch; any other value leaves the form empty and loads nothing.
     */
    private int auth_status;
    public String user_skill_id;
    /**
     * Parsed with Integer.parseInt after a successful submit, so it must hold a decimal integer by
     * then. requestData overwrites it with the id from the server.
     */
    public String skill_id;

    private UserServeAuthorizeHelper helper;
    private ViewLoading loading;

    private ConstraintLayout auth_pic_container;
    private TextView auth_pic_title;
    private TextView auth_pic_desc;
    private SimpleDraweeView auth_pic_content;

    private ConstraintLayout auth_video_container;
    private TextView auth_video_title;
    private TextView auth_video_desc;
    private SimpleDraweeView auth_video_content;
    private ImageView video_play_btn;

    private ConstraintLayout auth_skill_container;
    private TextView auth_skill_title;
    private TextView auth_skill_desc;
    private ServeTagContainerLayout auth_skill_tag;

    private ConstraintLayout auth_hobby_container;
    private TextView auth_hobby_title;
    private TextView auth_hobby_desc;
    private ServeTagContainerLayout auth_hobby_tag;

    private ConstraintLayout auth_voice_container;
    private TextView auth_voice_title;
    private TextView auth_voice_desc;
    private ImageView auth_voice_ic;
    private PlayVoiceView auth_voice_content;

    private FrameLayout auth_introduce_container;
    private TextView auth_introduce_title;
    private TextView auth_introduce_count;
    public EditText auth_introduce_content;

    private FrameLayout submit_container;
    private Button submit;

    /**
     * Created in initVoiceAuthView. It holds the chosen image, video and voice data, so every
     * dialog and the submit check read it from here.
     */
    public UserAuthRecordHolder recordHolder;

    private ConstraintLayout complete_container;


    /**
     * Opens the generic secondary activity through ARouter rather than returning a fragment. It
     * passes this fragment's route plus the ids and status as extras, and builds the title by
     * formatting the string resource with skillName.
     */
    public static void newInstance(Context context, String skillName, String skill_id, String user_skill_id, int auth_status) {
        ARouter.getInstance()
                .build("/play/activity/secondary")
                .withString("fragment_path", "/mine/fragment/user_authorize")
                .withString("title", String.format(context.getString(R.string.oc), skillName))
                .withInt("auth_status", auth_status)
                .withString("skill_id", skill_id) // 此为skill id
                .withString("user_skill_id", user_skill_id) // 此为user skill id
                .navigation();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.kt, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // The order of these calls matters. recordHolder is created in initVoiceAuthView, and
        // initPlaceHolderView hides complete_container before the status branch may show it again.
        super.onViewCreated(view, savedInstanceState);
        helper = UserServeAuthorizeHelper.bind(this);
        initLoadingView((ViewGroup) view);
        initPicAuthView(view);
        initVideoAuthView(view);
        initSkillAuthView(view);
        initHobbyAuthView(view);
        initVoiceAuthView(view);
        initIntroduceAuthView(view);
        initSubmitAuthView(view);
        // initial place holder view
        initPlaceHolderView(view);
        // With status 0, only the completion view is shown. Status 1 loads saved data with the
        // current selections, and status 2 loads only the label definitions with nothing selected.
        if (auth_status == 0) {
            complete_container.setVisibility(View.VISIBLE);
        } else if (auth_status == 1) {
            requestData();
        } else if (auth_status == 2) {
            requestAttrDada();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Runs on every stop, so voice playback does not go on while the fragment is not visible.
        auth_voice_content.clearVideo();
    }

    private void initPlaceHolderView(View view) {
        complete_container = view.findViewById(R.id.jc);
        complete_container.setVisibility(View.GONE);
    }

    private void initSubmitAuthView(View view) {
        submit_container = view.findViewById(R.id.Qj);
        submit = view.findViewById(R.id.Qh);
        // throttleFirst lets through only the first click in each 500 ms window, which keeps a
        // double tap from starting two uploads or submissions.
        RxView.clicks(submit)
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .subscribe(new Consumer<Unit>() {
                    @Override
                    public void accept(Unit unit) throws Exception {
                        recordHolder.dismissLoading();
                        // 判断关于网络连接的问题
                        if (!HttpUtils.isNetworkConnected(getContext())) {
                            ToastUtils.showToast(getContext(), R.string.jO);
                            return;
                        }

                        // This only fails when both the image and the video are missing; either
                        // one alone passes. In that case the image check matches first, so the
                        // user sees the image prompt.
                        if (recordHolder.getImageData() == null && recordHolder.getVideoVerifyData() == null) {
                            if (recordHolder.getImageData() == null) {
                                ToastUtils.showToast(getContext(), "请先上传资质图");
                                return;
                            }
                            if (recordHolder.getVideoVerifyData() == null) {
                                ToastUtils.showToast(getContext(), "请先上传视频");
                                return;
                            }
                        }
                        if (recordHolder.getRecordData() == null) {
                            ToastUtils.showToast(getContext(), "请先上传语音");
                            return;
                        }
                        // Tag selection is required only for sections still visible after
                        // updateAuthLabels. A hidden section, such as one with no attribute
                        // definitions, is skipped.
                        if (auth_skill_container.getVisibility() == View.VISIBLE &&
                                (auth_skill_tag.getSelectedMap() == null || auth_skill_tag.getSelectedMap().isEmpty())) {
                            ToastUtils.showToast(getContext(), "请选择技能等级");
                            return;
                        }

                        if (auth_hobby_container.getVisibility() == View.VISIBLE &&
                                (auth_hobby_tag.getSelectedMap() == null || auth_hobby_tag.getSelectedMap().isEmpty())) {
                            ToastUtils.showToast(getContext(), "请选择技能标签");
                            return;
                        }

                        // startUpload returns true when media still have to be uploaded.
                        // Submission then waits for onUploadSuccess, which calls startSubmit; on
                        // false, the form is submitted straight away.
                        boolean need_upload = recordHolder.startUpload();
                        if (!need_upload) {
                            startSubmit();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {

                    }
                });
    }

    /**
     * Shared end point of both submit paths, the direct one and the one after an upload.
     */
    private void startSubmit() {
        helper.submitSkillAuth(new UserServeAuthorizeHelper.Result() {
            @Override
            public void onSuccess() {
                complete_container.setVisibility(View.VISIBLE);
                // The posted bean carries both ids, so receivers on the event bus can tell which
                // skill finished authorization. parseInt throws if either id is null or not
                // numeric.
                SkillCategoryBean.SkillListBean bean = new SkillCategoryBean.SkillListBean();
                bean.setUser_skill_id(Integer.parseInt(user_skill_id));
                bean.setId(Integer.parseInt(skill_id));
                EventBusManager.getInstance().getBus().post(bean);
            }

            @Override
            public void onFail(String msg) {
                ToastUtils.showToast(getContext(), msg);
            }
        });
    }

    private void initIntroduceAuthView(View view) {
        auth_introduce_title = view.findViewById(R.id.cG);
        auth_introduce_container = view.findViewById(R.id.cD);
        auth_introduce_content = view.findViewById(R.id.cE);
        auth_introduce_count = view.findViewById(R.id.cF);
        // Replaces any filters set in the layout with this one length filter. The 100 limit is
        // applied under NameLengthFilter's own counting rules.
        InputFilter[] filters = {new NameLengthFilter(100)};
        auth_introduce_content.setFilters(filters);
    }

    private void initVoiceAuthView(View view) {
        auth_voice_container = view.findViewById(R.id.cU);
        auth_voice_title = view.findViewById(R.id.cY);
        auth_voice_desc = view.findViewById(R.id.cW);
        auth_voice_ic = view.findViewById(R.id.cX);
        auth_voice_content = view.findViewById(R.id.cV);
        auth_voice_content.setBackgroundResource(R.drawable.Ay);
        // Tapping either the player or the placeholder icon opens the recorder state, so the user
        // can record again after a clip exists.
        auth_voice_content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recordHolder.showRecordState();
            }
        });
        auth_voice_ic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recordHolder.showRecordState();
            }
        });

        recordHolder = new UserAuthRecordHolder();
        recordHolder.bindView(view.findViewById(R.id.WH));
        // The listener is set right after creation. The upload-success callback is what continues
        // the submit when startUpload returned true.
        recordHolder.onCreate(0);
        recordHolder.setOnEventListener(new UserAuthRecordHolder.OnEventListener() {
            @Override
            public void onUploadSuccess() {
                startSubmit();
            }

            @Override
            public void onUseVoice(LocalMediaData data) {
                // The view is updated before the data is stored. updateVoiceData may rescale the
                // bean's duration in place, so the holder keeps the scaled value.
                updateVoiceData(data);
                recordHolder.setRecordData(data);
            }

            @Override
            public void onDelete() {
                // Deleting swaps the player back to the record icon, the reverse of what
                // updateVoiceData does.
                ViewUtils.hideView(auth_voice_content);
                ViewUtils.showView(auth_voice_ic);
            }
        });
    }

    private void initSkillAuthView(View view) {
        auth_skill_container = view.findViewById(R.id.cL);
        auth_skill_title = view.findViewById(R.id.cO);
        auth_skill_desc = view.findViewById(R.id.cM);
        auth_skill_tag = view.findViewById(R.id.cN);
        // Defaults that updateLabels may later override from the attribute type: one pick for
        // skills, three for hobbies.
        auth_skill_tag.setMaxSelectedTagCount(1);
        auth_skill_tag.mTagTitleTv.setVisibility(View.GONE);
        auth_skill_tag.mTagTitleCountTv.setVisibility(View.GONE);
    }

    private void initHobbyAuthView(View view) {
        auth_hobby_container = view.findViewById(R.id.cj);
        auth_hobby_title = view.findViewById(R.id.cm);
        auth_hobby_desc = view.findViewById(R.id.ck);
        auth_hobby_tag = view.findViewById(R.id.cl);
        auth_hobby_tag.setMaxSelectedTagCount(3);
        auth_hobby_tag.mTagTitleTv.setVisibility(View.GONE);
        auth_hobby_tag.mTagTitleCountTv.setVisibility(View.GONE);
    }

    private void initVideoAuthView(View view) {
        auth_video_container = view.findViewById(R.id.cP);
        auth_video_title = view.findViewById(R.id.cT);
        auth_video_desc = view.findViewById(R.id.cR);
        video_play_btn = view.findViewById(R.id.Xb);
        auth_video_content = view.findViewById(R.id.cQ);
        auth_video_content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog changes with the state. The first item reads as a re-upload when a
                // video exists, and a delete item appears only then.
                String label = "上传视频";
                if (recordHolder.getVideoVerifyData() != null) {
                    label = "重新上传";
                }
                BottomWhiteDialog.Builder builder = new BottomWhiteDialog.Builder().setFirstItem(label, new BottomWhiteDialog.MyClickListener() {
                    @Override
                    public void onMyClickListener(View view) {
                        // Starts the picker with media type 2, a single item and the duration
                        // bounds 3000 and 15999. It uses RESULT_VIDEO_VERIFY so onActivityResult
                        // can pick out this result.
                        MediaPrepareActivity.builder()
                                .setMediaType(2)
                                .setMaxCount(1)
                                .setMinDuration(3000)
                                .setMaxDuration(15999)
                                .start(UserServeAuthorizeFragment.this.getActivity(), RESULT_VIDEO_VERIFY);
                    }
                });
                if (recordHolder.getVideoVerifyData() != null) {
                    builder.setSecondItem("删除", new BottomWhiteDialog.MyClickListener() {
                        @Override
                        public void onMyClickListener(View view) {
                            // Clearing the holder before refreshVideoView makes the view take its
                            // empty branch.
                            recordHolder.setVideoVerifyData(null);
                            refreshVideoView();
                        }
                    });
                }
                builder.build(getActivity());
            }
        });
    }

    private void refreshVideoView() {
        if (recordHolder.getVideoVerifyData() != null) {
            // Local files need the file scheme added before Fresco can load the thumbnail path.
            FrescoImageLoader.getInstance().loadImage(auth_video_content, FrescoImageLoader.addFileScheme(recordHolder.getVideoVerifyData().thumb));
            ViewUtils.showView(video_play_btn);
        } else {
            // An empty URI clears the drawee, and the play button is hidden because there is no
            // video to play.
            auth_video_content.setImageURI("");
            ViewUtils.hideView(video_play_btn);
        }
    }

    private void initPicAuthView(View view) {
        auth_pic_container = view.findViewById(R.id.cH);
        auth_pic_title = view.findViewById(R.id.cK);
        auth_pic_desc = view.findViewById(R.id.cJ);
        auth_pic_content = view.findViewById(R.id.cI);
        auth_pic_content.setImageURI(FrescoImageLoader.getResourceUrl(R.drawable.oi));
        auth_pic_content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String label = "相册/拍一张";
                if (recordHolder.getImageData() != null) {
                    label = "重新上传";
                }
                BottomWhiteDialog.Builder builder = new BottomWhiteDialog.Builder().setFirstItem(label, new BottomWhiteDialog.MyClickListener() {
                    @Override
                    public void onMyClickListener(View view) {
                        // The image picker starts without a request code. In onActivityResult, any
                        // non-empty parsed result is treated as the image.
                        MediaPrepareActivity.builder()
                                .setMediaType(1)
                                .setMaxCount(1)
                                .start(getActivity());
                    }
                });
                if (recordHolder.getImageData() != null) {
                    builder.setSecondItem("删除", new BottomWhiteDialog.MyClickListener() {
                        @Override
                        public void onMyClickListener(View view) {
                            recordHolder.setImageData(null);
                            auth_pic_content.setImageURI("");
                        }
                    });
                }
                builder.build(getActivity());
            }
        });
    }

    /**
     * Any result that parseResult turns into a non-empty list is stored as the image. Only when
     * that list is empty and the request code matches the video code is the video read from the
     * "param1" extra.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data != null) {
            List<LocalMediaData> datas = MediaPrepareActivity.parseResult(requestCode, resultCode, data);
            if (datas != null && datas.size() > 0) {
                recordHolder.setImageData(datas.get(0));
                FrescoImageLoader.getInstance().loadImage(auth_pic_content, FrescoImageLoader.addFileScheme(datas.get(0).path));
            } else {
                // is video return
                if (RESULT_VIDEO_VERIFY == requestCode) {
                    List<LocalMediaData> medias = data.getParcelableArrayListExtra("param1");
                    if (medias != null && medias.size() > 0) {
                        recordHolder.setVideoVerifyData(medias.get(0));
                        refreshVideoView();
                    }
                }
            }
        }
    }

    /**
     * The root view must be a ViewGroup. The loading view is added on top of it and starts hidden.
     */
    private void initLoadingView(ViewGroup rootView) {
        loading = new ViewLoading(getContext());
        rootView.addView(loading);
        loading.setVisibility(View.GONE);
    }


    /**
     * The bean is changed in place: durations under 1000 are multiplied by 1000. For example, 12
     * becomes 12000, while 4500 stays as it is.
     */
    private void updateVoiceData(LocalMediaData bean) {
        if (bean.duration < 1000) {
            bean.duration *= 1000;
        }
        auth_voice_content.initData(bean);
        ViewUtils.showView(auth_voice_content);
        ViewUtils.hideView(auth_voice_ic);
    }

    /**
     * Restores saved authorization data into the form and the holder. Network media are wrapped
     * with fromNetImage, so the submit check sees them as already present.
     */
    private void updateAuthInfoData(AuthInfoBean bean) {
        if (bean.getImage() != null) {
            // A server URL is loaded directly, without the file scheme added for local picks.
            FrescoImageLoader.getInstance().loadImage(auth_pic_content, bean.getImage().getUrl());
            recordHolder.setImageData(LocalMediaData.fromNetImage(bean.getImage()));
        }

        if (bean.getVoice() != null) {
            LocalMediaData voice = LocalMediaData.fromNetImage(bean.getVoice());
            updateVoiceData(voice);
            recordHolder.setRecordData(voice);
        }

        if (bean.getVideo() != null) {
            LocalMediaData success = LocalMediaData.fromNetImage(bean.getVideo());
            // Uses the same scaling rule as updateVoiceData: a duration of 8 becomes 8000.
            if (success.duration < 1000) {
                success.duration *= 1000;
            }
            recordHolder.setVideoVerifyData(success);
            refreshVideoView();
        }

        // The introduction is set only when the server sent one, so an empty value does not wipe
        // out text already typed.
        if (!TextUtils.isEmpty(bean.getContent())) {
            auth_introduce_content.setText(bean.getContent());
        }

        // 更新标签
        updateAuthLabels(bean.getAttrs_arr(), bean.getAttrs(), bean.getLabels());
    }

    /**
     * attrs holds the tag definitions, and the two condition lists hold the user's current
     * selections. An attribute is routed by key: "attr_value_id" goes to skills and
     * "label_value_id" to hobbies, and any other key is ignored.
     */
    private void updateAuthLabels(List<AuthAttrBean> attrs, List<ConditionBean> skillConditions, List<ConditionBean> hobbyConditions) {
        // 如果全部为空，隐藏标签模块
        if (attrs == null || attrs.size() == 0) {
            auth_skill_container.setVisibility(View.GONE);
            auth_hobby_container.setVisibility(View.GONE);
        } else {
            for (AuthAttrBean bean : attrs) {
                if (TextUtils.equals(bean.getKey(), "attr_value_id")) {
                    updateLabels(auth_skill_tag, bean, skillConditions);
                    auth_skill_container.setVisibility(View.VISIBLE);
                } else if (TextUtils.equals(bean.getKey(), "label_value_id")) {
                    updateLabels(auth_hobby_tag, bean, hobbyConditions);
                    auth_hobby_container.setVisibility(View.VISIBLE);
                }
            }
            // 如果标签数量为0也需要隐藏
            if (auth_skill_tag.getChildTags() == null || auth_skill_tag.getChildTags().size() == 0) {
                auth_skill_container.setVisibility(View.GONE);
            }
            if (auth_hobby_tag.getChildTags() == null || auth_hobby_tag.getChildTags().size() == 0) {
                auth_hobby_container.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Builds one tag per condition, using the display name as text and the value as val. A tag
     * starts out selected when any entry in conditionBeans has the same name; names are compared,
     * not values.
     */
    private void updateLabels(ServeTagContainerLayout layout, AuthAttrBean bean, @Nullable List<ConditionBean> conditionBeans) {
        List<Tag> tags = new ArrayList<>();
        for (ConditionBean conditionBean : bean.getCondition()) {
            Tag tag = new Tag();
            tag.text = conditionBean.getName();
            tag.val = String.valueOf(conditionBean.getVal());

            // 判断是否有选中的值
            if (conditionBeans != null && !conditionBeans.isEmpty()) {
                for (ConditionBean selected : conditionBeans) {
                    if (TextUtils.equals(selected.getName(), conditionBean.getName())) {
                        tag.selected = true;
                    }
                }
            }
            tags.add(tag);
        }
        // A type of "radio" allows one pick and "checkbox" allows three. Any other type keeps the
        // limit set in the section's init method.
        if (TextUtils.equals(bean.getType(), "radio")) {
            layout.setMaxSelectedTagCount(1);
        } else if (TextUtils.equals(bean.getType(), "checkbox")) {
            layout.setMaxSelectedTagCount(3);
        }
        layout.addTags(tags);
    }

    private void requestData() {
        helper.requestData(new UserServeAuthorizeHelper.AuthResult() {
            @Override
            public void onSuccess(AuthInfoBean bean) {
                // The server's skill id replaces the one passed in, and this id is the one posted
                // after submit.
                skill_id = String.valueOf(bean.getSkill_id());
                updateAuthInfoData(bean);
            }

            @Override
            public void onFail() {

            }
        });
    }

    private void requestAttrDada() {
        helper.requestAttr(new UserServeAuthorizeHelper.AttrResult() {
            @Override
            public void onSuccess(List<AuthAttrBean> attrBeans) {
                // Passing null selections leaves every tag unselected, since updateLabels skips
                // matching when the list is null.
                updateAuthLabels(attrBeans, null, null);
            }

            @Override
            public void onFail() {

            }
        });
    }

    /**
     * Values are joined with commas between them. The skill list allows one pick unless the
     * attribute type is checkbox.
     */
    public String getSkillLabels() {
        // For example, selected tags with vals 2 and 5 give "2,5". Nothing selected, or a null
        // map, gives an empty string.
        StringBuilder builder = new StringBuilder();
        if (auth_skill_tag != null && auth_skill_tag.getSelectedMap() != null) {
            for (Map.Entry<Integer, Tag> set : auth_skill_tag.getSelectedMap().entrySet()) {
                if (builder.length() > 0) {
                    builder.append(",");
                }
                builder.append(set.getValue().val);
            }
        }
        return builder.toString();
    }

    /**
     * Unlike getSkillLabels, a comma follows every value, so vals 4 and 7 give "4,7,". Nothing
     * selected gives an empty string.
     */
    public String getHobbyLabels() {
        StringBuilder builder = new StringBuilder();
        if (auth_hobby_tag != null && auth_hobby_tag.getSelectedMap() != null) {
            for (Map.Entry<Integer, Tag> set : auth_hobby_tag.getSelectedMap().entrySet()) {
                builder.append(set.getValue().val);
                builder.append(",");
            }
        }
        return builder.toString();
    }

    /**
     * onViewCreated reads this value only once, so it must be set before the view is created to
     * change the load path.
     */
    public void setAuth_status(int auth_status) {
        this.auth_status = auth_status;
    }

    public void setUserSkillId(String user_skill_id) {
        this.user_skill_id = user_skill_id;
    }

    public void setSkill_id(String skill_id) {
        this.skill_id = skill_id;
    }
}
