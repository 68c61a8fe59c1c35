/*
 * Entry screen that shows a loading layout, checks that the display is 480 pixels wide and 800 or
 * 854 pixels high, and then builds the main menu with fading buttons, an ad and the user's avatar.
 * initHandler builds the menu two seconds after a first launch, or at once when saved state or
 * onPause marks a resume. Any other resolution gets a one-button dialog that closes the activity.
 * initUserItem loads the worn items in the background into the shared resources array, and
 * drawHandler paints them once both the menu and that load have posted to it. onPause cancels
 * pending button fades and pending menu builds, and onResume replays the fades.
 */
package com.selnenix.qubemath.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.selnenix.qubemath.R;
import com.selnenix.qubemath.common.CommonDialog;
import com.selnenix.qubemath.common.Constants;
import com.selnenix.qubemath.common.DialogInteraction;
import com.selnenix.qubemath.manager.Dealer;
import com.selnenix.qubemath.manager.MusicManager;
import com.selnenix.qubemath.manager.SoundManager;
import com.selnenix.qubemath.model.ItemInfo;

import java.util.ArrayList;

public class QubeStart extends Activity
{
	/**
	 * Frame animation from the main image's background; setOneShot(false) before start makes it
	 * loop.
	 */
	AnimationDrawable ad;
	/**
	 * Source of user and item data; onPause sets it to null, so onResume, setEvent and the item
	 * loader create a new one when they find it null.
	 */
	Dealer dealer;
	ArrayList<ItemInfo> items;

	/**
	 * True when the menu must be built without the loading delay: restored from the saved bundle,
	 * or set in onPause when a menu build was still pending.
	 */
	boolean isResuming = false;
	/**
	 * Set in onCreate and cleared in onPause, so onResume can tell the resume right after
	 * creation, where initHandler builds the menu, from a later return.
	 */
	boolean isCreating = false;
	int[] sounds = new int[]{
		R.raw.bell_up, R.raw.bell_down
	};
	
	ImageView main, startbtn, myitembtn, settingbtn, extrabtn, infolayout;
	
	/**
	 * Builds the menu on the main thread; it is always posted with what 0, so onPause can find and
	 * cancel a pending build by that code.
	 */
	Handler initHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			// Real pixel size of the default display: for example 480x854 and 480x800 pass the
			// check below, while 720x1280 gets the failure dialog.
			DisplayMetrics metrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metrics);

			int wvgaHeight = 800;
			int fwvgaHeight = 854;
			/*
			 * 해상도 체크, WVGA 800이면서 비율 16:9 인 854도 체크함
			 */
			
			if((metrics.heightPixels == wvgaHeight || metrics.heightPixels == fwvgaHeight) && metrics.widthPixels == 480)
			{
				// OK!
				MusicManager.start(QubeStart.this, MusicManager.MAIN, true);
				// The menu layout must replace the loading layout first, or the findViewById calls
				// below find nothing.
				setContentView(R.layout.main);
				// The loading background is released once it is replaced; on a resumed build
				// mainlayout was never set, so it stays null and nothing is released.
				if(mainlayout != null)
				{
					mainlayout.setBackgroundResource(0);
					mainlayout = null;
				}
				startbtn = (ImageView)findViewById(R.id.startbtn);
				myitembtn = (ImageView)findViewById(R.id.myitembtn);
				settingbtn = (ImageView)findViewById(R.id.settingbtn);

				extrabtn = (ImageView)findViewById(R.id.info);
				infolayout = (ImageView)findViewById(R.id.infolayout);

				// All three avatar views must be found before drawHandler will paint.
				userface = (ImageView)findViewById(R.id.userface);
				userhead = (ImageView)findViewById(R.id.userhead);
				userweapon = (ImageView)findViewById(R.id.userweapon);
				
				AdView adView = (AdView)findViewById(R.id.ad);
				AdRequest request = new AdRequest();
				// This request runs in test mode with a fixed gender; the request built in
				// onResume sets neither.
				request.setTesting(true);
				request.setGender(AdRequest.Gender.FEMALE);
				adView.loadAd(request);

				// One of the two posts drawHandler needs before it paints; the other comes from
				// initUserItem's onPostExecute, and either may arrive first.
				drawHandler.sendEmptyMessage(0);
				
				main = (ImageView)findViewById(R.id.main);
				// The cast needs the main view's background to be an animation-list drawable, or a
				// ClassCastException is thrown.
				ad = (AnimationDrawable)main.getBackground();
				ad.setOneShot(false);
				ad.start();

				// Buttons appear in the order start, my item, setting, info, 150 ms apart; each
				// fade lasts 500 ms, so the fades overlap.
				button.sendEmptyMessageDelayed(0, 200);
				button.sendEmptyMessageDelayed(1, 350);
				button.sendEmptyMessageDelayed(2, 500);
				button.sendEmptyMessageDelayed(3, 650);

				// Listeners can only be attached here, after the views above have been found.
				setEvent();
			}
			else
			{
				// not OK!
				MusicManager.check("popup", true);
				// The dialog's only button resets the popup music state and finishes the activity,
				// so no menu is built on other resolutions.
				CommonDialog.showDialog(QubeStart.this, CommonDialog.ONE_BUTTON_DIALOG, R.string.display_failed, new DialogInteraction()
				{
					@Override
					public void click(int buttonType)
					{
						MusicManager.check("popup", false);
						QubeStart.this.finish();
					}
				});
			}
		}
	};
	
	/**
	 * Drawable ids for head, face and weapon at indices 0, 1 and 2; a null slot means no worn item
	 * for that part. Written only from onProgressUpdate on the main thread.
	 */
	Integer[] resources = new Integer[3];
	ImageView userhead, userface, userweapon;
	
	public void onWindowFocusChanged(boolean hasFocus)
	{
		MusicManager.check(this, hasFocus);
		super.onWindowFocusChanged(hasFocus);
	}

	/**
	 * Root of the loading layout, kept only so its background can be released when the menu
	 * replaces it.
	 */
	RelativeLayout mainlayout;
	/**
	 * The first message only sets canDraw. The second draws, so the avatar is drawn only after
	 * both the layout and the item load have reported. A part with no worn item keeps its image.
	 */
	Handler drawHandler = new Handler()
	{
		// Stays true for the life of the activity, so every post after the first pair, such as a
		// reload from onResume, paints at once.
		boolean canDraw = false;

		@Override
		public void handleMessage(Message msg)
		{
			if(canDraw && userhead != null && userface != null && userweapon != null)
			{
				if(resources[0] != null) userhead.setImageResource(resources[0]);
				if(resources[1] != null) userface.setImageResource(resources[1]);
				if(resources[2] != null) userweapon.setImageResource(resources[2]);
			}
			else
			{
				canDraw = true;
			}
		}
	};

	Handler button = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			// what selects the button: 0 start, 1 my item, 2 setting, 3 info.
			switch(msg.what)
			{
				case 0:
				{
					AlphaAnimation aa = new AlphaAnimation(0.0f, 1.0f);
					aa.setDuration(500);
					startbtn.startAnimation(aa);
					startbtn.setVisibility(View.VISIBLE);
					break;
				}
				case 1:
				{
					AlphaAnimation ba = new AlphaAnimation(0.0f, 1.0f);
					ba.setDuration(500);
					myitembtn.startAnimation(ba);
					myitembtn.setVisibility(View.VISIBLE);
					// With no stored user, the my-item button is also left without a click
					// listener by setEvent.
					if(!dealer.isUserExist())
						myitembtn.setAlpha(153);	// 60% 불투명
					break;
				}
				case 2:
				{
					AlphaAnimation ca = new AlphaAnimation(0.0f, 1.0f);
					ca.setDuration(500);
					settingbtn.startAnimation(ca);
					settingbtn.setVisibility(View.VISIBLE);
					break;
				}
				case 3:
				{
					AlphaAnimation da = new AlphaAnimation(0.0f, 1.0f);
					da.setDuration(500);
					extrabtn.startAnimation(da);
					extrabtn.setAlpha(255);
					extrabtn.setVisibility(View.VISIBLE);
					break;
				}
			}
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Tells onResume that this resume follows creation, so it does not rebuild the menu that
		// initHandler will build.
		isCreating = true;
		dealer = new Dealer(this);
		// Avatar items start loading while the loading screen is still up.
		initUserItem();
		
		if(savedInstanceState != null)
		{
			// The saved value is always true (see onSaveInstanceState), so a re-created activity
			// skips the loading screen and its delay.
			isResuming = savedInstanceState.getBoolean("isResuming");
		}
		
		if(!isResuming)
		{
			setContentView(R.layout.loading);
			mainlayout = (RelativeLayout)findViewById(R.id.mainlayout);

			// Two-second loading screen before the resolution check and the menu build.
			initHandler.sendEmptyMessageDelayed(0, 2000);
		}
		else
		{
			initHandler.sendEmptyMessage(0);
		}
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		
		initSound();
		// Runs only on a return after onPause once the menu exists: it hides the four buttons and
		// replays their fades.
		if(!isCreating && startbtn != null)
		{
			MusicManager.start(QubeStart.this, MusicManager.MAIN, true);

			if(dealer == null)
				dealer = new Dealer(QubeStart.this);

			startbtn.setVisibility(View.INVISIBLE);
			myitembtn.setVisibility(View.INVISIBLE);
			settingbtn.setVisibility(View.INVISIBLE);
			extrabtn.setVisibility(View.INVISIBLE);
			// drawHandler already has canDraw set, so this reload repaints the avatar as soon as
			// it finishes.
			initUserItem();

			button.sendEmptyMessageDelayed(0, 200);
			button.sendEmptyMessageDelayed(1, 350);
			button.sendEmptyMessageDelayed(2, 500);
			button.sendEmptyMessageDelayed(3, 650);

			// Undoes the dimming once a user exists, for example after signing in from the start
			// button; setEvent below then attaches the my-item listener.
			if(dealer.isUserExist())
			{
				myitembtn.setAlpha(255);
			}

			setEvent();
			
			AdView adView = (AdView)findViewById(R.id.ad);
			AdRequest request = new AdRequest();
			adView.loadAd(request);
		}
		else if(!isCreating && isResuming)
		{
			// The loading screen was left before the menu was built, so it is built now.
			initHandler.sendEmptyMessage(0);
		}
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		
		// Pending fades are dropped so they do not run while another activity covers this one;
		// onResume posts them again.
		button.removeMessages(0);
		button.removeMessages(1);
		button.removeMessages(2);
		button.removeMessages(3);
		
		// A menu still waiting to be built is built at once on the next resume.
		isResuming = initHandler.hasMessages(0);
		initHandler.removeMessages(0);
		
		if(!this.isFinishing())
		{
			// 다른 액티비티 호출될때
			overridePendingTransition(R.anim.from_right_in, R.anim.to_left_out);
		}

		// Set up again on demand by onResume, setEvent and the item loader.
		dealer = null;
		isCreating = false;
	}
	
	private void initSound()
	{
		// 사운드 풀 설정
		if(!SoundManager.haveSounds(sounds))
		{
			// 등록되어 있지 않으면 초기화
			SoundManager.initSounds(this, sounds);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		// Always stores true, so any re-creation from saved state takes the direct path in
		// onCreate.
		outState.putBoolean("isResuming", true);
		super.onSaveInstanceState(outState);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		MusicManager.start(QubeStart.this, MusicManager.MAIN);
		super.onRestoreInstanceState(savedInstanceState);
	}
	
	@Override
	protected void onDestroy()
	{
		// Stops the music, frees both sound managers, then ends the whole process with exit status
		// 0.
		MusicManager.pause();
		MusicManager.release();
		SoundManager.release();
		
		System.runFinalization();
		System.exit(0);
		super.onDestroy();
	}
	
	/**
	 * Attaches the menu click handlers and needs the views found first; dealer may be null here
	 * after onPause, so it is created below when missing.
	 */
	public void setEvent()
	{
		extrabtn.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				SoundManager.playSound(QubeStart.this, R.raw.bell_up);
				Intent infopage = new Intent(QubeStart.this, ShowInfo.class);
				startActivity(infopage);
			}
		});
		extrabtn.setSoundEffectsEnabled(false);	// default sound를 끔
		
		startbtn.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// Without a stored user, the start button opens SignIn instead of the game.
				if(dealer.isUserExist())
				{
					SoundManager.playSound(QubeStart.this, R.raw.bell_up);
					Intent intent_main = new Intent(QubeStart.this, MainGame.class);
					startActivityForResult(intent_main, Constants.RESULT_FOR_MAINGAME);
				}
				else
				{
					SoundManager.playSound(QubeStart.this, R.raw.bell_up);
					Intent signin = new Intent(QubeStart.this, SignIn.class);
					startActivity(signin);
				}
			}
		});
		startbtn.setSoundEffectsEnabled(false);	// default sound를 끔
		
		if(dealer == null)
			dealer = new Dealer(this);

		if(dealer.isUserExist())
		{
			myitembtn.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					SoundManager.playSound(QubeStart.this, R.raw.bell_down);
					Intent intent_item = new Intent(QubeStart.this, MyItem.class);
					startActivityForResult(intent_item, Constants.RESULT_FOR_MYITEM);
				}
			});
			myitembtn.setSoundEffectsEnabled(false);	// default sound를 끔
		}
		
		settingbtn.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				SoundManager.playSound(QubeStart.this, R.raw.bell_up);
				Intent intent_setting = new Intent(QubeStart.this, Settings.class);
				startActivityForResult(intent_setting, 11);
			}
		});
		settingbtn.setSoundEffectsEnabled(false);	// default sound를 끔
	}
	
	// 유저 아이템 가져와서 그림에 해당하는 integer 를 resources 에 담는다.
	protected void initUserItem()
	{
		// Queries items off the main thread; for each item publishProgress sends the drawable id
		// and slot index, and onProgressUpdate writes them into resources on the main thread.
		new AsyncTask<Integer, Integer, Integer>()
		{
			@Override
			protected Integer doInBackground(Integer... params)
			{
				String name;
				int resId = 0, type = 0;
				// A local copy, as onPause clears the field on the main thread meanwhile.
				Dealer dealer = QubeStart.this.dealer;

				if(dealer == null)
					dealer = new Dealer(QubeStart.this);

				items = dealer.getUserItem();
				if(items != null)
				{
					for(int i = 0; i < items.size(); i++)
					{
						ItemInfo item = items.get(i);
						// Example: an image named "Hat-01.png" becomes android_hat_01, looked up
						// as a drawable in this package; getIdentifier returns 0 when no such
						// drawable exists.
						name = "android_" + item.getImg1().substring(0,
														item.getImg1().lastIndexOf(".")).toLowerCase().replaceAll("-", "_");
						resId = getResources().getIdentifier(name, "drawable", getPackageName());
						// Part "P02" goes to slot 1 (face), "P03" to slot 2 (weapon), any other
						// part to slot 0 (head); a later item for the same slot overwrites an
						// earlier one.
						type = (item.getPart().equals("P02") ? 1 : item.getPart().equals("P03") ? 2 : 0);
						publishProgress(resId, type);
					}
				}
				return 0;
			}
			
			@Override
			protected void onProgressUpdate(Integer... values)
			{
				resources[values[1]] = values[0];
				super.onProgressUpdate(values);
			}
			
			@Override
			protected void onPostExecute(Integer result)
			{
				// Second notice to drawHandler; the menu build sends the first.
				drawHandler.sendEmptyMessage(0);
				super.onPostExecute(result);
			}
		}.execute(resources);
	}
}
