package com.bralefen.detail.Comment;

import static org.junit.Assert.assertEquals;

import com.bralefen.bean.AuchorBean;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The room's user list is sorted by rank, highest first. */
public class ListComparatorTest {

    private static AuchorBean user(String nickname, long rank) {
        AuchorBean user = new AuchorBean();
        user.nickname = nickname;
        user.rank = rank;
        return user;
    }

    @Test
    @SuppressWarnings("unchecked")
    public void usersSortByRankHighestFirst() {
        List<AuchorBean> users = new ArrayList<>(Arrays.asList(
                user("low", 3), user("top", 9), user("mid", 5), user("mid2", 5)));
        Collections.sort(users, new ListComparator());
        assertEquals("top", users.get(0).nickname);
        assertEquals("mid", users.get(1).nickname);
        assertEquals("mid2", users.get(2).nickname);
        assertEquals("low", users.get(3).nickname);
    }

    @Test
    public void aMissingUserComparesEqual() {
        ListComparator comparator = new ListComparator();
        assertEquals(0, comparator.compare(null, user("a", 1)));
        assertEquals(0, comparator.compare(user("a", 1), null));
    }
}
