package com.bralefen.gesturemagic.info;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One category of gesture items, mapped from keys with the fenlei_ prefix. The accessors drop that
 * prefix.
 */
public class Gesture {

	/**
	 * A boxed Integer, so an absent key reads as null instead of 0. Callers must check before
	 * unboxing.
	 */
	@SerializedName("fenlei_id")
	@Expose
	private Integer fenleiId;
	@SerializedName("fenlei_type")
	@Expose
	private Integer fenleiType;
	@SerializedName("fenlei_icon")
	@Expose
	private String fenleiIcon;
	@SerializedName("fenlei_title")
	@Expose
	private String fenleiTitle;
	/**
	 * Null when the key is absent, not an empty list.
	 */
	@SerializedName("fenlei_arr")
	@Expose
	private List<FenleiArr> fenleiArr = null;

	/**
	 * @return The fenleiId
	 */
	public Integer getId() {
		return fenleiId;
	}

	/**
	 * @param fenleiId The fenlei_id
	 */
	public void setId(Integer fenleiId) {
		this.fenleiId = fenleiId;
	}

	/**
	 * @return The fenleiType
	 */
	public Integer getType() {
		return fenleiType;
	}

	/**
	 * @param fenleiType The fenlei_type
	 */
	public void setType(Integer fenleiType) {
		this.fenleiType = fenleiType;
	}

	/**
	 * @return The fenleiIcon
	 */
	public String getIcon() {
		return fenleiIcon;
	}

	/**
	 * @param fenleiIcon The fenlei_icon
	 */
	public void setIcon(String fenleiIcon) {
		this.fenleiIcon = fenleiIcon;
	}

	/**
	 * @return The fenleiTitle
	 */
	public String getTitle() {
		return fenleiTitle;
	}

	/**
	 * @param fenleiTitle The fenlei_title
	 */
	public void setTitle(String fenleiTitle) {
		this.fenleiTitle = fenleiTitle;
	}

	/**
	 * @return The fenleiArr
	 */
	public List<FenleiArr> getItems() {
		return fenleiArr;
	}

	/**
	 * @param fenleiArr The fenlei_arr
	 */
	public void setItems(List<FenleiArr> fenleiArr) {
		this.fenleiArr = fenleiArr;
	}





}
