/*
 * Shows the level select screen and starts a game. onCreate wires four map buttons. Each onResume
 * calls init, which makes a new Dealer, shows each level's completion percentage keyed by
 * Constants.DIFF_ARRAY, and re-enables the maps. A tap disables every map, shows the picked map's
 * picture and starts Play for a result with Constants.DIFFICULTY[i]. onActivityResult closes this
 * screen unless Play returned PLAY_CANCELED; in that case the screen stays, and the next onResume
 * refreshes it.
 */
package com.selnenix.qubemath.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnenix.qubemath.R;
import com.selnenix.qubemath.common.Constants;
import com.selnenix.qubemath.manager.Dealer;
import com.selnenix.qubemath.manager.MusicManager;
import com.selnenix.qubemath.manager.SoundManager;

import java.util.HashMap;

/**
 * Level select: shows how much of each level is solved and starts Play for the picked map.
 */
public class MainGame extends Activity implements View.OnClickListener
{
	/**
	 * Lives from init to onPause only.
	 */
	Dealer dealer;

	ImageView img_map;
	ImageView[] maps;
	TextView[] progresses;

	/**
	 * Index i lines up with maps[i], progresses[i], DIFF_ARRAY[i] and DIFFICULTY[i].
	 */
	final int[] mapImages = new int[]{
		R.drawable.android_04_imgmap_01, R.drawable.android_04_imgmap_02, R.drawable.android_04_imgmap_03, R.drawable.android_04_imgmap_04
	};
	int[] sounds = new int[]{
		R.raw.bell_up, R.raw.drops
	};

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		SoundManager.initSounds(this, sounds);
		setContentView(R.layout.select_difficulty);

		img_map = (ImageView)findViewById(R.id.img_map);
		maps = new ImageView[]{
			(ImageView)findViewById(R.id.map1), (ImageView)findViewById(R.id.map2),
			(ImageView)findViewById(R.id.map3), (ImageView)findViewById(R.id.map4)
		};
		progresses = new TextView[]{
			(TextView)findViewById(R.id.progress1), (TextView)findViewById(R.id.progress2),
			(TextView)findViewById(R.id.progress3), (TextView)findViewById(R.id.progress4)
		};

		// Listeners are set once here; init only toggles whether the maps are enabled.
		for(ImageView map : maps)
		{
			map.setOnClickListener(this);
			map.setSoundEffectsEnabled(false);
		}
	}

	/**
	 * 각 판의 진행률을 다시 읽어서 보여준다.
	 */
	private void init()
	{
		dealer = new Dealer(this);
		// Puts back the neutral picture after an earlier pick replaced it.
		img_map.setImageResource(R.drawable.android_04_imgmap_normal);
		HashMap<String, Integer> completed = dealer.getCompleted();
		for(int i = 0; i < progresses.length; i++)
		{
			// A level with no stored completion gives null and shows "0%".
			Integer percent = completed.get(Constants.DIFF_ARRAY[i]);
			progresses[i].setText((percent == null ? 0 : percent) + "%");
		}
		// Undoes the disabling that onClick did before Play started.
		for(ImageView map : maps)
			map.setEnabled(true);
	}

	@Override
	public void onClick(View v)
	{
		for(int i = 0; i < maps.length; i++)
		{
			if(maps[i] == v)
			{
				// 두 번 눌려서 두 판이 열리지 않도록 막는다.
				for(ImageView map : maps)
					map.setEnabled(false);
				SoundManager.playSound(this, R.raw.bell_up);
				img_map.setImageResource(mapImages[i]);

				Intent play = new Intent(this, Play.class);
				// The third map (i = 2) sends DIFFICULTY[2], which the test reads back as 2.
				play.putExtra(Constants.USER_LEVEL, Constants.DIFFICULTY[i]);
				// The request code is checked again in onActivityResult.
				startActivityForResult(play, Constants.RESULT_FOR_MAINGAME);
				break;
			}
		}
	}

	/**
	 * Play ends with PLAY_CANCELED when the player should pick another level; any other ending
	 * goes back to the menu.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Any code other than PLAY_CANCELED, such as 0 in the test, closes the screen and goes
		// back to the menu.
		if(requestCode == Constants.RESULT_FOR_MAINGAME && resultCode != Constants.PLAY_CANCELED)
		{
			finish();
		}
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
		// Dropped here so that init builds a new Dealer on the next resume.
		dealer = null;
		super.onPause();
	}

	@Override
	protected void onResume()
	{
		MusicManager.start(this, MusicManager.MAIN);
		// Runs on every resume, so coming back from Play shows the new percentages and usable
		// maps.
		init();
		super.onResume();
	}

	@Override
	protected void onDestroy()
	{
		cleanResource();
		super.onDestroy();
	}

	private void cleanResource()
	{
		for(ImageView map : maps)
		{
			map.setOnClickListener(null);
			map.setBackgroundResource(0);
		}
		// Clears the picture before the view fields are nulled.
		img_map.setImageResource(0);
		img_map = null;
		maps = null;
		progresses = null;
	}
}
