/*
 * Shows a right-aligned dialog listing provinces and their cities in an expandable list built from
 * an XML asset, and reports the user's pick through OnLocationSelectListener. showWithLocation
 * stores the current location and builds the dialog through createDialog and initListView. It then
 * marks the location in the adapter and shows the dialog. initListView opens the province whose
 * name starts the location text. The adapter is created once and reused by later builds, and
 * picking a city, or a province with no cities, dismisses the dialog before the listener is
 * called.
 */
package com.bralefen.live;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.AssetManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.bralefen.R;
import com.bralefen.me.dialog.ProvinceModel;
import com.bralefen.me.dialog.XmlParserHandler;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.LivingLog;
import com.bralefen.views.PrepareLiveLocationAdapter;
import com.bralefen.views.expandlistview.ExpandListView;
import com.bralefen.views.expandlistview.OnChildItemClickListener;
import com.bralefen.views.expandlistview.OnParentItemClickListener;

import java.io.InputStream;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

public class PrepareLiveLocationMenu implements View.OnClickListener {

	/**
	 * Receives the chosen names; city is null when the pick is a province that has no cities.
	 */
	public interface OnLocationSelectListener{
		public void onLocationSelected(String province, String city);
	}

	private OnLocationSelectListener selectListener;
	private Dialog dialog;

	private ExpandListView expandListView;
	private View contentView;
	private PrepareLiveLocationAdapter adapter;
	private Activity activity;

	/**
	 * Current location text, used both to mark the selected row and to choose which province opens
	 * first.
	 */
	private String location;

	public PrepareLiveLocationMenu(Activity activity, String location, OnLocationSelectListener selectListener){
		this.activity = activity;
		this.location = location;
		this.selectListener = selectListener;
	}

	public void showWithLocation(String location) {
		this.location = location;
		if (dialog == null) {
			createDialog(activity);
		} else {
			adapter.setSelectedLocation(location);
			adapter.notifyDataSetChanged();
		}
		
		// Runs whether or not a dialog already exists, so each call replaces the dialog and
		// content view, while the adapter survives because initListView reuses it.
		createDialog(activity);
		
		if (adapter != null) {
			adapter.setSelectedLocation(location);
			adapter.notifyDataSetChanged();
		}
		
		// dialog stays null if the activity was null or finishing on the first build, so nothing
		// is shown in that case.
		if (dialog != null) {
			dialog.show();
		}
	}

	public boolean isMenuShowing() {
		return dialog!= null && dialog.isShowing();
	}
	
	public void dismissMenu() {
		if (isMenuShowing()) {
			dialog.dismiss();
		}
	}
	
	/**
	 * Returns without building anything while the activity is null or finishing, which leaves any
	 * previous dialog in place.
	 */
	private void createDialog(Activity activity) {
		if (activity == null || activity.isFinishing()) {
			return;
		}
		contentView = LayoutInflater.from(activity).inflate(R.layout.prepare_live_location_menu, null);
		dialog = new Dialog(this.activity, R.style.AnimationPopupWindowHotCountry);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setContentView(contentView);
		DisplayUtils.setWindowGravity(dialog.getWindow(), Gravity.RIGHT);

		expandListView = (ExpandListView)contentView.findViewById(R.id.hot_area_list);
		initListView();
		// Clicks on the root view reach onClick, which dismisses only when the clicked view's id
		// is out_container.
		contentView.setOnClickListener(this);
	}

	public void applyWindowAnimation() {
		if (!isMenuShowing()) {
			return;
		}
		DisplayUtils.setWindowGravity(dialog.getWindow(), Gravity.RIGHT);
	}

	/**
	 * Parses the asset with SAX through XmlParserHandler and returns that handler's province list;
	 * any Throwable is printed and null is returned.
	 */
	protected List<ProvinceModel> loadProvinces() {
		AssetManager asset = activity.getAssets();
		InputStream input = null;
		try {
			input = asset.open("province_city_data.xml");
			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser parser = spf.newSAXParser();
			XmlParserHandler handler = new XmlParserHandler();
			parser.parse(input, handler);
			input.close();
			
			return handler.getProvinces();
		
		} catch (Throwable e) {
			e.printStackTrace();
		}
		
		return null;
	}
	
	private void initListView(){
		List<ProvinceModel> data = loadProvinces();
		// The first build creates the adapter with the parsed data and location; later builds keep
		// the existing adapter and the data it already holds.
		adapter = adapter == null ? new PrepareLiveLocationAdapter(this.activity, data, location) : adapter;
		expandListView.setAdapter(adapter);
		expandListView.setExpandDuration(200);
		expandListView.setExpandInterpolator(new DecelerateInterpolator());
		expandListView.setStatusArrowViewId(R.id.arrow_image);
		expandListView.setAllItemCanOpen(false);
		expandListView.setCanClickClose(true);
		expandListView.setOpenAllItem(false);
		expandListView.setOnParentItemClickListener(new ListParentOnItemClickListener());
		expandListView.setOnChildItemClickListener(new ListChildOnItemClickListener());
		
		// 默认展开当前位置所在的省份
		if (!TextUtils.isEmpty(location)) {
			int defaultOpen = -1;
			int index = 0;
			// The first province whose name is a prefix of location wins: with location "Hubei
			// Wuhan" and provinces "Hebei", "Hubei", index 1 opens by default; with no match
			// nothing opens.
			for(ProvinceModel pm : data) {
				if (location.startsWith(pm.getName())) {
					defaultOpen = index;
					expandListView.setDefaultOpenItemPosition(defaultOpen);
					break;
				}
				index++;
				}
			
		}
		

	}

	class ListChildOnItemClickListener implements OnChildItemClickListener{
		private static final String TAG = "ListChildOnItemClickListener";

		private ListChildOnItemClickListener() {
		}

		@Override
		public void onChildItemClick(View view,int parentPosition, int childPosition) {
			// Checks the province, the city index and the dialog before acting, so a stale
			// position or an unbuilt dialog returns silently.
			ProvinceModel parentData = adapter.getProvince(parentPosition);
			if (parentData == null) {
				return;
			}
			
			if (childPosition >= parentData.getCityList().size()) {
				return;
			}
			if (dialog == null) {
				return;
			}
			
			LivingLog.e(TAG, "onItemClick parent="+parentPosition+"  child="+childPosition
					+"  "+parentData.getCityList().get(childPosition).getName());
			dialog.dismiss();
			
			selectListener.onLocationSelected(parentData.getName(), parentData.getCityList().get(childPosition).getName());
		}
	}

	class ListParentOnItemClickListener implements OnParentItemClickListener{
		private static final String TAG = "ListParentOnItemClickListener";

		private ListParentOnItemClickListener() {
		}
		
		@Override
		public void onParentItemClick(View view,int position) {
			
			// Only provinces without cities select on click, reporting a null city; a province
			// with cities triggers nothing in this listener.
			if (!adapter.hasChildren(position)){
				if (dialog == null) {
					return;
				}
				dialog.dismiss();
				
				ProvinceModel mData = adapter.getProvince(position);
				LivingLog.e(TAG, "onItemClick"+position+"  "+mData.getName());
				
				selectListener.onLocationSelected(mData.getName(), null);
			}
		}
	}
	
	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.out_container) {
			if (dialog != null) {
				dialog.dismiss();
			}
		}
	}
}
