/*
 * Settings screen with toggles for background music and sound effects, a link to category config,
 * and a two-step game reset. Each toggle first stores its new value through Util and changes the
 * check box only when that store reports success. Reset shows a confirm overlay; OK fades to a
 * loading animation while Dealer.resetGame runs on a background thread, and the loading overlay
 * fades out when it ends. While an overlay is shown, the main controls stay disabled until the
 * matching fade ends. onResume re-runs init and setEvents after any pause, and onDestroy drops
 * view backgrounds and references.
 */
package com.selnenix.qubemath.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnenix.qubemath.R;
import com.selnenix.qubemath.common.Util;
import com.selnenix.qubemath.manager.Dealer;
import com.selnenix.qubemath.manager.MusicManager;
import com.selnenix.qubemath.manager.SoundManager;

public class Settings extends Activity implements View.OnClickListener
{
	/**
	 * Used to check whether a user exists and to run the game reset.
	 */
	Dealer dealer;

	ImageView bgm_checkbox, sound_checkbox, category, reset, home, savebtn, reset_ok, reset_cancel;
	TextView bgm, sound;
	RelativeLayout overlay_layout, overlay_layout2;
	LinearLayout reset_buttons;

	/**
	 * True only from onCreate to the first onPause, so the first onResume skips running init and
	 * setEvents a second time.
	 */
	boolean isCreating = false;
	/**
	 * sounds[2] (bell_up) is played when a reset finishes.
	 */
	int[] sounds = new int[]{
		R.raw.click_up, R.raw.click_down, R.raw.bell_up, R.raw.drips, R.raw.drops
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Sounds are registered on each creation, before any click can play them.
		SoundManager.initSounds(this, sounds);

		isCreating = true;
		dealer = new Dealer(this);
		setContentView(R.layout.setting);

		init();
		setEvents();
	}

	/**
	 * Finds views and sets their state from stored data; it runs again from onResume, so a newly
	 * stored user or setting shows up after returning.
	 */
	@SuppressWarnings("deprecation")
	private void init()
	{
		// 이미지 뷰 찾기
		bgm_checkbox = (ImageView)findViewById(R.id.bgm_checkbox);
		sound_checkbox = (ImageView)findViewById(R.id.sound_checkbox);
		category = (ImageView)findViewById(R.id.category);
		reset = (ImageView)findViewById(R.id.reset);
		home = (ImageView)findViewById(R.id.homebtn);
		savebtn = (ImageView)findViewById(R.id.savebtn);
		
		bgm = (TextView)findViewById(R.id.bgm);
		sound = (TextView)findViewById(R.id.sound);
		
		overlay_layout2 = (RelativeLayout)findViewById(R.id.overlay_layout2);
		overlay_layout = (RelativeLayout)findViewById(R.id.overlay_layout);
		reset_buttons = (LinearLayout)findViewById(R.id.reset_buttons);
		reset_ok = (ImageView)findViewById(R.id.reset_ok);
		reset_cancel = (ImageView)findViewById(R.id.reset_cancel);
		
		// 처음 방문이면 카테고리 수정과 리셋을 못하게 한다.
		if(!dealer.isUserExist())
		{
			disable(category);
			disable(reset);
		}
		
		// 저장되어 있는 설정 값에 따라 체크 박스를 체크한다.
		bgmCheckEnabled(Util.getBGMSetting(this));
		soundCheckEnabled(Util.getSoundSetting(this));
	}

	/**
	 * Keeps the check box and its label in step: the box is selected exactly when the label is
	 * enabled.
	 */
	@SuppressWarnings("deprecation")
	private void bgmCheckEnabled(boolean enabled)
	{
		bgm_checkbox.setSelected(enabled);
		bgm.setEnabled(enabled);
	}

	@SuppressWarnings("deprecation")
	private void soundCheckEnabled(boolean enabled)
	{
		sound_checkbox.setSelected(enabled);
		sound.setEnabled(enabled);
	}
	
	@SuppressWarnings("deprecation")
	private void disable(ImageView v)
	{
		if(v != null)
		{
			v.setAlpha(153);	// 60% 불투명
			v.setEnabled(false);
		}
	}
	
	/**
	 * reset_ok and reset_cancel only lose their default sound here; their listeners are attached
	 * when the confirm overlay finishes fading in.
	 */
	@SuppressWarnings("deprecation")
	private void setEvents()
	{
		bgm_checkbox.setOnClickListener(this);
		sound_checkbox.setOnClickListener(this);
		category.setOnClickListener(this);
		reset.setOnClickListener(this);
		home.setOnClickListener(this);
		savebtn.setOnClickListener(this);

		bgm_checkbox.setSoundEffectsEnabled(false);
		sound_checkbox.setSoundEffectsEnabled(false);
		category.setSoundEffectsEnabled(false);
		reset.setSoundEffectsEnabled(false);
		home.setSoundEffectsEnabled(false);
		savebtn.setSoundEffectsEnabled(false);
		
		reset_ok.setSoundEffectsEnabled(false);
		reset_cancel.setSoundEffectsEnabled(false);
	}
	
	@Override
	public void onClick(View v)
	{
		switch(v.getId())
		{
			case R.id.savebtn:
			{
				// Shown pressed and disabled so it cannot be tapped again while the activity
				// closes; the settings were already stored by each toggle.
				v.setPressed(true);
				v.setEnabled(false);
				
				SoundManager.playSound(this, R.raw.drips);
				finish();
				break;
			}
			case R.id.homebtn:
			{
				SoundManager.playSound(this, R.raw.drops);
				finish();
				break;
			}
			case R.id.category:
			{
				SoundManager.playSound(this, R.raw.click_up);
				Intent category = new Intent(this, CategoryConfig.class);
				startActivity(category);
				break;
			}
			case R.id.bgm_checkbox:
			{
				// The toggle flips only when storing the opposite value succeeds; on failure the
				// box, label and music all stay as they were.
				if(Util.setBGMSetting(this, !v.isSelected()))
				{
					v.setSelected(!v.isSelected());
					effect(v.isSelected());
					bgmCheckEnabled(v.isSelected());
					
					// Music follows the new state at once: off pauses it, on starts the main
					// track.
					if(!v.isSelected())
						MusicManager.pause();
					else
						MusicManager.start(this, MusicManager.MAIN);
				}
				break;
			}
			case R.id.sound_checkbox:
			{
				if(Util.setSoundSetting(this, !v.isSelected()))
				{
					v.setSelected(!v.isSelected());
					effect(v.isSelected());
					soundCheckEnabled(v.isSelected());
				}
				break;
			}
			case R.id.reset:
			{
				SoundManager.playSound(this, R.raw.click_up);
				showReset();
				break;
			}
		}
	}
	
	/**
	 * Runs after OK on the confirm overlay: fades the confirm overlay out and the loading overlay
	 * in over 300 ms, and starts the reset only when the fade-in ends.
	 */
	private void reset()
	{
		disableButtons();
		
		overlay_layout2.setBackgroundResource(R.drawable.resetting_anim);
		overlay_layout2.setVisibility(View.VISIBLE);
		Animation fadein = new AlphaAnimation(0.0f, 1.0f);
		fadein.setDuration(300);
		fadein.setAnimationListener(new Animation.AnimationListener()
		{
			public void onAnimationStart(Animation animation){}
			public void onAnimationRepeat(Animation animation){}
			
			public void onAnimationEnd(Animation animation)
			{
				new AsyncTask<Object, Object, Object>()
				{
					@Override
					protected void onPreExecute()
					{
						// The confirm overlay is hidden and the loading frames start on the main
						// thread before the reset work begins.
						overlay_layout.setVisibility(View.GONE);
						// Needs resetting_anim, set as the background in reset(), to be an
						// animation-list drawable.
						AnimationDrawable ad = (AnimationDrawable)overlay_layout2.getBackground();
						ad.start();
						super.onPreExecute();
					}
					@Override
					protected Object doInBackground(Object... params)
					{
						// Runs on a worker thread; onPostExecute runs on the main thread after it
						// returns.
						dealer.resetGame();
						return null;
					}
					
					@Override
					protected void onPostExecute(Object result)
					{
						SoundManager.playSound(Settings.this, sounds[2]);
						// After onDestroy the views are gone; the reset itself is already stored.
						if(overlay_layout2 != null)
							hideLoading();
						super.onPostExecute(result);
					}
				}.execute((Object[]) null);
			}
		});
		Animation fadeout = new AlphaAnimation(1.0f, 0.0f);
		fadeout.setDuration(300);
		overlay_layout.startAnimation(fadeout);
		overlay_layout2.startAnimation(fadein);
	}

	/**
	 * Fades the loading overlay out over 300 ms; the main buttons come back only when the fade
	 * ends.
	 */
	private void hideLoading()
	{
		Animation fadeout = new AlphaAnimation(1.0f, 0.0f);
		fadeout.setDuration(300);
		fadeout.setAnimationListener(new Animation.AnimationListener()
		{
			public void onAnimationStart(Animation animation){}
			public void onAnimationRepeat(Animation animation){}
			
			public void onAnimationEnd(Animation animation)
			{
				overlay_layout2.setVisibility(View.GONE);
				enableButtons();
			}
		});
		overlay_layout2.startAnimation(fadeout);
	}
	
	private void disableButtons()
	{
		bgm_checkbox.setEnabled(false);
		sound_checkbox.setEnabled(false);
		category.setEnabled(false);
		reset.setEnabled(false);
		home.setEnabled(false);
		savebtn.setEnabled(false);
	}

	private void enableButtons()
	{
		bgm_checkbox.setEnabled(true);
		sound_checkbox.setEnabled(true);
		category.setEnabled(true);
		reset.setEnabled(true);
		home.setEnabled(true);
		savebtn.setEnabled(true);
	}
	
	/**
	 * First step of reset: shows the confirm overlay whose two buttons stay disabled through the
	 * 400 ms fade-in and get listeners at its end, so a tap during the fade does nothing.
	 */
	private void showReset()
	{
		disableButtons();
		
		overlay_layout.setBackgroundResource(R.drawable.android_09p_basic);
		reset_buttons.setVisibility(View.VISIBLE);
		
		reset_ok.setEnabled(false);
		reset_cancel.setEnabled(false);

		Animation an = new AlphaAnimation(0.1f, 1.0f);
		an.setAnimationListener(new Animation.AnimationListener()
		{
			public void onAnimationStart(Animation animation){}
			public void onAnimationRepeat(Animation animation){}
			
			public void onAnimationEnd(Animation animation)
			{
				// 애니메이션 끝나고 나타나게
				reset_ok.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						// Both confirm buttons are disabled on the first tap, so OK and cancel
						// cannot both run.
						reset_ok.setEnabled(false);
						reset_cancel.setEnabled(false);
						
						SoundManager.playSound(Settings.this, R.raw.drops);
						reset();
					}
				});
				
				reset_cancel.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						reset_ok.setEnabled(false);
						reset_cancel.setEnabled(false);
						
						SoundManager.playSound(Settings.this, R.raw.drips);
						hideOverlay();
					}
				});

				reset_ok.setEnabled(true);
				reset_cancel.setEnabled(true);
			}
		});
		an.setDuration(400);
		overlay_layout.startAnimation(an);
		overlay_layout.setVisibility(View.VISIBLE);
	}

	/**
	 * Visibility is set to GONE right after the 200 ms fade starts; the main buttons are enabled
	 * when the fade ends.
	 */
	private void hideOverlay()
	{
		Animation fadeout = new AlphaAnimation(1.0f, 0.0f);
		fadeout.setDuration(200);
		fadeout.setAnimationListener(new Animation.AnimationListener()
		{
			public void onAnimationStart(Animation animation){}
			public void onAnimationRepeat(Animation animation){}
			
			public void onAnimationEnd(Animation animation)
			{
				// 애니메이션 끝나고 버튼 활성화
				enableButtons();
			}
		});
		overlay_layout.startAnimation(fadeout);
		overlay_layout.setVisibility(View.GONE);
	}
	
	/**
	 * Check sound: click_down when a box turns on, click_up when it turns off.
	 */
	private void effect(boolean onoff)
	{
		if(onoff)
			SoundManager.playSound(this, R.raw.click_down);
		else
			SoundManager.playSound(this, R.raw.click_up);
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		MusicManager.check(this, hasFocus);
		super.onWindowFocusChanged(hasFocus);
	}
	
	@Override
	protected void onPause()
	{
		overridePendingTransition(R.anim.from_left_in, R.anim.to_right_out);
		isCreating = false;
		super.onPause();
	}
	
	@Override
	protected void onResume()
	{
		// The main track is started on every resume, before the views are refreshed.
		MusicManager.start(this, MusicManager.MAIN);
		
		if(!isCreating)
		{
			init();
			setEvents();
		}
		
		super.onResume();
	}
	
	@Override
	protected void onDestroy()
	{
		cleanResource();
		super.onDestroy();
	}
	
	/**
	 * Clears view backgrounds, then drops every view reference held by the fields.
	 */
	private void cleanResource()
	{
		bgm_checkbox.setBackgroundResource(0);
		sound_checkbox.setBackgroundResource(0);
		category.setBackgroundResource(0);
		reset.setBackgroundResource(0);
		home.setBackgroundResource(0);
		savebtn.setBackgroundResource(0);
		reset_ok.setBackgroundResource(0);
		reset_cancel.setBackgroundResource(0);
		overlay_layout.setBackgroundResource(0);
		overlay_layout2.setBackgroundResource(0);

		bgm_checkbox = null;
		sound_checkbox = null;
		category = null;
		reset = null;
		home = null;
		savebtn = null;
		reset_ok = null;
		reset_cancel = null;
		overlay_layout = null;
		overlay_layout2 = null;
		bgm = null;
		sound = null;
		reset_buttons = null;
	}
}
