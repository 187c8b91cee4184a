package com.bralefen.main.message.chatlist;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.support.v4.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The private-letter list, opened as the Me page opens it, once storage access is granted. */
@RunWith(RobolectricTestRunner.class)
public class ChatSessionListActivityTest {

    @Test
    public void theConversationListOpensInsideIt() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ChatSessionListActivity activity = Robolectric.buildActivity(ChatSessionListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ChatSessionListActivity.class)).setup().get();
        ShadowLooper.idleMainLooper();

        Fragment list = activity.getSupportFragmentManager().findFragmentByTag(TrendMessageFragment.TAG);
        assertTrue(list instanceof TrendMessageFragment && list.isVisible());
    }
}
