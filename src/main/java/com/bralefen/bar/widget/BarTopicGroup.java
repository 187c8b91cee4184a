/*
 * Manages the topic area of a bar layout. It groups the background, text and icon for shared
 * visibility, forwards taps on the background, and submits topic changes to the server. setTopic
 * posts a JSON body holding the quoted topic. On success it reports the topic returned by the
 * server, or the submitted one when none comes back, through onTopicUpdated and shows a toast. On
 * failure it reports false and toasts the response text or a default message.
 */
package com.bralefen.bar.widget;

import android.support.constraint.ConstraintLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.bralefen.R;
import com.bralefen.bar.manager.BarNetManager;
import com.bralefen.constraint.ConstraintGroup;
import com.bralefen.env.AppEnv;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.utils.ToastUtils;
import com.lidroid.xutils.BaseBean;

import org.json.JSONException;
import org.json.JSONObject;

public class BarTopicGroup {
    private ConstraintGroup constraintGroup;
    private TextView topicText;//话题文本

    public BarTopicGroup(ConstraintLayout constraintLayout) {
        constraintGroup=new ConstraintGroup(0);
        View topicBg=constraintGroup.findAndPutView(constraintLayout,R.id.bar_topic_bg,0);
        topicText=(TextView)constraintLayout.findViewById(R.id.bar_topic_tv);
        View topicIcon=constraintLayout.findViewById(R.id.bar_topic_iv);

        constraintGroup.putView(topicText,R.id.bar_topic_tv,0);
        constraintGroup.putView(topicIcon,R.id.bar_topic_iv,0);

        // Only the background view is clickable, and listener is read at tap time, so a listener
        // set after construction still receives taps.
        topicBg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onTopicClick();
                }
            }
        });
    }

    public void setTopicText(String text){
        if (topicText != null) {
            topicText.setText(text);
        }
    }

    // 修改topic
    public void setTopic(final String topic, String pairid) {

        // quote escapes quotes and backslashes; for example, the topic He said "hi" becomes
        // {"topic":"He said \"hi\""}, which stays valid JSON.
        String data = "{\"topic\":" + JSONObject.quote(topic) + "}";
        BarNetManager.syncBarData(pairid, data, "", new ModelRequestListener<BaseBean>() {

            @Override
            public void onFailure(HttpError error, int statusCode, String responseString, BaseBean baseBean) {

                if (listener != null) {
                    listener.onTopicUpdated(false, "");//设置失败
                }

                // An empty response body falls back to the fixed failure text.
                ToastUtils.showToast(AppEnv.getContext(), TextUtils.isEmpty(responseString) ? "设置话题失败" : responseString);
            }

            @Override
            public void onResponse(BaseBean response) {
                // A null response or a non-zero errno produces no listener call and no toast.
                if (response != null) {
                    if (response.errno == 0) {
                        String result = "";
                        try {
                            // Malformed data is caught and leaves result empty, so it falls back
                            // to the submitted topic below.
                            JSONObject object = new JSONObject(response.data);
                            result = object.optString("topic");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // For example, data {"topic":""} or data with no topic key makes optString
                        // return empty, so the listener gets the topic that was passed in.
                        if (TextUtils.isEmpty(result)) {
                            result = topic;
                        }
                        if (listener != null) {
                            listener.onTopicUpdated(true, result);//更新话题
                        }

                        ToastUtils.showToast(AppEnv.getContext(), "设置话题成功");
                    }
                }
            }

            @Override
            public void onAsyncResponse(BaseBean response) {
            }
        });
    }


    public void setGroupVisible(boolean visible){
        if(constraintGroup!=null){
            constraintGroup.setVisibility2(visible?View.VISIBLE:View.INVISIBLE);
        }
    }

    private BarTopicListener listener;
    public void setTopicListener(BarTopicListener barTopicListener) {
        this.listener = barTopicListener;
    }

    /**
     * onTopicUpdated receives false with an empty topic on network failure, and true with the
     * effective topic on success.
     */
    public interface BarTopicListener {
        void onTopicClick();//点击话题

        void onTopicUpdated(boolean success, String topic);//更新话题
    }
}
