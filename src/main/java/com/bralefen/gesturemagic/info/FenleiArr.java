package com.bralefen.gesturemagic.info;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * 具体的item的控制类，
 */
public class FenleiArr {


	/**
	 * JSON keys are fixed by SerializedName, so fields and accessors can be renamed freely. Expose
	 * only matters when Gson is set to skip unannotated fields.
	 */
	@SerializedName("ID")
	@Expose
	private String ID;
	@SerializedName("title")
	@Expose
	private String title;
	@SerializedName("zipURL")
	@Expose
	private String zipURL;
	@SerializedName("iconURL")
	@Expose
	private String iconURL;

	/**
	 * This is also a JSON key, so it is read and written with the rest. The activity shows it as
	 * the local path.
	 */
	@SerializedName("localUrl")
	@Expose
	private String localUrl;


	/**
	 * @return The iD
	 */
	public String getId() {
		return ID;
	}

	/**
	 * @param iD The ID
	 */
	public void setId(String iD) {
		this.ID = iD;
	}

	/**
	 * @return The title
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * @param title The title
	 */
	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * @return The zipURL
	 */
	public String getZipUrl() {
		return zipURL;
	}

	/**
	 * @param zipURL The zipURL
	 */
	public void setZipUrl(String zipURL) {
		this.zipURL = zipURL;
	}

	/**
	 * @return The iconURL
	 */
	public String getIconUrl() {
		return iconURL;
	}

	/**
	 * @param iconURL The iconURL
	 */
	public void setIconUrl(String iconURL) {
		this.iconURL = iconURL;
	}

	public String getLocalUrl() {
		return localUrl;
	}

	public void setLocalUrl(String localUrl) {
		this.localUrl = localUrl;
	}


}
