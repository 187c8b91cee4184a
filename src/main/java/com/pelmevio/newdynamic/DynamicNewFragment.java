package com.pelmevio.newdynamic;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.bralefen.base.BaseApplication;
import com.bralefen.main.media.gallery.LocalMediaData;
import com.bralefen.main.square.publish.UplloadMediaListener;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.uploadS3.UploadS3Manager;
import com.bralefen.utils.ToastUtils;
import com.bralefen.yuewan.dynamic.PublishDynamicAct;
import com.bralefen.yuewan.net.HttpNetHelper;
import com.lidroid.xutils.BaseBean;

import java.io.File;
import java.util.ArrayList;

/**
 * The dynamics page of the find tab: the list of everyone's dynamics, and the way to publish one.
 */
public class DynamicNewFragment extends Fragment {

    private static final int REQUEST_PUBLISH = 1001;
    private FrameLayout container;
    private DynamicNewListFragment listFragment;
    private final UploadS3Manager uploadManager = new UploadS3Manager();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, @Nullable Bundle savedInstanceState) {
        container = new FrameLayout(inflater.getContext());
        container.setId(View.generateViewId());
        return container;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listFragment = DynamicNewListFragment.newInstance("all");
        getChildFragmentManager().beginTransaction()
                .replace(container.getId(), listFragment)
                .commitAllowingStateLoss();
    }

    /** Opens the publish page; the list shows the new dynamic once it is published and refreshed. */
    public void publishDynamic() {
        startActivityForResult(new Intent(getContext(), PublishDynamicAct.class), REQUEST_PUBLISH);
    }

    /** The publish page hands back its text and media: they are published, then the list is refreshed. */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_PUBLISH || resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        ArrayList<LocalMediaData> medias = data.getParcelableArrayListExtra(PublishDynamicAct.RESULT_PUBLISH_VIDEO);
        publish(data.getStringExtra(PublishDynamicAct.RESULT_PUBLISH_CONTENT), medias != null ? medias : new ArrayList<LocalMediaData>());
    }

    /**
     * Uploads the media one file at a time (a video's thumbnail before the video), each server
     * address taking the place of the local path; once none is local, creates the dynamic.
     */
    private void publish(final String content, final ArrayList<LocalMediaData> medias) {
        for (LocalMediaData media : medias) {
            final boolean thumb = media.isVideo() && !media.isThumbHttpUrl();
            if (thumb || !media.isHttpUrl()) {
                uploadManager.upload(new File(thumb ? media.thumb : media.path), new UplloadMediaListener<LocalMediaData>(media) {
                    @Override
                    public void onSuccess(UploadS3Manager.UploadS3Task task) {
                        if (thumb) {
                            getMediaData().thumb = task.getResponse().get(0);
                        } else {
                            getMediaData().path = task.getResponse().get(0);
                        }
                        publish(content, medias);
                    }

                    @Override
                    public void onFailed(int errno) {
                        ToastUtils.showToastText(BaseApplication.getContext(), "发布失败");
                    }

                    @Override
                    public void onProgress(long current, long total) {
                    }
                });
                return;
            }
        }
        HttpNetHelper.momentNewCreate(content, LocalMediaData.toJson(medias), new ModelRequestListener<BaseBean>() {
            @Override
            public void onAsyncResponse(BaseBean response) {
            }

            @Override
            public void onResponse(BaseBean response) {
                if (listFragment != null) {
                    listFragment.refreshData();
                }
            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, BaseBean response) {
                if (!TextUtils.isEmpty(msg)) {
                    ToastUtils.showToastText(BaseApplication.getContext(), msg);
                }
            }
        });
    }
}
