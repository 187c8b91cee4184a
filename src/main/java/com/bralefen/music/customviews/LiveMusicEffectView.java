/*
 * Builds the live music effect panel: seven mutually exclusive effect buttons, sliders for
 * accompaniment and voice volume, and a pitch control, all forwarding changes to a KMusicPlayer.
 * initViews wires the views, restores the saved levels and effect type from PreferenceManager and
 * highlights the matching button. Clicks then move the highlight and send an effect number to the
 * player. The player is fetched only in setPanelVisibility, so until that runs every control
 * changes only the UI. A CloseListener is told when the finish button is pressed.
 */
package com.bralefen.music.customviews;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.bralefen.R;
import com.bralefen.base.CustomBaseView;
import com.bralefen.kmusic.helper.KMusicPlayer;
import com.bralefen.kmusic.helper.MusicPlayerDelegate;
import com.bralefen.kmusic.view.VoiceChangeProgressView;
import com.bralefen.kmusic.view.VoiceChangeProgressView.VoiceChangeListener;
import com.bralefen.manager.PreferenceManager;

public class LiveMusicEffectView extends CustomBaseView implements OnClickListener {
	
	private View liveMenuEffectLayout;
	private View compEffectLayout;
	private View voiceChangeLayout;
	private SeekBar compSeekBar;	//特效程度seekbar
	private SeekBar voiceSeekBar;	//人声效果seekbar
	private VoiceChangeProgressView voiceChangeProgress; //变声进度条
	private KMusicPlayer player;
	private CloseListener closeListener;

	private View noneButton;	//无特效
	private TextView dichenButton;	//低沉
	private TextView cixingButton;	//磁性
	private TextView konglingButton;	//空灵
	private TextView youyuanButton;	//悠远
	private TextView mihuanButton;	//迷幻
	private TextView ktvButton;		//KTV


	/**
	 * These are button indices into effectButtons, not the effect numbers the player and
	 * preferences use; the mapping between the two lives in initViews and onClick.
	 */
	private static final int EFFECT_NONE = 0;
	private static final int EFFECT_DICHEN = 1;
	private static final int EFFECT_CIXING = 2;
	private static final int EFFECT_KONGLING = 3;
	private static final int EFFECT_YOUYUAN = 4;
	private static final int EFFECT_MIHUAN = 5;
	private static final int EFFECT_KTV = 6;
	private static final int EFFECT_COUNT = 7; 

	/**
	 * Indexed by the EFFECT_* constants; the entry at selectedEffect is the one marked selected.
	 */
	private View[] effectButtons;
	/**
	 * Index of the highlighted button. It starts from the saved preference and is kept in step by
	 * selectEffect.
	 */
	private int selectedEffect;
	
	public interface CloseListener {
		public void onClose();
	}

	public LiveMusicEffectView(Context context) {
		super(context);
	}

	public LiveMusicEffectView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void initViews() {
		liveMenuEffectLayout = findViewById(R.id.music_live_menu_effect_layout);
		compEffectLayout = findViewById(R.id.music_comp_effect_layout);
		voiceChangeLayout = findViewById(R.id.music_voicechange_layout);
		
		compSeekBar = (SeekBar) findViewById(R.id.music_comp_effect_menu_seekbar);
		voiceSeekBar = (SeekBar) findViewById(R.id.music_voice_effect_menu_seekbar);
		voiceChangeProgress = (VoiceChangeProgressView) findViewById(R.id.music_voicechange_seekbar);

		noneButton = findViewById(R.id.music_live_menu_effect_none);
		dichenButton = (TextView) findViewById(R.id.music_live_menu_effect_dichen);
		cixingButton = (TextView) findViewById(R.id.music_live_menu_effect_cixing);
		konglingButton = (TextView) findViewById(R.id.music_live_menu_effect_kongling);
		youyuanButton = (TextView) findViewById(R.id.music_live_menu_effect_youyuan);
		mihuanButton = (TextView) findViewById(R.id.music_live_menu_effect_mihuan);
		ktvButton = (TextView) findViewById(R.id.music_live_menu_effect_ktv);

		// Array slots must match the EFFECT_* values because selectEffect and the saved-type
		// mapping address buttons by index.
		effectButtons = new View[EFFECT_COUNT];

		effectButtons[EFFECT_NONE] = noneButton;
		effectButtons[EFFECT_DICHEN] = dichenButton;
		effectButtons[EFFECT_CIXING] = cixingButton;
		effectButtons[EFFECT_KONGLING] = konglingButton;
		effectButtons[EFFECT_YOUYUAN] = youyuanButton;
		effectButtons[EFFECT_MIHUAN] = mihuanButton;
		effectButtons[EFFECT_KTV] = ktvButton;
		
		findViewById(R.id.ktv_effect_reset).setOnClickListener(this);
		findViewById(R.id.music_effect_menu_finish).setOnClickListener(this);
		for (int i = 0; i < EFFECT_COUNT; ++i) {
			effectButtons[i].setOnClickListener(this);
		}

		// All six text buttons get the same white text and background here. The chosen one is
		// marked only through setSelected further down.
		setSelectedStyle(dichenButton);
		setSelectedStyle(cixingButton);
		setSelectedStyle(konglingButton);
		setSelectedStyle(youyuanButton);
		setSelectedStyle(mihuanButton);
		setSelectedStyle(ktvButton);
		
		// The none button is a plain View, so it gets its background here and its icon through a
		// separate ImageView.
		noneButton.setBackgroundResource(R.drawable.ktv_effect_btn_bg_bb);
		((ImageView)findViewById(R.id.menu_effect_none_img)).setImageResource(R.drawable.ic_ktv_effect_no_bb);
		
		compSeekBar.setThumb(getResources().getDrawable(R.drawable.music_thumb_bingbing));
		compSeekBar.setProgressDrawable(getResources().getDrawable(R.drawable.music_seekbar_param_bingbing));
		voiceSeekBar.setThumb(getResources().getDrawable(R.drawable.music_thumb_bingbing));
		voiceSeekBar.setProgressDrawable(getResources().getDrawable(R.drawable.music_seekbar_param_bingbing));

		// Both slider listeners forward only user drags. Programmatic setProgress calls, such as
		// the restore below and the reset button, do not reach the player, so reset sets the
		// player itself.
		compSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if (fromUser && player != null) {
					player.setAccompanimentVolume(progress);
				}
			}
		});
		
		voiceSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if (fromUser && player != null) {
					player.setVoiceVolume(progress);
				}
			}
		});
		
		// Pitch changes are forwarded without a fromUser check whenever a player is present.
		voiceChangeProgress.setVoiceChangeListener(new VoiceChangeListener() {
			
			@Override
			public void onVoiceLevelChanged(int level) {
				if (player != null) {
					player.setPitch(level);
				}
				
			}
		});
		

		// Restores the saved accompaniment, voice and pitch levels into the controls before any
		// player is attached.
		int compeffect = PreferenceManager.getEffectLevel();
		compSeekBar.setProgress(compeffect);
		int voiceffect = PreferenceManager.getVoiceLevel();
		voiceSeekBar.setProgress(voiceffect);
		int voicechange = PreferenceManager.getVoiceChange();
		voiceChangeProgress.setProgress(voicechange);

		// 将保存的音效类型映射为按钮下标
		int effect = PreferenceManager.getEffectType();
		// Saved effect numbers and button indices differ: saved 1 selects the button at index 4,
		// and saved 5 the one at index 1. Unknown values fall back to no effect, which keeps the
		// index inside the seven-slot array.
		switch (effect) {
    		case 0:
    			selectedEffect = EFFECT_NONE;
    			break;
    		case 1:
    			selectedEffect = EFFECT_YOUYUAN;
    			break;
    		case 2:
    			selectedEffect = EFFECT_CIXING;
    			break;
    		case 3:
    			selectedEffect = EFFECT_MIHUAN;
    			break;
    		case 4:
    			selectedEffect = EFFECT_KONGLING;
    			break;
    		case 5:
    			selectedEffect = EFFECT_DICHEN;
    			break;
    		case 6:
    			selectedEffect = EFFECT_KTV;
    			break;
    		default:
    			selectedEffect = EFFECT_NONE;
    			break;
		}
		effectButtons[selectedEffect].setSelected(true);
	}
	
	public void setSelectedStyle(TextView v) {
		v.setTextColor(Color.WHITE);
		v.setBackgroundResource(R.drawable.ktv_effect_btn_bg_bb);
	}

	private void setNormalStyle(TextView v) {
		v.setTextColor(getResources().getColorStateList(R.color.music_effect_textcolor_selector));
		v.setBackgroundResource(R.drawable.ktv_effect_btn_bg);
	}

	/**
	 * Each effect case pairs a button index with the effect number sent to the player, for example
	 * index 1 with number 5. The pairs must mirror the switch in initViews so a restored selection
	 * matches what a click applies.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
    		case R.id.music_live_menu_effect_none:
    			selectEffect(EFFECT_NONE);
    			applyEffect(0);
    			break;
    		case R.id.music_live_menu_effect_dichen:
    			selectEffect(EFFECT_DICHEN);
    			applyEffect(5);
    			break;
    		case R.id.music_live_menu_effect_cixing:
    			selectEffect(EFFECT_CIXING);
    			applyEffect(2);
    			break;
    		case R.id.music_live_menu_effect_kongling:
    			selectEffect(EFFECT_KONGLING);
    			applyEffect(4);
    			break;
    		case R.id.music_live_menu_effect_youyuan:
    			selectEffect(EFFECT_YOUYUAN);
    			applyEffect(1);
    			break;
    		case R.id.music_live_menu_effect_mihuan:
    			selectEffect(EFFECT_MIHUAN);
    			applyEffect(3);
    			break;
    		case R.id.music_live_menu_effect_ktv:
    			selectEffect(EFFECT_KTV);
    			applyEffect(6);
    			break;
    		case R.id.music_effect_menu_finish:
    			if(closeListener != null) {
    				closeListener.onClose();
    			}
    			break;
    		// Reset puts accompaniment 50, voice 100 and pitch 0 into both the controls and the
    		// player, then selects no effect. The player calls are needed because the slider
    		// listeners skip programmatic changes.
    		case R.id.ktv_effect_reset:
    			compSeekBar.setProgress(50);
    			voiceSeekBar.setProgress(100);
    			voiceChangeProgress.setProgress(0);
    			if (player != null) {
    				player.setPitch(0);
    				player.setAccompanimentVolume(50);
    				player.setVoiceVolume(100);
    			}
    			selectEffect(EFFECT_NONE);
    			applyEffect(0);
    			break;
    		default:
    	}
	}
	
	/**
	 * Clears the old highlight and sets the new one. Clicking the already selected button changes
	 * nothing, so two entries are never selected at once.
	 */
	private void selectEffect(int index) {
		if (selectedEffect != index) {
			effectButtons[selectedEffect].setSelected(false);
			effectButtons[index].setSelected(true);
			selectedEffect = index;
		}
	}

	/**
	 * Sends the effect number only when a player is attached; otherwise the click just moves the
	 * highlight.
	 */
	private void applyEffect(int index) {
		if (player != null) {
			player.setEffectType(index);
		}
	}
	
	/**
	 * Takes the player from the hosting Context when that Context implements MusicPlayerDelegate,
	 * retrying on each call while player is still null. The first flag shows or hides the
	 * accompaniment and pitch layouts together; the second controls the effect-button menu.
	 */
	public void setPanelVisibility(boolean compPanel, boolean menuPanel) {
		if (player == null && (getContext() instanceof MusicPlayerDelegate)) {
            player = ((MusicPlayerDelegate)getContext()).getMusicPlayer();
        }
		if (compPanel) {
			compEffectLayout.setVisibility(View.VISIBLE);
			voiceChangeLayout.setVisibility(View.VISIBLE);
		} else {
			compEffectLayout.setVisibility(View.GONE);
			voiceChangeLayout.setVisibility(View.GONE);
		}
		
		if (menuPanel) {
			liveMenuEffectLayout.setVisibility(View.VISIBLE);
		} else {
			liveMenuEffectLayout.setVisibility(View.GONE);
		}

	}
	
	public void setCloseListener(CloseListener listener) {
		this.closeListener = listener;
	}
	
	@Override
	public int getLayoutId() {
		return R.layout.music_live_effectmenu;
	}

}
