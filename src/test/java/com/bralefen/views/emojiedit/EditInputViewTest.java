package com.bralefen.views.emojiedit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.bralefen.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The room's comment input: shown with a draft, it opens its key-board panel holding that text. */
@RunWith(RobolectricTestRunner.class)
public class EditInputViewTest {

    @Test
    public void showingOpensThePanelWithTheDraft() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        EditInputView input = new EditInputView(host);

        input.show(false, "hello");
        ShadowLooper.idleMainLooper();

        assertTrue(input.isOpen() && ShadowDialog.getLatestDialog().isShowing());
        EditText edit = input.getmKeyBroadMatchingSupporterLayout().findViewById(R.id.lO);
        assertEquals("hello", edit.getText().toString());
    }
}
