/*
 * Lets the player switch quiz categories on and off and save the choice. onCreate loads the list
 * from Dealer.getCategoryMap into categories and fills up to four check/title pairs, hiding any
 * slot with no category. onClick flips a category's useYN in memory and redraws it through
 * showState. Only the save button writes the whole list back through Dealer.setCategory and closes
 * the screen. checks[i] and titles[i] show categories.get(i), and the menu music keeps running
 * while the screen is up.
 */
package com.selnenix.qubemath.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnenix.qubemath.R;
import com.selnenix.qubemath.manager.Dealer;
import com.selnenix.qubemath.manager.MusicManager;
import com.selnenix.qubemath.manager.SoundManager;
import com.selnenix.qubemath.model.Category;

import java.util.ArrayList;

/**
 * Category settings: shows each quiz category with its on/off state, toggles it on a tap and
 * stores the list on save.
 */
public class CategoryConfig extends Activity implements View.OnClickListener
{
	/**
	 * Created in onCreate, used for loading and for saving, and nulled in cleanResource.
	 */
	Dealer dealer;
	ArrayList<Category> categories;

	ImageView savebtn;
	/**
	 * Four slots fixed by the layout; index i pairs with titles[i] and categories.get(i).
	 */
	ImageView[] checks;
	TextView[] titles;

	/**
	 * Loaded in onCreate so that onClick can play them: the two clicks for toggles, drips for
	 * save.
	 */
	int[] sounds = new int[]{
		R.raw.click_up, R.raw.click_down, R.raw.drips
	};

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		SoundManager.initSounds(this, sounds);
		dealer = new Dealer(this);
		setContentView(R.layout.category_setting);

		savebtn = (ImageView)findViewById(R.id.savebtn);
		checks = new ImageView[]{
			(ImageView)findViewById(R.id.category_1), (ImageView)findViewById(R.id.category_2),
			(ImageView)findViewById(R.id.category_3), (ImageView)findViewById(R.id.category_4)
		};
		titles = new TextView[]{
			(TextView)findViewById(R.id.title_1), (TextView)findViewById(R.id.title_2),
			(TextView)findViewById(R.id.title_3), (TextView)findViewById(R.id.title_4)
		};

		categories = dealer.getCategoryMap();
		for(int i = 0; i < checks.length; i++)
		{
			// With a null list or fewer than four categories, the extra slots stay invisible and
			// get no listener, so onClick never asks categories for a missing index. With three
			// categories, slot index 3 is hidden.
			if(categories != null && i < categories.size())
			{
				titles[i].setText(categories.get(i).getName());
				showState(i);
				checks[i].setOnClickListener(this);
			}
			else
			{
				checks[i].setVisibility(View.INVISIBLE);
			}
			// Turned off for every slot, hidden or not, so the platform click doesn't sound on top
			// of SoundManager's.
			checks[i].setSoundEffectsEnabled(false);
		}
		savebtn.setOnClickListener(this);
		savebtn.setSoundEffectsEnabled(false);
	}

	private void showState(int i)
	{
		// getUseYN is true only for "Y"; the selected state switches the check image and the
		// colour follows it.
		boolean use = categories.get(i).getUseYN();
		checks[i].setSelected(use);
		titles[i].setTextColor(getResources().getColor(use ? R.color.category_enabled : R.color.category_disabled));
	}

	@Override
	public void onClick(View v)
	{
		if(v.getId() == R.id.savebtn)
		{
			// Disabling the button first keeps a second tap before finish from saving again.
			v.setEnabled(false);
			SoundManager.playSound(this, R.raw.drips);
			// Toggles before this point only change the objects in categories; this call is what
			// stores them.
			dealer.setCategory(categories);
			finish();
			return;
		}
		// Finds the tapped slot by identity to get its index.
		for(int i = 0; i < checks.length; i++)
		{
			if(checks[i] == v)
			{
				Category category = categories.get(i);
				// 문제가 하나도 없는 판이 되지 않도록 마지막으로 켜진 카테고리는 끌 수 없다.
				if(category.getUseYN() && countUsed() == 1)
					return;
				// Flips between "Y" and "N". The sound then follows the new state, so turning a
				// category on plays click_down.
				category.setUseYN(category.getUseYN() ? "N" : "Y");
				SoundManager.playSound(this, category.getUseYN() ? R.raw.click_down : R.raw.click_up);
				showState(i);
			}
		}
	}

	/**
	 * Number of categories set to "Y". With only category 4 on it returns 1, and onClick ignores a
	 * tap on that slot.
	 */
	private int countUsed()
	{
		int used = 0;
		for(Category category : categories)
		{
			if(category.getUseYN())
				used++;
		}
		return used;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		// Pauses the music when focus is lost, unless MusicManager's popup flag is set, and
		// resumes it when focus returns.
		MusicManager.check(this, hasFocus);
		super.onWindowFocusChanged(hasFocus);
	}

	@Override
	protected void onPause()
	{
		overridePendingTransition(R.anim.from_left_in, R.anim.to_right_out);
		super.onPause();
	}

	@Override
	protected void onResume()
	{
		// Keeps the MAIN track playing; if the same channel is already playing, start does not
		// rewind it.
		MusicManager.start(this, MusicManager.MAIN);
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
		// Unhooks listeners and backgrounds before the fields are nulled.
		for(ImageView check : checks)
		{
			check.setOnClickListener(null);
			check.setBackgroundResource(0);
		}
		savebtn.setBackgroundResource(0);
		savebtn = null;
		checks = null;
		titles = null;
		categories = null;
		dealer = null;
	}
}
