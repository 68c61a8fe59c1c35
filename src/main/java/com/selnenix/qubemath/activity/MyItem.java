/*
 * Runs an item screen where the user browses the items of one of three parts in a paged gallery,
 * previews them on the character, wears owned ones and buys new ones. onResume calls init, which
 * rebuilds the Dealer, fills the status bar, loads the current tab's items and the user's items,
 * and attaches a new ItemAdapter. Each page draw runs getOverlayImage for every slot. That call
 * records enabledSocket, havingItems and nowhave under the key page * 10 + slot, and highlights
 * the chosen slot through onSelectItem and setPreview. A tap reaches the gallery's Handler as a
 * slot number and is checked against those maps. It ends in notifyDataSetChanged, so the redraw
 * applies the new state.
 */
package com.selnenix.qubemath.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selnenix.qubemath.R;
import com.selnenix.qubemath.common.Util;
import com.selnenix.qubemath.manager.Dealer;
import com.selnenix.qubemath.manager.MusicManager;
import com.selnenix.qubemath.manager.SoundManager;
import com.selnenix.qubemath.model.ItemInfo;
import com.selnenix.qubemath.model.UserItem;
import com.selnenix.qubemath.view.QubeGallery;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class MyItem extends Activity {
	TextView character_name, gram, coin;
	ImageView homebtn, tab_head, tab_face, tab_weapon, userhead, userface, userweapon, item_buy;
	TextView item_name, item_effect, item_price;
	QubeGallery gallery;
	ArrayList<ImageView> tabs;
	ArrayList<ItemInfo> partitems;
	HashMap<String, UserItem> useritem;
	ItemAdapter adapter;
	/**
	 * Part codes indexed by tab: index 0 is the head tab, 1 the face tab and 2 the weapon tab,
	 * matching the order of the tabs list built in init.
	 */
	final String[] parts = new String[] {"P01","P02","P03"};
	/**
	 * Page views indexed by gallery position, reused across draws; ItemAdapter's constructor
	 * empties the old entries and replaces the array.
	 */
	View[] convert;
	Dealer dealer;
	ProgressBar progress;
	int screen_width;
	//Data
	int selected_tab = 0;
	/**
	 * Slot (0 to 7) last tapped on the visible page, or -1; at -1 a redraw highlights the worn
	 * item instead.
	 */
	int clickedItem = -1;
	/**
	 * Tab sounds are taken by tab index from the first three entries; SoundManager.initSounds
	 * loads the whole array in init.
	 */
	int[] sounds = new int[] {R.raw.ah,R.raw.beep,R.raw.hong,R.raw.floop,R.raw.click_up,R.raw.bell_down,R.raw.drops};
	ImageView current;
	/**
	 * -1 means no page has been reported since start or the last tab change.
	 */
	int current_page = -1;
	// keyed by page * 10 + slot
	SparseBooleanArray havingItems = new SparseBooleanArray(); 
	/**
	 * Keys (page * 10 + slot) of slots that hold an item; a tap on any other slot is ignored. Slot
	 * is below 8, so page 2 slot 5 gives 25 and keys of different pages never meet.
	 */
	SparseBooleanArray enabledSocket = new SparseBooleanArray();
	/**
	 * Key of the slot showing the worn item, or -1; a tap on that slot only selects it and never
	 * calls changeWearing again.
	 */
	int nowhave = -1;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myitem);
		dealer = new Dealer(this);
		homebtn = (ImageView) findViewById(R.id.homebtn);
		tab_head = (ImageView) findViewById(R.id.tab_head);
		tab_face = (ImageView) findViewById(R.id.tab_face);
		tab_weapon = (ImageView) findViewById(R.id.tab_weapon);
		userhead = (ImageView) findViewById(R.id.userhead);
		userface = (ImageView) findViewById(R.id.userface);
		userweapon = (ImageView) findViewById(R.id.userweapon);
		item_buy = (ImageView) findViewById(R.id.item_buy);
		item_name = (TextView) findViewById(R.id.item_name);
		item_effect = (TextView) findViewById(R.id.item_effect);
		item_price = (TextView) findViewById(R.id.item_price);
		character_name = (TextView) findViewById(R.id.character_name);
		gram = (TextView) findViewById(R.id.gram);
		coin = (TextView) findViewById(R.id.coin);
		progress = (ProgressBar)findViewById(R.id.progress);
		gallery = (QubeGallery) findViewById(R.id.gallery);
		screen_width = getResources().getDisplayMetrics().widthPixels;
		gallery.setSpacing(0);
		// msg.what carries the tapped slot (0 to 7) of the page on screen; with the selected
		// position it forms the same page * 10 + slot key that getOverlayImage wrote.
		gallery.setHandler(new Handler(){
			boolean running = false;
			@Override public void handleMessage(Message msg) {
				// running skips a message that arrives while an earlier one is still being
				// handled, and slots without an item are dropped here.
				if(!running&&enabledSocket.get((gallery.getSelectedItemPosition()*10)+msg.what)) {
					running = true;
					// An owned slot that is not the worn one switches the worn item; unowned items
					// and the already worn one fall to plain selection below.
					if(havingItems.get((gallery.getSelectedItemPosition()*10)+msg.what)&&nowhave!=(gallery.getSelectedItemPosition()*10)+msg.what) {
						// getOverlayItem reads the tapped slot of the page shown now.
						ItemInfo item = ((ItemAdapter)gallery.getAdapter()).getOverlayItem(msg.what);
						if(useritem!=null&&item!=null&&useritem.get(item.getId())!=null) {
							clickedItem = msg.what;
							// changeWearing returns the user-item map that the redraw reads, so
							// the wear icon and nowhave move to the new item when getOverlayImage
							// runs again.
							useritem = dealer.changeWearing(useritem.get(item.getId()));
							SoundManager.playSound(MyItem.this, R.raw.floop);
							((ItemAdapter)gallery.getAdapter()).notifyDataSetChanged();
						} else {
							((ItemAdapter)gallery.getAdapter()).notifyDataSetChanged();
						}
					} else {
						// Setting clickedItem before the redraw makes getOverlayImage call
						// onSelectItem on this slot, which previews the item and sets the buy
						// button state.
						clickedItem = msg.what;
						SoundManager.playSound(MyItem.this, R.raw.floop);
						((ItemAdapter)gallery.getAdapter()).notifyDataSetChanged();
					} 
					running = false;
				} 
			}
		});
		gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// The first page reported is stored silently; only a later change to another page
				// plays click_up.
				if (current_page == -1) {
					current_page = position;
				} else if (current_page != position) {
					current_page = position;
					SoundManager.playSound(MyItem.this, R.raw.click_up);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}

		});
		
	}

	/**
	 * Switches the gallery to another part; a click on the current tab does nothing. The socket,
	 * owned and worn maps are cleared and clickedItem reset before notifyDataSetChanged, so the
	 * redraw rebuilds them for the new items and highlights that part's worn item.
	 */
	private synchronized void selectTab(int tab) {
		if (selected_tab != tab) {
			enabledSocket.clear();
			havingItems.clear();
			clickedItem = -1;
			nowhave = -1;
			current_page = -1;
			SoundManager.playSound(this, sounds[tab]);
			partitems = dealer.getAllItems(parts[tab]);
			((ItemAdapter) gallery.getAdapter()).notifyDataSetChanged();
			gallery.setSelection(0);
			tabs.get(selected_tab).setSelected(false);
			tabs.get(tab).setSelected(true);
			selected_tab = tab;
		}
	}
	
	/**
	 * The bar counts from getBeforeMax: with before 100, max 250 and progress 160 it shows 60 of
	 * 150.
	 */
	private void buildStatus() {
		progress.setMax(dealer.getMax()-dealer.getBeforeMax());
		progress.setProgress(dealer.getProgress()-dealer.getBeforeMax());
		// When Util.checkKorean accepts the name and the name has more than five characters, the
		// text shrinks to 10dip.
		if(Util.checkKorean(dealer.getUserName())&&dealer.getUserName().length()>5) {
			character_name.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
		} 
		character_name.setText(dealer.getUserName());
		gram.setText(dealer.getGram()+" g");
		coin.setText(String.valueOf(dealer.getCoin()));
	}

	/**
	 * Runs on every onResume, because onPause drops the Dealer. partitems must be loaded before
	 * new ItemAdapter() sizes the page cache. useritem must be loaded before the gallery draws,
	 * because getOverlayImage and setPreview read it.
	 */
	private void init() {
		if(dealer!=null) {
			dealer = null;
			dealer = new Dealer(this);
		} else {
			dealer = new Dealer(this);
		}
		
		buildStatus();
		partitems = dealer.getAllItems(parts[selected_tab]);
		useritem = dealer.getUserItemInfo();
		adapter = new ItemAdapter();
		gallery.setAdapter(adapter);
		tabs = new ArrayList<ImageView>();
		tabs.add(tab_head);
		tabs.add(tab_face);
		tabs.add(tab_weapon);
		SoundManager.initSounds(this, sounds);
		// Shows every worn item of all three parts on the character. setPreview also fills the
		// name, price and buy button, which the gallery's later draw may overwrite when it
		// highlights a slot.
		HashMap<String, ItemInfo> allitems = dealer.getItems(useritem.keySet());
		for(UserItem item:useritem.values()) {
			if(item.getHaveOnYN()) {
				setPreview(allitems.get(item.getItemNo()));
			}
		}
		tabs.get(selected_tab).setSelected(true);
		
		// Listeners are attached again on each init; selectTab takes the clicked view's position
		// in tabs as the tab index.
		View.OnClickListener tablisten = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gallery.setDisabled();
				selectTab(tabs.indexOf(v));
				gallery.setEnabled();
			}
		};
		
		for (View v : tabs) {
			v.setOnClickListener(tablisten);
			v.setSoundEffectsEnabled(false);
		}
		
		item_buy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gallery.setDisabled();
				SoundManager.playSound(MyItem.this, R.raw.bell_down);
				// setPreview sets this tag and enables the button only for an item the user does
				// not own and can afford.
				ItemInfo info = (ItemInfo)v.getTag();
				// buyItem returns the updated user-item map. The redraw then marks the slot as
				// owned, and while clickedItem still names the slot, setPreview shows the disabled
				// owned button.
				useritem = dealer.buyItem(info);
				buildStatus();
				((ItemAdapter)gallery.getAdapter()).notifyDataSetChanged();
				gallery.setEnabled();
			}
		});
		
		item_buy.setSoundEffectsEnabled(false);
		
		homebtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SoundManager.playSound(MyItem.this, R.raw.drops);
				finish();
			}
		});
		
		homebtn.setSoundEffectsEnabled(false);
		
		
		
	}

	/**
	 * Puts the item's img2 image on the matching body part, then sets the buy button to one of
	 * three states: owned, affordable or too costly. With 300 coins, price "250" enables buying
	 * and stores the item in the button's tag, while price "400" disables it. The price is parsed
	 * with Integer.parseInt, so a non-numeric price throws NumberFormatException.
	 */
	private void setPreview(ItemInfo item) {
		if("P01".equals(item.getPart())) 
			userhead.setImageResource(Util.getImageByName(this, item.getImg2()));
		else if("P02".equals(item.getPart())) 
			userface.setImageResource(Util.getImageByName(this, item.getImg2()));
		else if("P03".equals(item.getPart())) 
			userweapon.setImageResource(Util.getImageByName(this, item.getImg2()));
		if(useritem.containsKey(item.getId())) {
			item_buy.setEnabled(false);
			item_buy.setImageResource(R.drawable.android_08_back_1);
		} else if(dealer.getCoin() >= Integer.parseInt(item.getPrice())){
			item_buy.setImageResource(R.drawable.buy_selector);
			item_buy.setTag(item);
			item_buy.setEnabled(true);
			
		}else {
			item_buy.setEnabled(false);
			item_buy.setImageResource(R.drawable.android_08_back_2);
		}
		item_name.setText(item.getName());
		item_effect.setText("+"+item.getAbilityLife());
		item_price.setText(item.getPrice());
	}

	/**
	 * Moves the selection highlight from the previous overlay view to v and previews the item in
	 * v's tag, which getView sets before calling getOverlayImage.
	 */
	private void onSelectItem(ImageView v) { 
		if (current != null) {
			current.setBackgroundDrawable(null);
		}
		current = v;
		setPreview((ItemInfo)v.getTag());
		v.setBackgroundResource(R.drawable.android_08_item_select);
		
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		MusicManager.check(this,hasFocus);
		super.onWindowFocusChanged(hasFocus);
	}
	
	@Override
	protected void onPause() {
		// Sets the leaving animation; the Dealer is released here and rebuilt by init in onResume.
		overridePendingTransition(R.anim.from_left_in, R.anim.to_right_out);
		dealer = null;
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		MusicManager.start(this, MusicManager.MAIN);
		init();
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		cleanResource();
		super.onDestroy();
	}
	
	/**
	 * Detaches the gallery's listener, adapter and handler before dropping the references.
	 * adapter.cleanResource runs before adapter is nulled, and it only reaches the slot views of
	 * the page drawn last.
	 */
	private void cleanResource() {
		homebtn = null;
		tab_head = null;
		tab_face = null;
		tab_weapon = null;
		userface = null;
		userhead = null;
		userweapon = null;
		item_buy = null;
		item_name = null;
		item_effect = null;
		item_price = null;
		character_name = null;
		gram = null;
		coin = null;
		progress = null;
		gallery.setOnItemSelectedListener(null);
		gallery.setAdapter(null);
		gallery.setHandler(null);
		gallery = null;
		tabs = null;
		partitems = null;
		useritem = null;
		adapter.cleanResource();
		adapter = null;
		havingItems = null;
		enabledSocket = null;
		System.gc();
	}

	public int getCount() {
		return 0;
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		return null;
	}

	class ItemAdapter extends BaseAdapter {
		final int ITEMS_PER_PAGE = 8;
		ImageView item01, item02, item03, item04, item05, item06, item07, item08;
		TextView item_text01, item_text02, item_text03, item_text04, item_text05, item_text06, item_text07, item_text08;
		ImageView item_overlay01, item_overlay02, item_overlay03, item_overlay04, item_overlay05, item_overlay06, item_overlay07, item_overlay08;
		/**
		 * Empties the child views of every page cached by an earlier adapter, then sizes a new
		 * cache from getCount, which needs partitems already set. Resetting clickedItem makes the
		 * first draw highlight the worn item.
		 */
		public ItemAdapter() {
			if(convert!=null)
				for(View v:convert) {
					ViewGroup vg = (ViewGroup) v;
					if(vg!=null)
						vg.removeAllViewsInLayout();
				}
			convert = new View[getCount()];
			clickedItem = -1;
		}
		
		/**
		 * Returns the item tagged on overlay slot position of the gallery's selected page, as set
		 * in getView; a position outside 0 to 7 gives null.
		 */
		public ItemInfo getOverlayItem(int position) {
			ItemInfo tag = null;
			View page = gallery.getSelectedView();
			switch(position) {
			case 0: tag = (ItemInfo) page.findViewById(R.id.item_overlay01).getTag(); break;
			case 1: tag = (ItemInfo) page.findViewById(R.id.item_overlay02).getTag(); break;
			case 2: tag = (ItemInfo) page.findViewById(R.id.item_overlay03).getTag(); break;
			case 3: tag = (ItemInfo) page.findViewById(R.id.item_overlay04).getTag(); break;
			case 4: tag = (ItemInfo) page.findViewById(R.id.item_overlay05).getTag(); break;
			case 5: tag = (ItemInfo) page.findViewById(R.id.item_overlay06).getTag(); break;
			case 6: tag = (ItemInfo) page.findViewById(R.id.item_overlay07).getTag(); break;
			case 7: tag = (ItemInfo) page.findViewById(R.id.item_overlay08).getTag(); break;
			}
			return tag;
		}
		
		@Override
		public View getView(int position, View convert_, ViewGroup arg2) {
			View v;
			// The slot fields below are rebound to this page's views on every call, so afterwards
			// they always refer to the last page drawn. The cache grows when a tab with more
			// pages is shown.
			if (convert.length < getCount())
				convert = Arrays.copyOf(convert, getCount());
			// Pages are inflated once and reused, so every slot is either rewritten or cleared
			// below.
			if (convert[position] != null) {
				v = convert[position];
			} else {
				v = View.inflate(MyItem.this, R.layout.item_gallery, null);
				convert[position] = v;
			}
			// Each page is at least as wide as the screen.
			v.setMinimumWidth(screen_width);
			item01 = (ImageView) v.findViewById(R.id.item01);
			item02 = (ImageView) v.findViewById(R.id.item02);
			item03 = (ImageView) v.findViewById(R.id.item03);
			item04 = (ImageView) v.findViewById(R.id.item04);
			item05 = (ImageView) v.findViewById(R.id.item05);
			item06 = (ImageView) v.findViewById(R.id.item06);
			item07 = (ImageView) v.findViewById(R.id.item07);
			item08 = (ImageView) v.findViewById(R.id.item08);
			item_overlay01 = (ImageView) v.findViewById(R.id.item_overlay01);
			item_overlay02 = (ImageView) v.findViewById(R.id.item_overlay02);
			item_overlay03 = (ImageView) v.findViewById(R.id.item_overlay03);
			item_overlay04 = (ImageView) v.findViewById(R.id.item_overlay04);
			item_overlay05 = (ImageView) v.findViewById(R.id.item_overlay05);
			item_overlay06 = (ImageView) v.findViewById(R.id.item_overlay06);
			item_overlay07 = (ImageView) v.findViewById(R.id.item_overlay07);
			item_overlay08 = (ImageView) v.findViewById(R.id.item_overlay08);
			item_text01 = (TextView) v.findViewById(R.id.item_text01);
			item_text02 = (TextView) v.findViewById(R.id.item_text02);
			item_text03 = (TextView) v.findViewById(R.id.item_text03);
			item_text04 = (TextView) v.findViewById(R.id.item_text04);
			item_text05 = (TextView) v.findViewById(R.id.item_text05);
			item_text06 = (TextView) v.findViewById(R.id.item_text06);
			item_text07 = (TextView) v.findViewById(R.id.item_text07);
			item_text08 = (TextView) v.findViewById(R.id.item_text08);
			boolean[] drawn = new boolean[ITEMS_PER_PAGE];
			Arrays.fill(drawn, false);
			// Walks the items from this page's first index, where num is the slot on the page.
			// With 17 items, page 1 starts at item 8 and fills slots 0 to 7 from items 8 to 15,
			// then stops when item 16 gives num 8. A null item leaves its slot undrawn.
			for (int i = position * ITEMS_PER_PAGE; i < partitems.size(); i++) {
				ItemInfo item = partitems.get(i);
				if (item != null) {
					
					int num = i-(position * ITEMS_PER_PAGE);
					if(num == ITEMS_PER_PAGE)
						break;
					drawn[num] = true;
					switch (num) {
					case 0:
						item01.setBackgroundResource(Util.getImageByName(MyItem.this, item.getImg3()));
						item_overlay01.setTag(item);
						getOverlayImage(item, item_overlay01, 0, position);
						item_text01.setText(item.getName());
						break;
					case 1:
						item02.setBackgroundResource(Util.getImageByName(MyItem.this, item.getImg3()));
						item_overlay02.setTag(item);
						getOverlayImage(item, item_overlay02, 1, position);
						item_text02.setText(item.getName());
						break;
					case 2:
						item03.setBackgroundResource(Util.getImageByName(MyItem.this, item.getImg3()));
						item_overlay03.setTag(item);
						getOverlayImage(item, item_overlay03, 2, position);
						item_text03.setText(item.getName());
						break;
					case 3:
						item04.setBackgroundResource(Util.getImageByName(MyItem.this, item.getImg3()));
						item_overlay04.setTag(item);
						getOverlayImage(item, item_overlay04, 3, position);
						item_text04.setText(item.getName());
						break;
					case 4:
						item05.setBackgroundResource(Util.getImageByName(MyItem.this, item.getImg3()));
						item_overlay05.setTag(item);
						getOverlayImage(item, item_overlay05, 4, position);
						item_text05.setText(item.getName());
						break;
					case 5:
						item06.setBackgroundResource(Util.getImageByName(MyItem.this, item.getImg3()));
						item_overlay06.setTag(item);
						getOverlayImage(item, item_overlay06, 5, position);
						item_text06.setText(item.getName());
						break;
					case 6:
						item07.setBackgroundResource(Util.getImageByName(MyItem.this, item.getImg3()));
						item_overlay07.setTag(item);
						getOverlayImage(item, item_overlay07, 6, position);
						item_text07.setText(item.getName());
						break;
					case 7:
						item08.setBackgroundResource(Util.getImageByName(MyItem.this, item.getImg3()));
						item_overlay08.setTag(item);
						getOverlayImage(item, item_overlay08, 7, position);
						item_text08.setText(item.getName());
						break;
					}
				}
			}
			
			// Slots left undrawn by a short last page or a null item are cleared, because the
			// cached view may still show an item from another tab.
			for(int i=0;i<drawn.length;i++) {
				if(!drawn[i]) {
					switch (i) {
					case 0:
						item01.setBackgroundResource(0);
						item_overlay01.setImageResource(0);
						item_overlay01.setBackgroundResource(0);
						item_text01.setText("");
						break;
					case 1:
						item02.setBackgroundResource(0);
						item_overlay02.setImageResource(0);
						item_overlay02.setBackgroundResource(0);
						item_text02.setText("");
						break;
					case 2:
						item03.setBackgroundResource(0);
						item_overlay03.setImageResource(0);
						item_overlay03.setBackgroundResource(0);
						item_text03.setText("");
						break;
					case 3: 
						item04.setBackgroundResource(0);
						item_overlay04.setImageResource(0);
						item_overlay04.setBackgroundResource(0);
						item_text04.setText("");
						break;
					case 4:
						item05.setBackgroundResource(0);
						item_overlay05.setImageResource(0);
						item_overlay05.setBackgroundResource(0);
						item_text05.setText("");
						break;
					case 5:
						item06.setBackgroundResource(0);
						item_overlay06.setImageResource(0);
						item_overlay06.setBackgroundResource(0);
						item_text06.setText("");
						break;
					case 6:
						item07.setBackgroundResource(0);
						item_overlay07.setImageResource(0);
						item_overlay07.setBackgroundResource(0);
						item_text07.setText("");
						break;
					case 7:
						item08.setBackgroundResource(0);
						item_overlay08.setImageResource(0);
						item_overlay08.setBackgroundResource(0);
						item_text08.setText("");
						break;
					}
				}
			}
			
			return v;
		}
		
		/**
		 * Marks the slot as holding an item and picks its overlay icon: buy when not owned, wear
		 * when worn, none when owned but not worn. It also records the owned and worn keys. On the
		 * selected page only, it highlights the worn item when no slot was tapped, or else the
		 * tapped slot. clickedItem holds only a slot number, so it is matched only on the visible
		 * page.
		 */
		private void getOverlayImage(ItemInfo item, ImageView v, int position, int page) {
			enabledSocket.put((page*10)+position, true);
			if(!useritem.containsKey(item.getId())) {
				v.setImageResource(R.drawable.android_08_item_buy);
			} else {
				havingItems.put((page*10)+position, true);
				if(useritem.get(item.getId()).getHaveOnYN()) {
					v.setImageResource(R.drawable.android_08_item_wear);
					nowhave = (page*10)+position;
				} else {
					v.setImageDrawable(null); 
				}
			}
			
			if(page == gallery.getSelectedItemPosition())
			switch (clickedItem) {
				case -1: 	
					if(useritem.containsKey(item.getId())&&useritem.get(item.getId()).getHaveOnYN()) {
						nowhave = (page*10)+position;
						onSelectItem(v);
					}
					break;
				default: if(clickedItem==position) onSelectItem(v);
			}
		}
		
		@Override
		public int getCount() {
			// Pages needed at eight items per page, rounded up. 16 items give 2, 17 give 17 / 8 =
			// 2 plus 1 = 3, and no items give 0. Integer division already truncates, so Math.round
			// does not change the value.
			return partitems == null ? 0 : (partitems.size() % ITEMS_PER_PAGE == 0 ? (partitems.size() / ITEMS_PER_PAGE) : Math.round(partitems.size() / ITEMS_PER_PAGE)+1);
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		/**
		 * Clears the backgrounds of the slot views the fields refer to, which belong to the last
		 * page drawn, then drops those references.
		 */
		public void cleanResource() {
			item_overlay01.setBackgroundResource(0);
			item_overlay02.setBackgroundResource(0);
			item_overlay03.setBackgroundResource(0);
			item_overlay04.setBackgroundResource(0);
			item_overlay05.setBackgroundResource(0);
			item_overlay06.setBackgroundResource(0);
			item_overlay07.setBackgroundResource(0);
			item_overlay08.setBackgroundResource(0);
			item01.setBackgroundResource(0);
			item02.setBackgroundResource(0);
			item03.setBackgroundResource(0);
			item04.setBackgroundResource(0);
			item05.setBackgroundResource(0);
			item06.setBackgroundResource(0);
			item07.setBackgroundResource(0);
			item08.setBackgroundResource(0);
			item_overlay01 = null;
			item_overlay02 = null;
			item_overlay03 = null;
			item_overlay04 = null;
			item_overlay05 = null;
			item_overlay06 = null;
			item_overlay07 = null;
			item_overlay08 = null;
			item01 = null;
			item02 = null;
			item03 = null;
			item04 = null;
			item05 = null;
			item06 = null;
			item07 = null;
			item08 = null;
			item_text01 = null;
			item_text02 = null;
			item_text03 = null;
			item_text04 = null;
			item_text05 = null;
			item_text06 = null;
			item_text07 = null;
			item_text08 = null;
		}
		
	}
}
