/*
 * A plain holder that groups a user's mini profile, author record and rank gift data in public
 * fields.
 */
package com.bralefen.profile.ta;

import com.bralefen.bean.AuchorBean;
import com.bralefen.ranklist.bean.RankGiftDataBean;

public class PersonalProfileBean {
    public MiniProfileData profile;
    public AuchorBean author;
    public RankGiftDataBean rankGift;
}
