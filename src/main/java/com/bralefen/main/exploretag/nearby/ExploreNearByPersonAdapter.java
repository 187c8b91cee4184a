/*
 * Lists nearby people as rows, each showing an avatar, a name, profile details and a distance and
 * last-seen line. Head data replaces the list. Foot data appends only people whose uid is not
 * already shown. Both store the page's time in nearbyTime, which bind uses as the reference point
 * for relative last-seen times. Tapping a row reads the person stored in the view tag and opens
 * either the live room or the personal page.
 */
package com.bralefen.main.exploretag.nearby;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.engine.imageloader.FrescoImageLoader;
import com.bralefen.R;
import com.bralefen.dispatch.ActivityJumpCenter;
import com.bralefen.main.feed.AdapterLoadingView;
import com.bralefen.main.feed.FeedViewHolder;
import com.bralefen.main.feed.RecyclerListViewWrapper;
import com.bralefen.main.home.bean.NearbyPersonData;
import com.bralefen.main.home.bean.NearbyPersonItemBean;
import com.bralefen.profile.ta.PersonalActivity;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.NumberUtils;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.TimeUtilsLite;
import com.bralefen.views.RoundedImageView;
import com.bralefen.views.SexAgeView;
import com.bralefen.views.UserLevelView;

import java.util.ArrayList;
import java.util.List;

public class ExploreNearByPersonAdapter extends RecyclerListViewWrapper.RefreshAdapter {

    /**
     * Rows in display order; each adapter position maps to the same index here.
     */
    private List<NearbyPersonItemBean> persons = new ArrayList<>();
    private LayoutInflater inflater;
    private Context hostContext;
    /**
     * Time taken from the latest page, used as the reference when formatting each person's
     * last-seen time.
     */
    private long nearbyTime;

    @Override
    public void onFootData(Object o) {
        appendPersons((NearbyPersonData) o);
    }

    @Override
    public void onHeadData(Object o) {
        replacePersons((NearbyPersonData) o);
    }

    public ExploreNearByPersonAdapter(AdapterLoadingView.Listener listener, Context context) {
        super(listener, context);
        inflater = LayoutInflater.from(context);
        this.hostContext = context;
    }

    @Override
    public int getDataCount() {
        return persons.size();
    }

    @Override
    public int getDataViewType(int position) {
        // Every row uses one layout, so a single view type is enough.
        return 0;
    }

    @Override
    protected FeedViewHolder createDataViewHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.nearyby_person_adapter_item_layout, parent, false);
        return new NearbyPersonViewHolder(itemView);
    }

    @Override
    protected void bindDataViewHolder(FeedViewHolder holder, int position) {
        NearbyPersonItemBean person = persons.get(position);
        NearbyPersonViewHolder personViewHolder = (NearbyPersonViewHolder) holder;
        personViewHolder.bind(person);
    }

    protected void replacePersons(NearbyPersonData nearbyPersonData) {
        // A page without users is ignored entirely, so the old rows and nearbyTime stay as they
        // were.
        if (nearbyPersonData == null || nearbyPersonData.users == null)
            return;
        nearbyTime = nearbyPersonData.time;
        persons.clear();
        persons.addAll(nearbyPersonData.users);
        notifyDataSetChanged();
    }

    protected void appendPersons(NearbyPersonData nearbyPersonData) {
        if (nearbyPersonData == null || nearbyPersonData.users == null)
            return;
        // Updated even when no new person passes the filter, so rows bound later format their
        // times against this page.
        nearbyTime = nearbyPersonData.time;
        // Read before adding: with 30 rows shown and 12 new people, rows 30 to 41 are announced.
        int startPos = getDataCount();
        List<NearbyPersonItemBean> newNearbyPersons = filterNewPersons(nearbyPersonData.users);
        if (newNearbyPersons != null && !newNearbyPersons.isEmpty()) {
            persons.addAll(newNearbyPersons);
            notifyItemRangeInserted(startPos, newNearbyPersons.size());
        }
    }

    /**
     * Keeps the incoming people whose uid matches no shown person, in incoming order. With A and B
     * shown and B and C arriving, it returns only C. Each incoming entry scans all shown rows, so
     * the cost grows as rows times incoming entries.
     */
    private List<NearbyPersonItemBean> filterNewPersons(List<NearbyPersonItemBean> nearbyPersons) {
        List<NearbyPersonItemBean> newPersons = new ArrayList<>();
        boolean isNew = true;
        for (int i = 0; i < nearbyPersons.size(); i++) {
            NearbyPersonItemBean nearbyPerson = nearbyPersons.get(i);
            isNew = true;
            for (int j = 0; j < persons.size(); j++) {
                NearbyPersonItemBean usedPerson = persons.get(j);
                // uids are compared with TextUtils.equals, so two null uids count as a match.
                if (TextUtils.equals(nearbyPerson.uid, usedPerson.uid)) {
                    isNew = false;
                }
            }
            if (isNew)
                newPersons.add(nearbyPerson);
        }
        return newPersons;
    }

    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The event is logged on every tap, before the tag is checked.
            EventAgentWrapper.onEvent(hostContext, "enter_personal_page", "from", "nearby_people");
            NearbyPersonItemBean nearbyPersonItemBean = (NearbyPersonItemBean) v.getTag();
            if (nearbyPersonItemBean != null) {
                // A living value of 1 opens the jump activity with the live id. Any other value
                // opens the personal page by uid.
                if (nearbyPersonItemBean.living == 1) {
                    Intent playIntent = new Intent(hostContext, ActivityJumpCenter.class);
                    playIntent.putExtra("from", "nearby_people");
                    playIntent.putExtra("playtid", nearbyPersonItemBean.liveid);
                    hostContext.startActivity(playIntent);
                } else {
                    PersonalActivity.start(hostContext, nearbyPersonItemBean.uid, "nearby_people", 0);
                }
            }
        }
    };

    /**
     * Looks up the row's child views once at creation and fills them for each person in bind.
     */
    public class NearbyPersonViewHolder extends FeedViewHolder {
        public View itemView;
        public RoundedImageView headerImage;
        public ImageView livingIcon;
        public TextView nameText;
        public SexAgeView sexAgeView;
        public TextView signatureText;
        public TextView astroText;
        public UserLevelView levelView;
        public TextView distanceTimeText;
        public NearbyPersonItemBean personItem;

        public NearbyPersonViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            headerImage = (RoundedImageView) itemView.findViewById(R.id.header_riv);
            livingIcon = (ImageView) itemView.findViewById(R.id.header_living_icon);
            nameText = (TextView) itemView.findViewById(R.id.name_tv);
            sexAgeView = (SexAgeView) itemView.findViewById(R.id.sex_age_tv);
            signatureText = (TextView) itemView.findViewById(R.id.signature_tv);
            astroText = (TextView) itemView.findViewById(R.id.astro_tv);
            levelView = (UserLevelView) itemView.findViewById(R.id.user_level_view);
            distanceTimeText = (TextView) itemView.findViewById(R.id.distance_time_tv);

            // Set once at creation, so every person later bound to this holder shares this size.
            sexAgeView.setTextSize(8);
        }

        public void bind(NearbyPersonItemBean person) {
            personItem = person;
            // The tag carries the person to the shared click listener, which has no position of
            // its own.
            itemView.setTag(person);
            itemView.setOnClickListener(itemClickListener);
            // INVISIBLE keeps the icon's space in the layout when the person is not live.
            if (person.living == 1) {
                livingIcon.setVisibility(View.VISIBLE);
            } else {
                livingIcon.setVisibility(View.INVISIBLE);
            }
            FrescoImageLoader.getInstance().loadImage(headerImage, person.getAvatarM());

            nameText.setText(person.getVerifiedName());
            sexAgeView.setData(person.gender, person.age);
            String astro = person.getAstro();
            // An empty astro hides its text with GONE, so that view takes no space.
            if (TextUtils.isEmpty(astro)) {
                astroText.setVisibility(View.GONE);
            } else {
                astroText.setText(astro);
                astroText.setVisibility(View.VISIBLE);
            }
            levelView.setLevel(person.level, person.isOfficial());
            // The latest-feed text is shown unless the person is live; then the living label and a
            // different color replace it.
            signatureText.setText(person.getLatestfeed());
            if (person.living == 1) {
                signatureText.setText(StringUtils.getString(R.string.living));
                signatureText.setTextColor(0xFF7FBAFF);
            } else {
                signatureText.setTextColor(0xFF979393);
            }
            // Builds "distance · online" for online people, or "distance · relative time"
            // otherwise, with the time measured against nearbyTime.
            String distance = NumberUtils.formatDistanceFromString(person.distance);
            StringBuffer distanceTimeStr = new StringBuffer();
            distanceTimeStr.append(distance).append(" · ");
            if (person.online == 1) {
                distanceTimeStr.append(StringUtils.getString(R.string.online));
            } else {
                String time = TimeUtilsLite.formatRelativeTime(person.lasttime, nearbyTime);
                distanceTimeStr.append(time);
            }
            distanceTimeText.setText(distanceTimeStr.toString());

            // The name's maximum width is the screen width minus a fixed 136dp and minus the
            // measured width of the distance-time text, which leaves that text its room.
            int maxWidth = DisplayUtils.getScreenWidth() - DisplayUtils.dip2px(136.0F) - (int) distanceTimeText.getPaint().measureText(distanceTimeStr.toString());
            nameText.setMaxWidth(maxWidth);
        }
    }

}
