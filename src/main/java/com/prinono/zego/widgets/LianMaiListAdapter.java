/*
 * Displays a list of SlaveLink records in a RecyclerView, in one of three modes fixed at
 * construction. The mode decides whether each row shows the guest or the author side of the link,
 * and whether the address line shows a distance or a location. Each holder remembers the position
 * it was last bound to. Row clicks and kick-button clicks pass that position and the mode to the
 * registered listeners. setItems only stores the list, so callers refresh the view themselves.
 */
package com.prinono.zego.widgets;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bralefen.R;
import com.bralefen.base.BaseApplication;
import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.link.SlaveLink;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.views.GoldBorderRoundedView;

import java.util.List;

public class LianMaiListAdapter extends RecyclerView.Adapter {

    public static final int MODE_GUEST = 0;
    public static final int MODE_AUTHOR = 1;
    public static final int MODE_DISTANCE = 2;
    /**
     * Stays -1 unless the constructor sets it; any value other than the three MODE_ constants
     * leaves bind with no person to show, so it takes the error path.
     */
    public int mode = -1;

    private Context context;

    /**
     * Every element must be a SlaveLink, because bind casts each item it shows.
     */
    private List<?> items;

    private LianMaiListAdapter.OnItemClickListener itemClickListener;

    private LianMaiListAdapter.OnKickLinkItemClickListener kickLinkClickListener;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((LianMaiListHolder)holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateHolder(parent, viewType);
    }

    public LianMaiListAdapter(Context context, int mode) {
        this.mode = mode;
        this.context = context;
    }

    public void setItems(List<?> items) {
        // Keeps the caller's list reference rather than a copy, so clearItems empties that same
        // list.
        this.items = items;
    }

    public void clearItems() {
        if (items != null) {
            items.clear();
        }
        notifyDataSetChanged();
    }

    public LianMaiListHolder inflateHolder(ViewGroup root, int viewType) {
        return new LianMaiListHolder(LayoutInflater.from(root.getContext())
                .inflate(R.layout.lianmai_list_item, root, false));
    }

    public void bindHolder(LianMaiListHolder viewHolder, int position) {
        viewHolder.bind(position);
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows; the size check gives the same result as size() alone.
        return items != null && items.size() > 0 ? items.size() : 0;
    }

    public void setOnItemClickListener(LianMaiListAdapter.OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setOnKickLinkItemClickListener(LianMaiListAdapter.OnKickLinkItemClickListener kickLinkClickListener) {
        this.kickLinkClickListener = kickLinkClickListener;
    }

    public class LianMaiListHolder extends RecyclerView.ViewHolder {

        private int position;

        private TextView kickLink;

        private TextView linkStatus;

        private GoldBorderRoundedView headIcon;

        private TextView nickname;

        private TextView address;

        public LianMaiListHolder(View view) {
            super(view);

            headIcon = (GoldBorderRoundedView) view.findViewById(R.id.head_icon);
            nickname = (TextView) view.findViewById(R.id.nickname);
            address = (TextView) view.findViewById(R.id.address);
            kickLink = (TextView) view.findViewById(R.id.kick_link);
            linkStatus = (TextView) view.findViewById(R.id.link_status);

            // Both click listeners must be registered before the first click, because these
            // handlers call them without a null check.
            kickLink.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Guards against a position saved before the list shrank; for example, after
                    // clearItems the count is 0, so any stored position returns early.
                    if (position >= getItemCount()) {
                        return;
                    }
                    kickLinkClickListener.onKickLinkItemClick(position, mode);
                }
            });

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (position >= getItemCount()) {
                        return;
                    }
                    itemClickListener.onItemClick(position, mode);
                }
            });
        }

        public void bind(int position) {
            // Saved so that the click handlers report the position of the row as last bound.
            this.position = position;

            if (items != null && items.size() > 0) {
                SlaveLink lianmai = (SlaveLink) items.get(position);
                AuchorBean auchorBean = null;

                // Guest mode shows the guest side of the link, while author and distance modes
                // both show the author side; every known mode applies the same visibility rules.
                switch (mode) {
                    case LianMaiListAdapter.MODE_GUEST:
                        auchorBean = lianmai.getGuest();
                        setLinkStatusVisibility(lianmai.getLinkid(), lianmai.getLinking());
                        break;
                    case LianMaiListAdapter.MODE_AUTHOR:
                        auchorBean = lianmai.getAuthor();
                        setLinkStatusVisibility(lianmai.getLinkid(), lianmai.getLinking());
                        break;
                    case LianMaiListAdapter.MODE_DISTANCE:
                        auchorBean = lianmai.getAuthor();
                        setLinkStatusVisibility(lianmai.getLinkid(), lianmai.getLinking());
                        break;
                }

                // Reached when the chosen side is null or the mode is unknown: it blanks the row
                // and shows a generic error toast.
                if (auchorBean == null) {
                    headIcon.setVisibility(View.INVISIBLE);
                    nickname.setText("");
                    address.setText("");
                    ToastUtils.showToastText(BaseApplication.getContext(), StringUtils.getAppString(R.string.appear_unknow_error, new Object[0]));
                    return;
                }

                headIcon.setVisibility(View.VISIBLE);
                headIcon.loadData(auchorBean, null, 0, 0);

                nickname.setText(auchorBean.getVerifiedName());

                if (mode == LianMaiListAdapter.MODE_DISTANCE) {
                    double dist = lianmai.distance;
                    // Distances below 1.0 are shown as 1.0, so 0.3 becomes 1.0 before it is passed
                    // as the format argument of the distance string.
                    dist = dist < 1.0 ? 1.0 : dist;
                    address.setText(StringUtils.getAppString(R.string.lvv_distance_range, new Object[]{dist}));
                } else {
                    String location = auchorBean.location;

                    // A location that is empty, or that contains the app's keep-secret text, is
                    // replaced by the unknown-planet text.
                    if (TextUtils.isEmpty(location) || location.contains(StringUtils.getAppString(R.string.keep_secret, new Object[0]))) {
                        location = StringUtils.getAppString(R.string.unknown_planet, new Object[0]);
                    }
                    address.setText(location);
                }
            }
        }

        // Shows the kick button for an established link, the status label while linking, otherwise name and address.
        private void setLinkStatusVisibility(String linkId, String linking) {
            // Resets all four views to GONE first, so no state left from a recycled row can
            // survive.
            kickLink.setVisibility(View.GONE);
            nickname.setVisibility(View.GONE);
            address.setVisibility(View.GONE);
            linkStatus.setVisibility(View.GONE);

            // A non-empty link id takes priority over the linking flag, which counts only when it
            // equals exactly "Y".
            if (!TextUtils.isEmpty(linkId)) {
                kickLink.setVisibility(View.VISIBLE);
                nickname.setVisibility(View.GONE);
                address.setVisibility(View.GONE);
                linkStatus.setVisibility(View.GONE);
            } else if (!TextUtils.isEmpty(linking) && linking.equals("Y")) {
                kickLink.setVisibility(View.GONE);
                linkStatus.setVisibility(View.VISIBLE);
                nickname.setVisibility(View.GONE);
                address.setVisibility(View.GONE);
            } else {
                kickLink.setVisibility(View.GONE);
                linkStatus.setVisibility(View.GONE);
                nickname.setVisibility(View.VISIBLE);
                address.setVisibility(View.VISIBLE);
            }
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position, int mode);
    }

    public interface OnKickLinkItemClickListener {
        void onKickLinkItemClick(int position, int mode);
    }
}
