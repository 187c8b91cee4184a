package com.bralefen.imchat.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.bralefen.im.R;
import com.bralefen.imchat.chatadapter.ChatAdapterHelp;
import com.bralefen.imchat.model.MessageChatEntry;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The message list opens a one-to-one chat by uid; a text sent there shows in the conversation. */
@RunWith(RobolectricTestRunner.class)
public class ImChatActivityTest {

    @Test
    public void sentTextShowsInConversation() {
        // As TrendMessageFragment opens a chat row.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImChatActivity.class);
        intent.putExtra("receiverUid", "1001");
        intent.putExtra("showType", 3);
        ImChatActivity activity = Robolectric.buildActivity(ImChatActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();

        EditText input = (EditText) activity.findViewById(R.id.chatactivity_edittext_input);
        input.setText("hello there");
        activity.findViewById(R.id.chatactivity_button_send).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals("", input.getText().toString());
        View list = activity.findViewById(R.id.chatactivity_listview);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        assertTrue(shows(list, "hello there"));
        // It is kept in the local conversation that the chat loads when opened again.
        List<MessageChatEntry> stored = new ChatAdapterHelp(activity, 3).loadMessages("1001", null);
        assertEquals("hello there", stored.get(stored.size() - 1).text);
    }

    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view.isShown();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
