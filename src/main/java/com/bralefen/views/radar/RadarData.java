package com.bralefen.views.radar;

/**
 * One axis of the radar chart: its title, the score printed at its tip, and how far out the point
 * sits, in the chart's percent scale.
 */
public class RadarData {

	private final String title;
	private final String score;
	private final float percent;

	public RadarData(String title, String score, float percent) {
		this.title = title;
		this.score = score;
		this.percent = percent;
	}

	public String getTitle() {
		return title;
	}

	public String getScore() {
		return score;
	}

	public float getPercent() {
		return percent;
	}
}
