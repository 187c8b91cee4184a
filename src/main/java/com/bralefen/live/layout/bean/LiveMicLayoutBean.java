/*
 * Represents the whole mic-link state of a room: a layout mode code, the LayoutBean with slot
 * details and the list of ContentsBean seats, plus extra room data. Most helpers walk contents,
 * skipping null seats and seats without content, to map between link ids, user ids, layout indexes
 * and AuchorBean occupants. getLinkedAuchors and getLinkedAuchorsForGift set fields on the authors
 * they return, while removeLayoutAndContentByUid and clearLayoutAndContents change the held lists
 * in place.
 */
package com.bralefen.live.layout.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.feed.PRoomBean;
import com.bralefen.user.UserUtilsLite;
import com.lidroid.xutils.BaseBean;

import java.util.ArrayList;
import java.util.List;

public class LiveMicLayoutBean extends BaseBean {
	public static final int MODE_NORMAL = 0;
	public static final int MODE_FREE = 2;
	public static final int MODE_RADIO = 3;
	public static final int MODE_MUSIC = 4;
	public static final int MODE_LIVE = 5;//直播连线
	public static final int MODE_CHAT_ROOM = 6;//聊天室

	private String business;

	private int layout_mode;
	private int link_num;
	private LayoutBean layout;
	private List<ContentsBean> contents;
	private long version;
	private PRoomBean extra;
	private int link_scene;
	private boolean hidden_link_button;

	public int is_pk_mode;

	public int layout_type;


	public int getLink_num() {
		return link_num;
	}



	public void setLink_num(int link_num) {
		this.link_num = link_num;
	}

	public int getLayout_mode() {
		return layout_mode;
	}

	public void setLayout_mode(int mode) {
		this.layout_mode = mode;
	}
	public boolean isHidden_link_button() {
		return hidden_link_button;
	}

	public void setHidden_link_button(boolean hidden_link_button) {
		this.hidden_link_button = hidden_link_button;
	}

	public long getVersion() {
		return version;
	}

	public void setVersion(long version) {
		this.version = version;
	}

	public PRoomBean getExtra() {
		return extra;
	}

	public void setExtra(PRoomBean extra) {
		this.extra = extra;
	}

	public int getLink_scene() {
		return link_scene;
	}

	public void setLink_scene(int link_scene) {
		this.link_scene = link_scene;
	}

	public LayoutBean getLayout() {
		return layout;
	}

	public void setLayout(LayoutBean layout) {
		this.layout = layout;
	}

	public List<ContentsBean> getContents() {
		return contents;
	}

	public void setContents(List<ContentsBean> contents) {
		this.contents = contents;
	}

	public void wrapUserData(){
		// Each seat copies its frame resources onto its own occupant; nothing happens when
		// contents is null.
		if(contents!=null){
			for(ContentsBean bean:contents){
				bean.wrapUserData();
			}
		}
	}

	public int getLinkPushIndex(String linkId){
		if(TextUtils.isEmpty(linkId)){
			return 0;
		}
		// The loop has no break, so the last seat with a matching link id wins; 0 is returned both
		// for an empty id and when nothing matches, the same as a match at index 0.
		int ret=0;
		if(!TextUtils.isEmpty(linkId)&&getContents()!=null){
			for(ContentsBean bean:getContents()){
				if(bean!=null&&bean.getContent()!=null&&TextUtils.equals(linkId,bean.getContent().getLinkId())){
					ret=bean.getLayout_index();
				}
			}
		}
		return ret;
	}
	public boolean isCurrentTypeOpenCamera(String linkId){
		if(TextUtils.isEmpty(linkId)){
			return false;
		}
		// Returns the first matching seat's video state; when no seat carries this link id the
		// result is true, while an empty id gives false.
		if(!TextUtils.isEmpty(linkId)&&getContents()!=null){
			for(ContentsBean bean:getContents()){
				if(bean!=null&&bean.getContent()!=null&&TextUtils.equals(linkId,bean.getContent().getLinkId())){
					return bean.isShowVideo();
				}
			}
		}
		return true;
	}
	public String getLinkidByUserId(String targetUid){
		String ret="";
		// The first seat whose occupant uid equals targetUid supplies the link id; the empty
		// string is returned for an empty uid or no match.
		if(!TextUtils.isEmpty(targetUid)&&getContents()!=null){
			for(ContentsBean bean:getContents()){
				if(bean!=null&&bean.getContent()!=null && bean.getContent().getAuthor() != null && TextUtils.equals(targetUid, bean.getContent().getAuthor().getUid())){
					ret=bean.getContent().getLinkId();
					break;
				}
			}
		}
		return ret;
	}
	public boolean isLinkidExist(String link_id){
		boolean ret=false;
		if(!TextUtils.isEmpty(link_id)&&getContents()!=null){
			for(ContentsBean bean:getContents()){
				if(bean!=null&&bean.getContent()!=null && TextUtils.equals(link_id, bean.getContent().getLinkId())){
					ret=true;
					break;
				}
			}
		}
		return ret;
	}


	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Superclass state comes first, then link_scene, layout and contents; the Parcel
		// constructor reads them back in this order.
		super.writeToParcel(dest, flags);
		dest.writeInt(this.link_scene);
		dest.writeParcelable(this.layout, flags);
		dest.writeTypedList(this.contents);
	}

	public LiveMicLayoutBean() {

	}

	protected LiveMicLayoutBean(Parcel in) {
		super(in);
		this.link_scene = in.readInt();
		this.layout = in.readParcelable(LayoutBean.class.getClassLoader());
		this.contents = in.createTypedArrayList(ContentsBean.CREATOR);
	}

	public boolean isPRoom(){
		return TextUtils.equals(business,"public_room");
	}

	public void setBusiness(String business){
		this.business=business;
	}
	public ContentsBean getContentsBeanByLinkId(String linkId){
		if(TextUtils.isEmpty(linkId)){
			return null;
		}
		if(contents!=null){
			for(ContentsBean bean:contents){
				if(bean!=null&&bean.getContent()!=null&&TextUtils.equals(linkId,bean.getContent().getLinkId())){
					return bean;
				}
			}
		}
		return null;
	}
	public List<AuchorBean> getLinkedAuchors(){
		List<AuchorBean> list=new ArrayList<AuchorBean>();
		if(this.contents!=null&&this.contents.size()>0){
			for(ContentsBean bean: this.contents){
				if(bean!=null&&bean.hasLinkUser()){
					AuchorBean user=bean.getContent().getAuthor();
					// rank is one-based: a seat at layout_index 0 gives rank 1. The rank is
					// written onto the same AuchorBean the seat holds, so it stays set after the
					// call.
					user.rank = bean.getLayout_index() +1;
					list.add(user);
				}
			}
		}
		return list;
	}

	public List<AuchorBean> getLinkedAuchorsForGift(){
		List<AuchorBean> list=new ArrayList<AuchorBean>();
		if(this.contents!=null&&this.contents.size()>0){
			for(ContentsBean bean: this.contents){
				if(bean!=null&&bean.hasLinkUser()){
					AuchorBean user=bean.getContent().getAuthor();
					// Seats held by the current user, as UserUtilsLite.getUid reports, are left
					// out; the others are marked followed and ranked like getLinkedAuchors.
					if(!TextUtils.equals(user.getUid(), UserUtilsLite.getUid())){
						user.followed = true;
						user.rank = bean.getLayout_index() +1;
						list.add(user);
					}
				}
			}
		}
		return list;
	}

	public AuchorBean getLinkedAuchorByLinkId(String id){
		if(TextUtils.isEmpty(id)){
			return null;
		}
		if(this.contents!=null&&this.contents.size()>0){
			for(ContentsBean bean: this.contents){
				if(bean!=null&&bean.hasLinkUser()){

					// Only seats passing hasLinkUser are checked, so a seat with this link id but
					// no author yields null.
					if(TextUtils.equals(bean.getLinkId(), id)) {
						return bean.getContent().getAuthor();
					}
				}
			}
		}
		return null;
	}
	/**
	 *
	 * @return 是否在连麦状态下
	 */
	public boolean isLinkMode(){
		// supportSpeaker uses the same two modes, so the two methods return the same value.
		return layout_mode==MODE_FREE||layout_mode==MODE_RADIO;
	}
	/**
	 *
	 * @return 是否在电台模式
	 */
	public boolean isRadioMode(){
		return layout_mode==MODE_RADIO;
	}

	/**
	 * @return 是否支持扬声器.
	 */
	public boolean supportSpeaker(){
		return layout_mode==MODE_RADIO||layout_mode==MODE_FREE;
	}

	public AuchorBean getDefaultMicAuchor(){
		AuchorBean user=null;
		if(contents!=null&&contents.size()>0){
			// Only the first seat is considered; a null first entry, content or author gives null
			// even if later seats are filled.
			if(contents.get(0)!=null&&contents.get(0).getContent()!=null&&contents.get(0).getContent().getAuthor()!=null)
			{
				user=contents.get(0).getContent().getAuthor();
			}
		}
		return user;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<LiveMicLayoutBean> CREATOR = new Parcelable.Creator<LiveMicLayoutBean>() {
		@Override
		public LiveMicLayoutBean createFromParcel(Parcel source) {
			return new LiveMicLayoutBean(source);
		}

		@Override
		public LiveMicLayoutBean[] newArray(int size) {
			return new LiveMicLayoutBean[size];
		}
	};

	@Override
	public String toString() {
		return "LiveMicLayoutBean{" +
				"layout_mode=" + layout_mode +
				", link_num=" + link_num +
				", layout=" + layout +
				", contents=" + contents +
				", extra=" + extra +
				'}';
	}

	public void removeLayoutAndContentByUid(String targetUid){
		if(contents!=null){
			ContentsBean bean1=null;
			for(ContentsBean bean : contents ){
				if(bean!=null){
					// Only the first seat matching targetUid is removed.
					if(bean.hasSameUser(targetUid)){
						bean1=bean;
						break;
					}
				}
			}
			if(bean1!=null){
				contents.remove(bean1);
				int index= bean1.getLayout_index();
				// The layout detail at the removed seat's layout_index goes too, when that index
				// is in range: index 2 with three details removes the third, while index 3 with
				// three details leaves details untouched. Later details shift down by one after
				// the removal.
				if(index>-1&&layout!=null&&layout.getDetails()!=null&&layout.getDetails().size()>index){
					layout.getDetails().remove(index);
				}
			}
		}
	}
	public void clearLayoutAndContents(){
		if(contents!=null){
			contents.clear();
		}
		if(layout!=null&&layout.getDetails()!=null){
			layout.getDetails().clear();
		}
	}

	public String getModeStr(){
		String modeClick="";
		switch (layout_mode){
			// MODE_FREE maps to "free" and MODE_RADIO to "fm"; every other mode gives an empty
			// string.
			case LiveMicLayoutBean.MODE_FREE:
				modeClick="free";
				break;
			case LiveMicLayoutBean.MODE_RADIO:
				modeClick="fm";
				break;
			default:
				break;
		}
		return modeClick;
	}

	public boolean showGift() {
		return layout!=null&&layout.isGift();
	}
}
