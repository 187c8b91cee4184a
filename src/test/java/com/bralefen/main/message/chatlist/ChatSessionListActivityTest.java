package com.bralefen.main.message.chatlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bralefen.PhoneScreen;
import com.bralefen.R;
import com.bralefen.bean.AuchorBean;
import com.bralefen.contacts.ui.ContactsActivity;
import com.bralefen.contacts.ui.SerachContactsActivity;
import com.bralefen.imchat.api.ImApi;
import com.bralefen.imchat.bean.ContactBean;
import com.bralefen.manager.DbManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** The private-letter list, opened as the Me page opens it, once storage access is granted. */
@RunWith(RobolectricTestRunner.class)
public class ChatSessionListActivityTest {

    @Test
    public void theConversationListOpensInsideIt() {
        TrendMessageFragment list = openList();
        assertTrue(list.isVisible());
    }

    /** The list's contacts button, drawn in its bar, opens the contacts screen, which shows its title, a stored contact, whose row a touch opens a chat with, and the search, which opens. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void itsContactsButtonOpensTheContacts() throws Exception {
        AuchorBean alice = new AuchorBean(); // stored as a chat with her stores its contact
        alice.uid = "2002";
        alice.nickname = "Alice";
        ImApi.getInstance().saveContact(alice);
        TrendMessageFragment list = openList();

        // The button is drawn whole in the list's bar on the 720x1280 screen, where it is tapped.
        PhoneScreen.layOut(list.getActivity().getWindow().getDecorView());
        View button = list.getView().findViewById(R.id.top_bar_left_btn);
        Rect drawn = new Rect();
        assertTrue(button.isShown() && button.getGlobalVisibleRect(drawn) && !drawn.isEmpty()
                && drawn.width() == button.getWidth() && drawn.height() == button.getHeight() && drawn.bottom <= 1280);
        button.performClick();
        Intent intent = shadowOf(list.getActivity()).getNextStartedActivity();
        assertEquals(ContactsActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<ContactsActivity> controller = Robolectric.buildActivity(ContactsActivity.class, intent).setup();
        ContactsActivity contacts = controller.get();
        View root = contacts.getWindow().getDecorView();
        for (int i = 0; i < 300 && !inSight(root, "Alice"); i++) { // the contacts load on their own thread
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
            PhoneScreen.layOut(root);
        }
        assertTrue(inSight(root, "Alice"));
        assertTrue(inSight(root, contacts.getString(R.string.contact_mail_list)));
        PhoneScreen.tap(find(root, "Alice"));
        assertEquals("2002", shadowOf(contacts).getNextStartedActivity().getStringExtra("receiverUid"));
        // The list's header offers the search, which opens the contact search.
        assertTrue(inSight(root, contacts.getString(R.string.search)));
        contacts.findViewById(R.id.contact_barlayout_serach).performClick();
        assertEquals(SerachContactsActivity.class.getName(), shadowOf(contacts).getNextStartedActivity().getComponent().getClassName());
        controller.pause().stop().destroy(); // ends the screen's loading thread
    }

    /** The contact search lists a stored contact whose name holds the typed letters below its search row; a touch on it opens a chat with the contact. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void theContactSearchListsAContactThatOpensItsChat() throws Exception {
        ContactBean contact = new ContactBean();
        contact.setUserid("2003");
        contact.setNickname("Bob");
        contact.setFirstchar("B");
        DbManager.getInstance().saveOrUpdate(contact);
        ActivityController<SerachContactsActivity> controller = Robolectric.buildActivity(SerachContactsActivity.class).setup();
        SerachContactsActivity search = controller.get();
        View root = search.getWindow().getDecorView();
        ((TextView) search.findViewById(R.id.serachcontact_edittext_serach)).setText("Bo");
        for (int i = 0; i < 300 && !inSight(root, "Bob"); i++) { // the search runs on its own thread
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
            PhoneScreen.layOut(root);
        }
        assertTrue(inSight(root, "Bob"));
        Rect bar = new Rect();
        Rect bob = new Rect();
        search.findViewById(R.id.serachcontact_barlayout_textview_cancle).getGlobalVisibleRect(bar);
        find(root, "Bob").getGlobalVisibleRect(bob);
        assertTrue("Bob is listed below the search row", bob.top >= bar.bottom);
        PhoneScreen.tap(find(root, "Bob"));
        assertEquals("2003", shadowOf(search).getNextStartedActivity().getStringExtra("receiverUid"));
        controller.pause().stop().destroy(); // ends the search thread
    }

    /** Opened before storage access is granted, with notifications off, it offers to turn them on. */
    @Test
    public void beforeStorageAccessItOffersNotifications() {
        shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        ChatSessionListActivity activity = Robolectric.buildActivity(ChatSessionListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ChatSessionListActivity.class)).setup().get();
        ShadowLooper.idleMainLooper();
        assertTrue(find(activity.getWindow().getDecorView(), "以免错过好友消息哦～") != null);
    }

    private static TrendMessageFragment openList() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ChatSessionListActivity activity = Robolectric.buildActivity(ChatSessionListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ChatSessionListActivity.class)).setup().get();
        ShadowLooper.idleMainLooper();
        Fragment list = activity.getSupportFragmentManager().findFragmentByTag(TrendMessageFragment.TAG);
        assertTrue(list instanceof TrendMessageFragment);
        return (TrendMessageFragment) list;
    }

    /** The shown text view carrying the text. */
    private static View find(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** A shown text view carrying the text lies wholly within the 720x1280 screen. */
    private static boolean inSight(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString())) {
            Rect rect = new Rect();
            return view.getGlobalVisibleRect(rect) && rect.height() == view.getHeight() && rect.width() == view.getWidth()
                    && rect.right <= 720 && rect.bottom <= 1280;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (inSight(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
