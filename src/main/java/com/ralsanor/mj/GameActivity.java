/*
 * Runs one game table screen: it connects a local Server to the shared Client, turns touches and
 * menu picks into client and server calls, and keeps the gold balance in Config. onStart calls
 * load, which starts a background thread running serverProcess. onStop calls quit, which stops
 * that thread before the client state is saved. Toolbar touches go through hitTestButton. Touches
 * on the stacked mini-game dialogs go through hitTestDialog, which reads only the top entry of
 * m_aDialogs. Each dialog reuses m_nFirstItem, m_nSelectedItem and m_nDialogData with its own
 * meaning, and GameView draws from them after redraw.
 */
package com.ralsanor.mj;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.graphics.RectF;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.RelativeLayout;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.ralsanor.mj.data.Client;
import com.ralsanor.mj.data.Config;
import com.ralsanor.mj.data.Msg;
import com.ralsanor.mj.data.Player;
import com.ralsanor.mj.data.Rule;
import com.ralsanor.mj.data.Server;
import com.ralsanor.mj.data.Table;
import com.ralsanor.mj.data.TablePosition;

import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class GameActivity extends Activity implements AdListener {
	/**
	 * Values of m_nAdView: NONE means no banner is attached, while TOP and BOTTOM record which
	 * edge of the layout initAdView pinned the banner to.
	 */
	public static final int ADVIEW_NONE = 1;
	public static final int ADVIEW_TOP = 2;
	public static final int ADVIEW_BOTTOM = 3;
	/**
	 * Request code passed to startActivityForResult in choosePhoto and matched again in
	 * onActivityResult.
	 */
	public static final int SELECT_PICTURE = 1;	
	/**
	 * DIALOG_* values are pushed onto m_aDialogs, and the *_BUTTON_* values index the matching
	 * rectangle arrays in TablePosition.
	 */
	public static final int DIALOG_STORE = 0;
	public static final int DIALOG_STORE_DETAIL = 1;
	public static final int DIALOG_STORE_BUTTON_PREV = 0;
	public static final int DIALOG_STORE_BUTTON_NEXT = 1;
	public static final int DIALOG_STORE_BUTTON_BACK = 2;
	public static final int DIALOG_STORE_BUTTON_MAX = 3;
	public static final int DIALOG_STORE_DETAIL_BUTTON_BUY = 0;
	public static final int DIALOG_STORE_DETAIL_BUTTON_CANCEL = 1;
	public static final int DIALOG_STORE_DETAIL_BUTTON_MAX = 2;
	public static final int DIALOG_SLOT = 2;
	public static final int DIALOG_SLOT_DETAIL = 3;
	public static final int DIALOG_SLOT_DETAIL_BUTTON_BACK = 0;
	public static final int DIALOG_SLOT_DETAIL_BUTTON_MAX = 1;	
	/**
	 * Number of rows in g_nSlotReward; the SLOT_REWARD_* values are the reward kinds stored in
	 * column 0 of each row.
	 */
	public static final int MAX_SLOT = 18;
	public static final int SLOT_REWARD_GOLD = 0;
	public static final int SLOT_REWARD_MONEY = 1;
	public static final int SLOT_REWARD_EXP = 2;	
	public static final int DIALOG_SLOT_BUTTON_DETAIL = 0;
	public static final int DIALOG_SLOT_BUTTON_START = 1;
	public static final int DIALOG_SLOT_BUTTON_WIN = 2;
	public static final int DIALOG_SLOT_BUTTON_GOLD = 3;
	public static final int DIALOG_SLOT_BUTTON_BACK = 4;
	public static final int DIALOG_SLOT_BUTTON_ITEM1 = 5;
	public static final int DIALOG_SLOT_BUTTON_ITEM2 = 6;
	public static final int DIALOG_SLOT_BUTTON_ITEM3 = 7;
	public static final int DIALOG_SLOT_BUTTON_WINGOLD = 8;
	public static final int DIALOG_SLOT_BUTTON_MAX = 9;
	/**
	 * Slot steps held in m_nFirstItem: runSlot moves one step forward on every third call, and
	 * reaching STOP3 (12) pays the reward and lets the dialog be closed.
	 */
	public static final int DIALOG_SLOT_STEP_START = 0;
	public static final int DIALOG_SLOT_STEP_1 = 1;
	public static final int DIALOG_SLOT_STEP_2 = 2;
	public static final int DIALOG_SLOT_STEP_3 = 3;
	public static final int DIALOG_SLOT_STEP_PRE1 = 4;
	public static final int DIALOG_SLOT_STEP_PRE2 = 7;
	public static final int DIALOG_SLOT_STEP_PRE3 = 10;
	public static final int DIALOG_SLOT_STEP_SLOW1 = 5;
	public static final int DIALOG_SLOT_STEP_SLOW2 = 8;
	public static final int DIALOG_SLOT_STEP_SLOW3 = 11;
	public static final int DIALOG_SLOT_STEP_STOP1 = 6;
	public static final int DIALOG_SLOT_STEP_STOP2 = 9;
	public static final int DIALOG_SLOT_STEP_STOP3 = 12;	
	public static final int DIALOG_CAIQUAN = 4;
	public static final int DIALOG_CAIQUAN_BUTTON_SHITOU = 0;
	public static final int DIALOG_CAIQUAN_BUTTON_JIANZI = 1;
	public static final int DIALOG_CAIQUAN_BUTTON_BU = 2;
	public static final int DIALOG_CAIQUAN_BUTTON_LEFT = 3;
	public static final int DIALOG_CAIQUAN_BUTTON_RIGHT = 4;
	public static final int DIALOG_CAIQUAN_BUTTON_CLOUD = 5;
	public static final int DIALOG_CAIQUAN_BUTTON_MESSAGE = 6;
	public static final int DIALOG_CAIQUAN_BUTTON_BACK = 7;	
	public static final int DIALOG_CAIQUAN_BUTTON_COUNT = 8;
	public static final int DIALOG_CAIQUAN_BUTTON_MAX = 9;
	/**
	 * Rock-paper-scissors steps held in m_nFirstItem count decisive rounds; at STEP_3 taps only
	 * reach the back button.
	 */
	public static final int DIALOG_CAIQUAN_STEP_START = 0;
	public static final int DIALOG_CAIQUAN_STEP_1 = 1;
	public static final int DIALOG_CAIQUAN_STEP_2 = 2;
	public static final int DIALOG_CAIQUAN_STEP_3 = 3;
	public static final int DIALOG_CASE = 5;
	public static final int DIALOG_CASE_BUTTON_CASE1 = 0;
	public static final int DIALOG_CASE_BUTTON_CASE2 = 1;
	public static final int DIALOG_CASE_BUTTON_CASE3 = 2;
	public static final int DIALOG_CASE_BUTTON_CASE4 = 3;
	public static final int DIALOG_CASE_BUTTON_CASE5 = 4;
	public static final int DIALOG_CASE_BUTTON_CASE6 = 5;
	public static final int DIALOG_CASE_BUTTON_CASE7 = 6;
	public static final int DIALOG_CASE_BUTTON_CASE8 = 7;
	/**
	 * BACK (8) sits right after the eight case buttons, while COUNT, WIN, WINGOLD and MSG take the
	 * higher slots of m_DialogCaseButtonRect.
	 */
	public static final int DIALOG_CASE_BUTTON_COUNT = 9;
	public static final int DIALOG_CASE_BUTTON_WIN = 10;
	public static final int DIALOG_CASE_BUTTON_WINGOLD = 11;
	public static final int DIALOG_CASE_BUTTON_MSG = 12;
	public static final int DIALOG_CASE_BUTTON_BACK = 8;
	public static final int DIALOG_CASE_BUTTON_MAX = 13;
	/**
	 * Case game steps held in m_nFirstItem: START accepts picks, WAIT holds between rounds until
	 * nextCaseRound, and END allows only the back button.
	 */
	public static final int DIALOG_CASE_STEP_START = 0;
	public static final int DIALOG_CASE_STEP_WAIT = 1;
	public static final int DIALOG_CASE_STEP_END = 2;
	public static final int DIALOG_MAX = 6;
	public static final int DEMO_TIME = 15 * 60 * 1000;
	/**
	 * message() removes the oldest line only when the list already has more than 100 entries, so
	 * the list tops out at 101 lines.
	 */
	public static final int MAX_MSG_LINE = 100;
	private GameView m_View;	
	/**
	 * m_nType holds the Msg.WAITING_* bits for the prompt currently shown; the on* handlers mask
	 * it down to the chosen action before calling m_Client.onEatOK.
	 */
	public int m_nType, m_nPai;
	public PointF m_LastPoint;
	public Client m_Client;
	public Config m_Config;
	public TablePosition m_TablePosition;
	public Server m_Server = new Server();
	public ArrayList<String> m_aMessages = new ArrayList<String>();
	private Thread m_Thread = null;
	/**
	 * Volatile because the UI thread writes it in stopServerProcess while the server thread reads
	 * it in serverProcess.
	 */
	private volatile boolean m_bStop = false;
	public boolean m_bLogin, m_bServer;
	/**
	 * Toolbar slots, matching the switch in hitTestButton: 0 menu, 1 chat, 2 new game, 3 cancel, 4
	 * chi, 6 peng, 7 gang, 8 hu, 9 reng, 10 item. Slot 5 is drawn in place of 4 while a chi type
	 * is still unchosen, and it has no tap action.
	 */
	public boolean []m_ButtonShow = new boolean[11];
	public RectF []m_ButtonRect = new RectF[11];
	/**
	 * Stack of open dialog ids; only the last entry gets touches.
	 */
	public ArrayList<Integer> m_aDialogs = new ArrayList<Integer>();
	/**
	 * Page start of the store list, or the current step of the slot, rock-paper-scissors or case
	 * dialog.
	 */
	public int m_nFirstItem = 0;
	/**
	 * Item picked in the store, the slot reward row (below 0 for no win), or the stake of
	 * rock-paper-scissors or the case game.
	 */
	public int m_nSelectedItem = 0;
	/**
	 * Each row holds {kind, amount}. Gold amounts are added as is, while money and experience
	 * amounts are percentages of the gain since the last recorded value.
	 */
	public int[][] g_nSlotReward = new int[MAX_SLOT][];
	/**
	 * Time the current sound started; playSound skips new sounds for 2 s after it unless the
	 * completion listener has reset it to 0.
	 */
	public long m_tPlaySound = 0;
	/**
	 * Scratch data for the open mini-game; 18 slots is exactly what the case game uses (values
	 * 0-7, flags 8-15, round 16, total 17).
	 */
	public int[] m_nDialogData = new int[MAX_SLOT];
	public int m_nHuType1 = 0, m_nHuType2 = 0;
	public long m_nLastClick = 0;
	/**
	 * Counts consecutive slot picks in startSecondGame; either of the other two mini-games resets
	 * it to 0.
	 */
	private int m_nSlot = 0;
	public int m_nLastPai, m_nNextCount;
	public int m_nAdView;
	public int m_tLastRefresh;
	/**
	 * Lets showMessage act only once per activity instance.
	 */
	private boolean m_bShowMessage = true;
	private String MY_AD_UNIT_ID = "YOUR_AD_UNIT_ID";
	private AdView adView;
	/**
	 * Base names of the raw sound resources, indexed by the sound id; playSound accepts ids 0 to 9
	 * only.
	 */
	String[] g_sSound = {
		"zhuamj",
		"coins",
		"chi",
		"peng",
		"gang",
		"angang",
		"hu",
		"zimo",
		"genzhuang",
		"huangzhuang"
	};
	/**
	 * Suffix indexed by the gender argument of playSound, added only for sound ids above 1.
	 */
	String[] g_sSoundExt = {
		"",
		"_f",
		"_bj",
		"_fbj",
		"_sh",
		"_fsh",
		"_gd",
		"_fgd",
		"_sc",
		"_fsc",
		"_db",
		"_fdb",
		"_nj",
		"_ftj",
		"_hn",
		"_ffz",
		"_fen",
		"_sd",
		"_fhn"
	};
	/**
	 * Multipliers picked by the replay index 0-3; they scale both the replay price and the new
	 * stake.
	 */
	int[] g_nReplayMultiple = {
		1, 2, 5, 10
	};
	
	/**
	 * Fills the slot reward table. Reels show 8 - row % 9, so rows 0 and 9 both show symbol 8 and
	 * rows 8 and 17 both show symbol 0. A win on rows 9-17 shows three equal reels, while rows 0-8
	 * get one reel shifted.
	 */
	public GameActivity() {
		g_nSlotReward[0] = new int[] {SLOT_REWARD_EXP, 10};
		g_nSlotReward[1] = new int[] {SLOT_REWARD_MONEY, 10};
		g_nSlotReward[2] = new int[] {SLOT_REWARD_EXP, 20};
		g_nSlotReward[3] = new int[] {SLOT_REWARD_MONEY, 20};
		g_nSlotReward[4] = new int[] {SLOT_REWARD_EXP, 30};
		g_nSlotReward[5] = new int[] {SLOT_REWARD_MONEY, 30};
		g_nSlotReward[6] = new int[] {SLOT_REWARD_EXP, 50};
		g_nSlotReward[7] = new int[] {SLOT_REWARD_MONEY, 50};
		g_nSlotReward[8] = new int[] {SLOT_REWARD_EXP, 60};
		g_nSlotReward[9] = new int[] {SLOT_REWARD_GOLD, 5};
		g_nSlotReward[10] = new int[] {SLOT_REWARD_GOLD, 10};
		g_nSlotReward[11] = new int[] {SLOT_REWARD_GOLD, 15};
		g_nSlotReward[12] = new int[] {SLOT_REWARD_GOLD, 20};
		g_nSlotReward[13] = new int[] {SLOT_REWARD_GOLD, 25};
		g_nSlotReward[14] = new int[] {SLOT_REWARD_GOLD, 30};
		g_nSlotReward[15] = new int[] {SLOT_REWARD_GOLD, 50};
		g_nSlotReward[16] = new int[] {SLOT_REWARD_GOLD, 100};
		g_nSlotReward[17] = new int[] {SLOT_REWARD_GOLD, 888};
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.game);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // Registers this instance globally so timer tasks and other classes can call back into it,
        // as nextCaseRound's timer does.
        Settings.m_GameView = this;
        RelativeLayout gameLayout = (RelativeLayout) findViewById(R.id.gameLayout);
		m_View = new GameView(this);
		gameLayout.addView(m_View);
		m_TablePosition = new TablePosition(this);
		m_tLastRefresh = 0;
		// The Client object is owned by the main menu and shared, so its state outlives this
		// activity.
		m_Client = Settings.m_MainMenu.m_Client;
		m_Config = new Config(this);
		m_Config.load();
		m_nAdView = ADVIEW_NONE;
		long nNow = new Date().getTime();
		// A banner is added only when more than 10 minutes (600000 ms) have passed since the last
		// ad was opened.
		long nDiff = nNow - m_Config.m_nLastAd;
		Log.d("Game", String.format("Different:%d", nDiff));
		// With fewer than 5 gold, the gap is forced to 700000 ms, which is above the 10-minute
		// limit, so the banner always appears.
		if (m_Config.m_nGold < 5)
			nDiff = 700000;
		if (nDiff > 10 * 60 * 1000)
			initAdView();
		initButton();
		// Closes the activity at once when the application carries the debuggable flag.
		if ((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0)
			finish();
    }
    		
	/**
	 * Adds at most one banner; the edge is picked at random with equal odds, and this activity is
	 * the listener, so onPresentScreen can pay the gold reward.
	 */
	public void initAdView() {
		if (m_nAdView == ADVIEW_NONE) {
			RelativeLayout layout = (RelativeLayout) findViewById(R.id.gameLayout);
			int nRand = Settings.rand.nextInt(2);
			m_nAdView = nRand == 0 ? ADVIEW_TOP : ADVIEW_BOTTOM;
			adView = new AdView(this, AdSize.BANNER, MY_AD_UNIT_ID);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
			if (m_nAdView == ADVIEW_TOP)
				params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
			else
				params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
			layout.addView(adView, params);
			adView.setAdListener(this);
			adView.loadAd(new AdRequest());
		}		
	}
    
	public void addAdView() {
		initAdView();
		// The banner takes screen space, so table positions are recomputed before the redraw.
		m_TablePosition.updatePosition();
		redraw();
	}
	
	public void removeAdView() {
		if (m_nAdView != ADVIEW_NONE) {
			RelativeLayout layout = (RelativeLayout) findViewById(R.id.gameLayout);
			// Sets the mode back to NONE before updatePosition so the layout is computed without
			// the banner.
			m_nAdView = ADVIEW_NONE;
			layout.removeView(adView);
			m_TablePosition.updatePosition();
			redraw();
		}
	}
	
	@Override
	public void onStart() {
		// Registers again on every start, since another instance may have replaced the global
		// reference while this one was stopped.
		Settings.m_GameView = this;
		super.onStart();
		// load restarts the server thread that onStop stopped through quit.
		load();
		updateToolbar();
	}	
	
	@Override
	public void onResume() {
		super.onResume();
		Settings.m_MainMenu.m_bLoop = true;
		Settings.m_MainMenu.playMusic();
		// Until a difficulty has been chosen (FLAG_CHOOSE_DIFFICULTY), the chooser is shown on every resume.
		if ((m_Client.m_nFlag & Client.FLAG_CHOOSE_DIFFICULTY) == 0)
			changeDifficulty();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		Settings.m_MainMenu.m_bLoop = false;
		Settings.m_MainMenu.pauseMusic();
	}
    
	@Override
	protected void onStop() {
		super.onStop();
		// The server thread is stopped before saving, so it no longer changes the client while the
		// save runs.
		quit();
		save(true);
	}
		
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The menu is rebuilt both on create and on every prepare, so the sit and stand-up items
		// match the current seat and login state.
		reloadMenu(menu);
		return true;
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		reloadMenu(menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean bHandled = true;
		switch (item.getItemId()) {
			case R.id.menu_exit:
				finish();
				break;
			case R.id.menu_settings:
				showSettings();
				break;
			case R.id.menu_rules:
				changeRule();
				break;
			case R.id.menu_help:
				showHelp();
				break;
			case R.id.menu_skip:
				skipGame();
				break;
			case R.id.menu_difficulty:
				changeDifficulty();
				break;
			case R.id.menu_siteast:
				// Seat numbers used here: east 0, north 1, west 2, south 3.
				m_Client.sitDown(0);
				break;
			case R.id.menu_sitwest:
				m_Client.sitDown(2);
				break;
			case R.id.menu_sitnorth:
				m_Client.sitDown(1);
				break;
			case R.id.menu_sitsouth:
				m_Client.sitDown(3);
				break;
			case R.id.menu_standup:
				m_Client.standUp();
				break;
			case R.id.menu_history:
				showHistory();
				break;
			case R.id.menu_image:
				choosePhoto();
				break;
			default:
				bHandled = false;
				break;
		}
		return bHandled;
	}
	
    /**
     * Scales the picked picture to fit a 72x108 box while keeping its shape. For example, 720x540
     * gives ratios 10 and 5; the larger one, 10, divides both sides, giving 72x54. Pictures
     * already inside the box are kept as is. Any exception, such as a missing path, ends the
     * handler with the image unchanged.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            if (requestCode == SELECT_PICTURE) {
            	try {
	                Uri selectedImageUri = data.getData();
	                String imagePath = getPath(selectedImageUri);
		    		Bitmap bm = BitmapFactory.decodeFile(imagePath);
		    		float nRatioX = bm.getWidth() / 72.0f;
		    		float nRatioY = bm.getHeight() / 108.0f;
		    		if (nRatioY > nRatioX)
		    			nRatioX = nRatioY;
		    		if (nRatioX > 1)
		    			bm = Bitmap.createScaledBitmap(bm, Math.round(bm.getWidth() / nRatioX), Math.round(bm.getHeight() / nRatioX), false);
		    		if (bm != null) {
		    			m_Client.m_Image = bm;
		    			m_Client.saveImage();
		    			m_Client.sendImage();
		    		}
            	}
            	catch (Exception e) {
            	}
            }
        }
    }
    
    /**
     * Resolves a content URI to a file path by reading the DATA column from the first row of a
     * managed query.
     */
    public String getPath(Uri uri) {
        String[] projection = { MediaStore.Images.Media.DATA };
        Cursor cursor = managedQuery(uri, projection, null, null, null);
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        return cursor.getString(column_index);
    }
			
	/**
	 * A sit item is removed when a remote client is not logged in, when the client is already
	 * seated, or when that seat is not computer-controlled (m_bComputer == 0). Stand-up is removed
	 * when no seat is held.
	 */
	private void reloadMenu(Menu menu) {
		menu.clear();
		getMenuInflater().inflate(R.menu.gamemenu, menu);
		int[] nMenu = {R.id.menu_siteast, R.id.menu_sitnorth, R.id.menu_sitwest, R.id.menu_sitsouth};		
        for (int i = 0; i < 4; i++) {
			if ((m_Client.isRemote() && !m_Client.m_bLogin) || m_Client.m_nSeat >= 0 || m_Client.m_Table.getPlayer(i).m_bComputer == 0)
				menu.removeItem(nMenu[i]);        
        }
		if ((m_Client.isRemote() && !m_Client.m_bLogin) || m_Client.m_nSeat < 0)
			menu.removeItem(R.id.menu_standup);
	}
	
	/**
	 * The resource name is the base name plus, for ids above 1, a gender suffix: id 6 with gender
	 * 1 gives "hu_f". Volume 0-100 is mapped to 0.0-1.0. A missing resource (id 0) or failed
	 * player plays nothing and leaves the timer unchanged.
	 */
	public void playSound(int nSoundID, int nGender) {
    	if (Settings.isMusicEnabled() && m_Client.m_nSoundOn != 0 && nSoundID >= 0 && nSoundID < 10) {
    		long tNow = new Date().getTime();
    		if (tNow >= m_tPlaySound + 2000) {
				String path = String.format("com.ralsanor.mj:raw/%s%s", g_sSound[nSoundID],
						nSoundID > 1 ? g_sSoundExt[nGender] : "");
				int nId = getResources().getIdentifier(path, null, null);
				if (nId != 0) {
					MediaPlayer player = MediaPlayer.create(this, nId);
	    			if (player != null) {
	        			m_tPlaySound = tNow;
	        			player.setVolume(m_Client.m_nSoundVolume / 100.0f, m_Client.m_nSoundVolume / 100.0f);
	        			// The listener frees the player and clears the timestamp, so the next
	        			// sound may start at once instead of waiting out the 2 s gap.
	        			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
							@Override
							public void onCompletion(MediaPlayer mp) {
								m_tPlaySound = 0;
								mp.release();
							}
	        			});
	        			player.start();
	    			}
				}
    		}
    	}
   }
	
	/**
	 * The first visible button whose rectangle contains the point wins. The result is true only
	 * when a handler ran, so a touch on slot 5 or on nothing returns false.
	 */
	public boolean hitTestButton(PointF point) {
		int nButton = -1;
		for (int i = 0; i < 11; i++)
			if (m_ButtonShow[i] && m_ButtonRect[i] != null && m_ButtonRect[i].contains(point.x, point.y)) {
				nButton = i;
				break;
			}
		switch (nButton) {
			case 0:
				onMenu();
				break;
			case 1:
				onChat();
				break;
			case 2:
				startNewGame();
				break;
			case 3:
				cancel();
				break;
			case 4:
				onChi();
				break;
			case 6:
				onPeng();
				break;
			case 7:
				onGang();
				break;
			case 8:
				onHu();
				break;
			case 9:
				onReng();
				break;
			case 10:
				useItem();
				break;
			default:
				return false;
		}
		return true;
	}
	
	/**
	 * Picks a value from 1 to nMax with triangular odds favouring low values. For nMax = 4 the
	 * draw is in 0-9: 0 gives 4, 1-2 give 3, 3-5 give 2, and 6-9 give 1, so the odds are 1, 2, 3
	 * and 4 in ten.
	 */
	private int getCaseLevel(int nMax) {
		int nResult = 1;
		int nRand = Settings.rand.nextInt((nMax + 1) * nMax / 2);
		int nCount = 0;
		for (int i = 0; i < nMax; i++) {
			nCount += i + 1;
			if (nCount > nRand) {
				nResult = nMax - i;
				break;
			}
		}
		return nResult;
	}
	
	// Cases 0-7 hold the values, 8-15 the opened flags, 16 the round and 17 the total won
	public synchronized void nextCaseRound() {
		// Only the WAIT step may advance. The step is cleared first, so the 10 s timer and an
		// early tap cannot both build a round; the method is synchronized because the timer calls
		// it from its own thread.
		if (m_nFirstItem != 1)
			return;
		m_nFirstItem = 0;
		m_nDialogData[16]++;
		if (m_nDialogData[16] < 3) {
			// The stake grows with the round: rounds 0, 1 and 2 multiply the base stake by 1, 2
			// and 3.
			int nBase = m_nSelectedItem * (m_nDialogData[16] + 1);
			for (int i = 0; i < 8; i++) {
				// Slots 0 and 1 always end the game (-1). Slot 2 is 0, leading to the next round,
				// in rounds 0 and 1 only, so round 2 has two ending cases. Slots 3-7 hold prizes
				// of getCaseLevel(4) times the round stake.
				if (i < 3)
					m_nDialogData[i] = (i == 2 && m_nDialogData[16] < 2) ? 0 : -1;
				else
					m_nDialogData[i] = getCaseLevel(4) * nBase;
				m_nDialogData[8 + i] = 0;
			}
			// Swaps each slot with a random slot 0-6 places ahead, wrapping at 8; a draw of 0
			// leaves the slot in place.
			for (int i = 0; i < 8; i++) {
				int nNext = (Settings.rand.nextInt(7) + i) % 8;
				int nTemp = m_nDialogData[i];
				m_nDialogData[i] = m_nDialogData[nNext];
				m_nDialogData[nNext] = nTemp;
			}
		}
		else {
			// After round 2 the round is pinned at 2 and the step becomes 2, which is
			// DIALOG_CASE_STEP_END.
			m_nDialogData[16] = 2;
			m_nFirstItem = 2;
		}
		redraw();
	}

	public void hitTestDialog(PointF point) {
		// Only the top dialog is hit-tested; lower dialogs ignore touches until it is removed.
		Integer nIndex = m_aDialogs.get(m_aDialogs.size() - 1);
		int nButton = -1;
		if (nIndex == DIALOG_STORE) {
			for (int i = 0; i < DIALOG_STORE_BUTTON_MAX; i++)
				if (m_TablePosition.m_DialogStoreButtonRect[i] != null && m_TablePosition.m_DialogStoreButtonRect[i].contains(point.x, point.y)) {
					nButton = i;
					break;
				}
			if (nButton == -1) {
				// List cells are hit-tested only when the store is the sole dialog. A hit records
				// the item and pushes the detail dialog above it.
				if (m_aDialogs.size() == 1) {
		        	for (int i = 0; i < m_TablePosition.m_nListRow; i++)
		        		for (int j = 0; j < m_TablePosition.m_nListColumn; j++) {
		        			int nItem = m_nFirstItem + i * m_TablePosition.m_nListColumn + j;
		        			float nBaseX = m_TablePosition.m_nListBaseX + j * m_TablePosition.m_nListDX;
		        			float nBaseY = m_TablePosition.m_nListBaseY + i * m_TablePosition.m_nListDY;
		        			if (point.x >= nBaseX && point.x < nBaseX + m_TablePosition.m_nListWidth &&
		        					point.y >= nBaseY && point.y < nBaseY + m_TablePosition.m_nListHeight) {
		        				m_nSelectedItem = nItem;
		    					m_aDialogs.add(DIALOG_STORE_DETAIL);		    		        	
		        				redraw();
		        			}
		        		}
				}
				return;
			}
			switch  (nButton) {
			case 0:
				if (m_nFirstItem > 0) {
					// Pages back by one full grid, rows times columns, and clamps at 0.
					m_nFirstItem -= m_TablePosition.m_nListRow * m_TablePosition.m_nListColumn;
					if (m_nFirstItem < 0)
						m_nFirstItem = 0;
					redraw();
				}
				break;
			case 1:
				// Pages forward only while at least one item lies beyond the current page.
				if (m_nFirstItem < m_Config.getItemCount() - m_TablePosition.m_nListRow * m_TablePosition.m_nListColumn) {
					m_nFirstItem += m_TablePosition.m_nListRow * m_TablePosition.m_nListColumn;
					redraw();
				}
				break;
			case 2:
				// nIndex is an Integer, so remove takes it as a value and drops the first matching
				// dialog id, not a list position.
				m_aDialogs.remove(nIndex);
				redraw();
				break;
			default:
				break;
			}
		}
		else if (nIndex == DIALOG_STORE_DETAIL) {
			for (int i = 0; i < DIALOG_STORE_DETAIL_BUTTON_MAX; i++)
				if (m_TablePosition.m_DialogStoreDetailButtonRect[i] != null && m_TablePosition.m_DialogStoreDetailButtonRect[i].contains(point.x, point.y)) {
					nButton = i;
					break;
				}
			switch  (nButton) {
			case 0:
				nButton = m_Config.getItemType(m_nSelectedItem);
				// A positive type starts a game with that item. chooseItem does the buying, so
				// this branch only checks the price and closes every dialog.
				if (nButton > 0) {
					if (m_Config.getItemPrice(m_nSelectedItem) <= m_Config.m_nGold) {
						m_aDialogs.clear();
						redraw();
						chooseItem(m_nSelectedItem);
					}
				}
				else {
					// Items 0 and 1 go through buyFull; other items are bought directly when
					// affordable. An unaffordable pick leaves the detail dialog open.
					if (m_nSelectedItem <= 1) {
						buyFull();
						m_aDialogs.remove(nIndex);
						redraw();
					}
					else {
						if (m_Config.getItemPrice(m_nSelectedItem) <= m_Config.m_nGold) {
							m_Config.buyItem(m_nSelectedItem);
							m_aDialogs.remove(nIndex);
							redraw();
						}
					}
				}
				break;
			case 1:
				m_aDialogs.remove(nIndex);
				redraw();
				break;
			default:
				break;
			}
		}
		else if (nIndex == DIALOG_CAIQUAN) {
			if (m_nFirstItem < DIALOG_CAIQUAN_STEP_3) {
				for (int i = DIALOG_CAIQUAN_BUTTON_SHITOU; i <= DIALOG_CAIQUAN_BUTTON_BU; i++)
					if (m_TablePosition.m_DialogCaiquanButtonRect[i] != null && m_TablePosition.m_DialogCaiquanButtonRect[i].contains(point.x, point.y)) {
						nButton = i;
						break;
					}
				if (nButton >= 0) {
					// The player's button is 0 rock, 1 scissors or 2 paper, and the computer picks
					// one of the same three at random.
					int nComputer = Settings.rand.nextInt(DIALOG_CAIQUAN_BUTTON_BU - DIALOG_CAIQUAN_BUTTON_SHITOU + 1);
					// Slots 0 and 1 hold the hand images, found 3 apart from the left and right
					// base images; slot 2 counts wins, 3 losses and 4 the prize.
					m_nDialogData[0] = Client.IMAGE_SHITOU_L + 3 * nButton;
					m_nDialogData[1] = Client.IMAGE_SHITOU_R + 3 * nComputer;
					// The player wins when their button equals (computer + 2) % 3: 0 beats 1, 1
					// beats 2 and 2 beats 0. Equal picks are a draw and do not advance the step.
					if (nButton == (nComputer + 2) % 3) {
						m_nDialogData[2]++;
						// The first win sets the prize to the stake and each later win doubles it;
						// losses leave it as it is. A stake of 10 with win, loss, win ends at 20.
						if (m_nDialogData[4] == 0)
							m_nDialogData[4] = m_nSelectedItem;
						else
							m_nDialogData[4] *= 2;
						m_nFirstItem++;
					}
					else if (nButton != nComputer) {
						m_nDialogData[3]++;
						m_nFirstItem++;
					}
					redraw();
				}
			}
			else {
				if (m_TablePosition.m_DialogCaiquanButtonRect[DIALOG_CAIQUAN_BUTTON_BACK].contains(point.x, point.y)) {
					// At the final step the back button pays out the prize and closes the dialog.
					m_Config.m_nGold += m_nDialogData[4];
					m_Config.save();
					m_aDialogs.remove(nIndex);
					redraw();
				}
			}
		}
		else if (nIndex == DIALOG_CASE) {
			if (m_nFirstItem == DIALOG_CASE_STEP_START) {
				for (int i = DIALOG_CASE_BUTTON_CASE1; i <= DIALOG_CASE_BUTTON_CASE8; i++)
					if (m_nDialogData[i + 8] == 0 && m_TablePosition.m_DialogCaseButtonRect[i] != null && m_TablePosition.m_DialogCaseButtonRect[i].contains(point.x, point.y)) {
						nButton = i;
						break;
					}
				if (nButton >= 0) {
					m_nDialogData[nButton + 8] = 1;
					// A 0 case starts the wait step: the next round is built after 10 s, or
					// earlier on a tap once 1 s has passed. A negative case ends the game, and a
					// positive one adds its value to the total.
					if (m_nDialogData[nButton] == 0) {
						m_nFirstItem = DIALOG_CASE_STEP_WAIT;
						m_nLastClick = new Date().getTime();
						Timer timer = new Timer();
						timer.schedule(new TimerTask() {
							@Override
							public void run() {
								Settings.m_GameView.nextCaseRound();
								timer.cancel();
							}
						}, 10000);
					}
					else if (m_nDialogData[nButton] < 0)
						m_nFirstItem = DIALOG_CASE_STEP_END;
					else
						m_nDialogData[17] += m_nDialogData[nButton];
					redraw();
				}
			}
			else if (m_nFirstItem == DIALOG_CASE_STEP_WAIT) {
				// A tap during the wait skips the rest of the 10 s, but only after 1 s has passed
				// since the pick.
				if (m_nLastClick + 1000 < new Date().getTime())
					nextCaseRound();
			}
			else {
				if (m_TablePosition.m_DialogCaseButtonRect[DIALOG_CASE_BUTTON_BACK].contains(point.x, point.y)) {
					// The back button at the end pays the running total in slot 17 into gold.
					m_Config.m_nGold += m_nDialogData[17];
					m_Config.save();
					m_aDialogs.remove(nIndex);
					redraw();
				}
			}
		}
		else if (nIndex == DIALOG_SLOT) {
			// Input is accepted only before the spin and after it has stopped; during the spin
			// steps, taps are ignored.
			if (m_nFirstItem == DIALOG_SLOT_STEP_START || m_nFirstItem == DIALOG_SLOT_STEP_STOP3) {
				if (m_TablePosition.m_DialogSlotButtonRect[DIALOG_SLOT_BUTTON_DETAIL].contains(point.x, point.y))
					m_aDialogs.add(DIALOG_SLOT_DETAIL);
				else if (m_nFirstItem == DIALOG_SLOT_STEP_STOP3 && m_TablePosition.m_DialogSlotButtonRect[DIALOG_SLOT_BUTTON_BACK].contains(point.x, point.y))
					m_aDialogs.remove(nIndex);
				else if (m_nFirstItem == DIALOG_SLOT_STEP_START && m_TablePosition.m_DialogSlotButtonRect[DIALOG_SLOT_BUTTON_START].contains(point.x, point.y)) {
					m_nFirstItem = DIALOG_SLOT_STEP_1;
					runSlot();
				}
				redraw();
			}
		}
		else if (nIndex == DIALOG_SLOT_DETAIL) {
			// Closes the reward table and goes back to the slot dialog below it.
			if (m_TablePosition.m_DialogSlotDetailButtonRect[DIALOG_SLOT_DETAIL_BUTTON_BACK].contains(point.x, point.y)) {
				m_aDialogs.remove(nIndex);
				redraw();
			}
		}
	}

	public void initButton() {
		m_bLogin = false;
		m_bServer = false;
		m_TablePosition.initButton();
		// Blocks the caller, onCreate on the UI thread, in 100 ms sleeps until Settings reports
		// that images are loaded.
		while (!Settings.m_bImageLoaded)
			try {
				Thread.sleep(100);
			}
			catch (Exception e) {				
			}
	}
    
	public void load() {
		m_Client.load();
		m_Config.load();
		// Difficulty is clamped by config bits: without bit 2 it is forced to 0, and without bit 4
		// a difficulty of 2 is lowered to 1.
		if ((m_Config.m_nConfig & 2) == 0)
			m_Client.m_nDifficulty = 0;
		else if ((m_Config.m_nConfig & 4) == 0 && m_Client.m_nDifficulty == 2)
			m_Client.m_nDifficulty = 1;		
		m_ButtonShow[1] = false;
		// Copies the loaded client table into the server and starts a new server thread.
		startServerProcess();
	}
	
	public void save(boolean bForce) {
		m_Client.save(bForce);
	}
	
	public void endGame() {
	}

	public void changeRule() {
		Intent i = IntentFactory.getRules();
		startActivity(i);
	}
	
	/**
	 * Works only in a local game with some gold. A seated player gets the store opened at its
	 * first page, if no dialog is already open; an unseated player is sent to startNewGame.
	 */
	public void useItem() {
		if (!m_Client.isRemote() && m_Config.m_nGold > 0) {
			int nSeat = m_Client.m_nSeat;
			if (nSeat >= 0) {
				if (m_aDialogs.size() == 0) {
					m_nFirstItem = 0;
					m_aDialogs.add(DIALOG_STORE);
					redraw();
				}
			}
			else
				startNewGame();
		}
	}
	
	/**
	 * Level is seat score / 500, capped at 10: a score of 1730 gives level 3. When that tops the
	 * rule level, the rule is raised and a congratulation dialog is shown. The game then starts
	 * with the item's type and level.
	 */
	public void chooseItem(int nID) {
		m_Config.buyItem(nID);
		if (!m_Client.isRemote()) {
			int nSeat = m_Client.m_nSeat;
			if (nSeat >= 0) {
				int nScore = m_Client.m_Table.getPlayer(nSeat).m_nScore;
				int nLevel = nScore / 500;
				if (nLevel > 10)
					nLevel = 10;
				if (nLevel > m_Server.m_Table.m_Rule.m_nLevel) {
					m_Server.m_Table.m_Rule.m_nLevel = nLevel;
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					if (nLevel == 0) {
						builder.setTitle(Settings.getResourceString(R.string.STRING_WELCOME));
						if (m_Config.m_nConfig == 6)
							builder.setMessage(String.format(Settings.getResourceString(R.string.STRING_WELCOME_MSG), Player.getTitle(500), Integer.valueOf(500)));
						else
							builder.setMessage(Settings.getResourceString(R.string.STRING_WELCOME_MSG2));
					}
					else if (nLevel == 10) {
						builder.setTitle(Settings.getResourceString(R.string.STRING_CONGRATULATIONS));
						builder.setMessage(String.format(Settings.getResourceString(R.string.STRING_REACH_TOP_LEVEL), Player.getTitleDesc(nScore)));
					}
					else {
						builder.setTitle(Settings.getResourceString(R.string.STRING_CONGRATULATIONS));
						builder.setMessage(String.format(Settings.getResourceString(R.string.STRING_REACH_LEVEL), Player.getTitleDesc(nScore), Player.getTitle(nScore + 500), Integer.valueOf((nLevel + 1) * 500)));
					}
					AlertDialog alert = builder.create();
					alert.setButton(Dialog.BUTTON_NEGATIVE, Settings.getResourceString(R.string.STRING_OK), Message.obtain(new Handler(new Handler.Callback() {
				        @Override
				        public boolean handleMessage(Message msg) {
				        	return true;
				        }
				    })));
					alert.show();
				}
			}
			m_Client.save(true);
			m_Server.startNewGame(m_Config.getItemType(nID), m_Config.getItemLevel(nID), m_Client.m_nSeat);
			updateDifficulty();
		}
	}
	
	public void showMessage() {
		if (!m_bShowMessage)
			return;
		// Acts only once per activity; the first call ever also sets FLAG_MESSAGE in the config
		// and saves it.
		m_bShowMessage = false;
		if ((m_Config.m_nFlag & Config.FLAG_MESSAGE) == 0) {
			m_Config.m_nFlag |= Config.FLAG_MESSAGE;
			m_Config.save();
		}
		else if (Settings.rand.nextInt(3) != 0) {
		}
	}
	
	public void startNewGame() {
		// Same banner rule as in onCreate: more than 10 minutes since the last ad, or fewer than 5
		// gold.
		if (m_nAdView == ADVIEW_NONE) {
			long nNow = new Date().getTime();
			long nDiff = nNow - m_Config.m_nLastAd;
			Log.d("Game", String.format("Different:%d", nDiff));
			if (m_Config.m_nGold < 5)
				nDiff = 700000;
			if (nDiff > 10 * 60 * 1000)
				addAdView();
		}
		if (!m_Client.isRemote()) {
			int nSeat = m_Client.m_nSeat;
			int nLevel;
			if (nSeat >= 0)
				nLevel = m_Client.m_Table.getPlayer(nSeat).m_nScore;
			else
				nLevel = m_Client.m_nScore;
			// Level is the seat score, or the client score when unseated, divided by 500.
			nLevel /= 500;
			// A game needs money above 0 and enough gold for the base price, and either a level
			// below 3 or item 1 not being buyable. The base price is then deducted before the
			// server starts.
			if (m_Client.m_nMoney > 0 && m_Config.m_nGold >= m_Config.getBasePrice() && (nLevel < 3 || !m_Config.canBuy(1))) {
				boolean bShowMessage = true;
				if (nSeat >= 0) {
					if (nLevel > 10)
						nLevel = 10;
					if (nLevel > m_Server.m_Table.m_Rule.m_nLevel) {
						m_Server.m_Table.m_Rule.m_nLevel = nLevel;
						AlertDialog.Builder builder = new AlertDialog.Builder(this);
						if (nLevel == 0) {
							builder.setTitle(Settings.getResourceString(R.string.STRING_WELCOME));
							if (m_Config.m_nConfig == 6)
								builder.setMessage(String.format(Settings.getResourceString(R.string.STRING_WELCOME_MSG), Player.getTitle(500), Integer.valueOf(500)));
							else
								builder.setMessage(Settings.getResourceString(R.string.STRING_WELCOME_MSG2));
						}
						else if (nLevel == 10) {
							builder.setTitle(Settings.getResourceString(R.string.STRING_CONGRATULATIONS));
							builder.setMessage(String.format(Settings.getResourceString(R.string.STRING_REACH_TOP_LEVEL), Player.getTitleDesc(nSeat >= 0 ? m_Client.m_Table.getPlayer(nSeat).m_nScore : m_Client.m_nScore)));
						}
						else {
							builder.setTitle(Settings.getResourceString(R.string.STRING_CONGRATULATIONS));
							builder.setMessage(String.format(Settings.getResourceString(R.string.STRING_REACH_LEVEL), Player.getTitleDesc(nSeat >= 0 ? m_Client.m_Table.getPlayer(nSeat).m_nScore : m_Client.m_nScore), Player.getTitle((nSeat >= 0 ? m_Client.m_Table.getPlayer(nSeat).m_nScore : m_Client.m_nScore) + 500), Integer.valueOf((nLevel + 1) * 500)));
						}
						AlertDialog alert = builder.create();
						// When the level dialog is shown, showMessage is deferred to its OK button
						// so the two do not appear together.
						alert.setButton(Dialog.BUTTON_NEGATIVE, Settings.getResourceString(R.string.STRING_OK), Message.obtain(new Handler(new Handler.Callback() {
					        @Override
					        public boolean handleMessage(Message msg) {
					        	showMessage();
					        	return true;
					        }
					    })));
						alert.show();
						bShowMessage = false;
					}
				}
				if (bShowMessage)
					showMessage();
				m_Config.m_nGold -= m_Config.getBasePrice();
				m_Config.save();
				m_Client.save(true);
				m_Server.startNewGame(-1, -1, -1);
				updateDifficulty();
			}
			else {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(Settings.getResourceString(R.string.STRING_WARNING));
				// The warning chosen: no money gives MSG2, too little gold gives MSG1, and
				// otherwise (level 3 or more with item 1 buyable) DEMO_EXPIRE.
				builder.setMessage(Settings.getResourceString(m_Client.m_nMoney <= 0 ? R.string.STRING_BUY_CHIPS_MSG2 : (m_Config.m_nGold < m_Config.getBasePrice() ? R.string.STRING_BUY_CHIPS_MSG1 : R.string.STRING_DEMO_EXPIRE)));
				AlertDialog alert = builder.create();
				alert.setButton(Dialog.BUTTON_NEGATIVE, Settings.getResourceString(R.string.STRING_OK), Message.obtain(new Handler(new Handler.Callback() {
			        @Override
			        public boolean handleMessage(Message msg) {
			        	return true;
			        }
			    })));
				alert.show();
			}
		}
	}
	
	/**
	 * Gives all four server players the client's difficulty and score.
	 */
	public void updateDifficulty() {
		for (int i = 0; i < 4; i++) {
			Player player = m_Server.m_Table.getPlayer(i);
			player.setDifficulty(m_Client.m_nDifficulty, m_Client.m_nScore);
		}
	}
	
	public void updateGender() {
		if (m_Server != null) {
			for (int i = 0; i < 4; i++) {
				Player player = m_Server.m_Table.getPlayer(i);
				// Genders come from the client per seat; a seated client also sends its own gender
				// to the server.
				player.setGender(m_Client.getGender(i));
			}
		}
		if (m_Client.m_nSeat >= 0)
			m_Client.sendGender();
	}

	/**
	 * postInvalidate queues a redraw from any thread, so the server thread, timers and the
	 * animation thread can all call this.
	 */
	public void redraw() {
		if (m_View != null)
			m_View.postInvalidate();
	}
	
	public void redrawRect(RectF rect) {
		if (m_View != null)
			m_View.postInvalidate(Math.round(rect.left), Math.round(rect.top), Math.round(rect.right),
					Math.round(rect.bottom));
	}
	
	public void closeClient() {
		if (m_Client.isRemote())
			m_Client.useLocal();
	}
	
	public void closeServer() {
		if (m_bServer) {
			m_bServer = false;
			m_Server.deleteContents();
		}
	}
	
	public void closeGame() {
		closeServer();
		closeClient();
		m_ButtonShow[1] = false;
	}

	public void restartGame() {
		stopServerProcess();
		// load overwrites the server address and channel, so they are saved first and restored
		// after reloading.
		String sSave = m_Client.m_strServer;
		int nSave = m_Client.m_nChannel;
		m_Client.load();
		m_Config.load();
		if ((m_Config.m_nConfig & 2) == 0)
			m_Client.m_nDifficulty = 0;
		else if ((m_Config.m_nConfig & 4) == 0 && m_Client.m_nDifficulty == 2)
			m_Client.m_nDifficulty = 1;
		m_Client.m_strServer = sSave;
		m_Client.m_nChannel = nSave;
		startServerProcess();
		redraw();
	}
	
	public void startServerProcess() {
		// The server table starts as a copy of the client table, with sockets cleared so the local
		// client can reconnect directly.
		m_Server.m_Table.copy(m_Client.m_Table);
		int bCalculate = 0;
		if (m_Client.m_nSeat >= 0)
			bCalculate = m_Server.m_Table.getPlayer(m_Client.m_nSeat).m_bCalculateScore;
		for (int i = 0; i < 4; i++)
			m_Server.m_Table.getPlayer(i).setSocket(null);
		m_Client.useLocal();
		m_Server.directConnect(m_Client.getConnect(), m_Client.m_sUserName);
		m_Client.login();
		if (m_Client.m_nSeat >= 0) {
			m_Client.sitDown(m_Client.m_nSeat);
			m_Server.m_Table.getPlayer(m_Client.m_nSeat).m_bCalculateScore = bCalculate;
		}
		updateDifficulty();
		updateGender();
		m_nNextCount = 0;
		m_bStop = false;
		m_Thread = new Thread() {
			public void run() {
				serverProcess();
			}
		};
		m_Thread.start();
	}
	
	public void stopServerProcess() {
		closeGame();
		m_bStop = true;
		// Polls every 500 ms until the server thread has seen m_bStop and exited; the thread
		// sleeps 100 ms per loop, so one wait is usually enough.
		while (m_Thread != null && m_Thread.isAlive()) {
			try {
				Thread.sleep(500);
			}
			catch (InterruptedException e) {				
			}
		}
		m_Server.deleteContents();
		m_Thread = null;
	}

	public void quit() {
		stopServerProcess();
	}

	/**
	 * During a discard prompt, cancel only clears the prompt. Any other prompt is answered as a
	 * pass by calling onEatOK with the type cleared to 0.
	 */
	public void cancel() {
		updateToolbar();
		if ((m_nType & Msg.WAITING_DISCARD) != 0)
			m_nType = 0;
		else {
			m_nType = 0;
			m_Client.onEatOK();
		}
	}
	
	public void onHu() {
		// Each handler keeps only the bits of its own action in m_nType, so onEatOK sends that
		// single choice.
		m_nType &= Msg.WAITING_HU | Msg.WAITING_JIE_MINGGANG | Msg.WAITING_JIE_ANGANG | Msg.WAITING_ZIMO;
		m_Client.onEatOK();
		updateToolbar();
	}
	
	public void onGang() {
		m_nType &= Msg.WAITING_GANG | Msg.WAITING_ANGANG | Msg.WAITING_MINGGANG;
		m_Client.onEatOK();
		updateToolbar();
	}
	
	public void onPeng() {
		m_nType &= Msg.WAITING_PENG;
		m_Client.onEatOK();
		updateToolbar();
	}
	
	public void onChi() {
		m_nType &= Msg.WAITING_EAT;
		// The chosen chi type from the table is added to the masked bits.
		m_nType |= m_Client.m_Table.getChiType();
		m_Client.onEatOK();
		updateToolbar();
	}
	
	public void onReng() {
		m_nType &= Msg.WAITING_DISCARD;
		m_Client.onEatOK();
		updateToolbar();
	}

	public void updateNew() {
		boolean bThrow = false;
		if (m_Client.m_Table.m_Status == Table.ST_GAMEOVER || m_Client.m_Table.m_Status == Table.ST_NEWTABLE)
			bThrow = true;
		// New game and item buttons appear only at status ST_GAMEOVER or ST_NEWTABLE in a local game. The item button
		// also needs a seat.
		m_ButtonShow[2] = bThrow && !m_Client.isRemote();
		m_ButtonShow[10] = bThrow && !m_Client.isRemote() && m_Client.m_nSeat >= 0;
	}

	public void updateToolbar() {
		updateNew();
		m_ButtonShow[4] = false;
		m_ButtonShow[5] = false;
		m_ButtonShow[6] = false;
		m_ButtonShow[7] = false;
		m_ButtonShow[8] = false;
		m_ButtonShow[9] = false;
		m_ButtonShow[3] = false;
		// Clears the asked tile and the seat's tile selection so no prompt state carries over.
		if (m_Client.m_Table.m_nAskPai != 0)
			m_Client.m_Table.m_nAskPai = 0;
		if (m_Client.m_nSeat >= 0)
			m_Client.m_Table.getPlayer(m_Client.m_nSeat).m_SelectPai = -1;
		redraw();
	}
	
	public void showChi() {
		// Replaces the placeholder button 5 with the live chi button 4 in the same rectangle, then
		// redraws the hand area.
		if (m_ButtonShow[5]) {
			m_ButtonShow[5] = false;
			m_ButtonShow[4] = true;
			redrawRect(m_ButtonRect[4]);
		}
		redrawRect(m_TablePosition.m_HandRect[4]);
	}
	
	public void showQuestion() {
		// Discard prompts reuse the point of the last self question; other prompts lay buttons
		// left to right from m_nButtonBaseX, advancing by m_nButtonDX, in the order chi, hu, gang,
		// peng.
		if ((m_nType & Msg.WAITING_DISCARD) != 0)
			showSelfQuestion(m_LastPoint);
		else {
			m_Client.m_Table.m_nAskPai = m_nPai;
			m_Client.m_Table.clearChiType();
			m_TablePosition.showQuestion();
			boolean bEmpty = true;
			if ((m_nType & Msg.WAITING_EAT) != 0) {
				m_ButtonShow[4] = false;
				m_ButtonRect[4] = new RectF(m_TablePosition.m_nButtonBaseX, m_TablePosition.m_nButtonBaseY,
						m_TablePosition.m_nButtonBaseX + m_TablePosition.m_nButtonWidth, m_TablePosition.m_nButtonBaseY + m_TablePosition.m_nButtonHeight);
				m_ButtonRect[5] = m_ButtonRect[4];
				m_ButtonShow[5] = true;
				m_TablePosition.m_nButtonBaseX += m_TablePosition.m_nButtonDX;
				// Bits 4, 2 and 1 of m_nType are the offered chi types; each one set is added to
				// the table.
				for (int i = 4; i > 0; i /= 2)
					if ((m_nType & i) != 0)
						m_Client.m_Table.addChiType(i);
				if (m_Client.m_Table.getChiTypeCount() == 1) {
					Player player = m_Client.m_Table.getPlayer(m_Client.m_nSeat);
					// nNumber is the tile's position 0-8 within its group of nine: tile 12 gives
					// 2.
					int nNumber = (m_nPai - 1) % 9;
					// With a single chi type, it is chosen at once when the hand holds neither
					// m_nPai nor the tile 3 above (checked for bit 1 below position 6) or 3 below
					// (checked for bit 4 above position 2). Button 4 then replaces the
					// placeholder.
					if (player.InHand.find(m_nPai) < 0 &&
						(nNumber >= 6 || (m_nType & 1) == 0 || player.InHand.find(m_nPai + 3) < 0) &&
						(nNumber <= 2 || (m_nType & 4) == 0 || player.InHand.find(m_nPai - 3) < 0)) {
						m_Client.m_Table.selectChiType(0);
						m_ButtonShow[5] = false;
						m_ButtonShow[4] = true;
						redrawRect(m_TablePosition.m_HandRect[4]);
					}
				}
				redraw();
				bEmpty = false;
			}
			if ((m_nType & (Msg.WAITING_HU | Msg.WAITING_JIE_MINGGANG | Msg.WAITING_JIE_ANGANG)) != 0) {
				m_ButtonShow[8] = true;
				m_ButtonRect[8] = new RectF(m_TablePosition.m_nButtonBaseX, m_TablePosition.m_nButtonBaseY,
						m_TablePosition.m_nButtonBaseX + m_TablePosition.m_nButtonWidth, m_TablePosition.m_nButtonBaseY + m_TablePosition.m_nButtonHeight);
				m_TablePosition.m_nButtonBaseX += m_TablePosition.m_nButtonDX;
				bEmpty = false;
			}
			if ((m_nType & Msg.WAITING_GANG) != 0) {
				m_ButtonShow[7] = true;
				m_ButtonRect[7] = new RectF(m_TablePosition.m_nButtonBaseX, m_TablePosition.m_nButtonBaseY,
						m_TablePosition.m_nButtonBaseX + m_TablePosition.m_nButtonWidth, m_TablePosition.m_nButtonBaseY + m_TablePosition.m_nButtonHeight);
				m_TablePosition.m_nButtonBaseX += m_TablePosition.m_nButtonDX;
				bEmpty = false;
			}
			if ((m_nType & Msg.WAITING_PENG) != 0) {
				m_ButtonShow[6] = true;
				m_ButtonRect[6] = new RectF(m_TablePosition.m_nButtonBaseX, m_TablePosition.m_nButtonBaseY,
						m_TablePosition.m_nButtonBaseX + m_TablePosition.m_nButtonWidth, m_TablePosition.m_nButtonBaseY + m_TablePosition.m_nButtonHeight);
				m_TablePosition.m_nButtonBaseX += m_TablePosition.m_nButtonDX;
				bEmpty = false;
			}
			// With nothing to offer, the prompt is answered as a pass straight away.
			if (bEmpty) {
				m_nType = 0;
				m_Client.onEatOK();
				updateToolbar();
			}
			else {
				m_ButtonShow[3] = true;
				// The cancel button sits at the right edge, just above hand row 4.
				m_ButtonRect[3] = new RectF(m_TablePosition.m_Width - ((10 * m_TablePosition.m_nHandRatio) + 2 * m_TablePosition.m_nButtonWidthSmall), m_TablePosition.m_Handbasey[4] - m_TablePosition.m_nButtonHeightSmall - 5 * m_TablePosition.m_nButtonRatio,
						m_TablePosition.m_Width - ((10 * m_TablePosition.m_nHandRatio) + m_TablePosition.m_nButtonWidthSmall), m_TablePosition.m_Handbasey[4] - 5 * m_TablePosition.m_nButtonRatio);
				redraw();
			}
		}
	}

	public void showSelfQuestion(PointF point) {
		m_LastPoint = point;
		m_TablePosition.showSelfQuestion(m_LastPoint);
		// Reng appears only when no throw type is set and a discard is awaited; hu needs ZIMO, and
		// gang needs ANGANG or MINGGANG. Each button shown moves the base x one step right.
		if (m_Client.m_nThrowType == Client.THROWTYPE_NONE && (m_nType & Msg.WAITING_DISCARD) != 0) {
			m_ButtonShow[9] = true;
			m_ButtonRect[9] = new RectF(m_TablePosition.m_nButtonBaseX, m_TablePosition.m_nButtonBaseY + (m_TablePosition.m_nButtonHeight - m_TablePosition.m_nButtonHeightSmall) / 2.0f,
					m_TablePosition.m_nButtonBaseX + m_TablePosition.m_nButtonWidthSmall, m_TablePosition.m_nButtonBaseY + (m_TablePosition.m_nButtonHeight + m_TablePosition.m_nButtonHeightSmall) / 2.0f);
			m_TablePosition.m_nButtonBaseX += m_TablePosition.m_nButtonDX;
		}
		else
			m_ButtonShow[9] = false;
		if ((m_nType & Msg.WAITING_ZIMO) != 0) {
			m_ButtonShow[8] = true;
			m_ButtonRect[8] = new RectF(m_TablePosition.m_nButtonBaseX, m_TablePosition.m_nButtonBaseY,
					m_TablePosition.m_nButtonBaseX + m_TablePosition.m_nButtonWidth, m_TablePosition.m_nButtonBaseY + m_TablePosition.m_nButtonHeight);
			m_TablePosition.m_nButtonBaseX += m_TablePosition.m_nButtonDX;
		}
		else
			m_ButtonShow[8] = false;
		if ((m_nType & (Msg.WAITING_ANGANG | Msg.WAITING_MINGGANG)) != 0) {
			m_ButtonShow[7] = true;
			m_ButtonRect[7] = new RectF(m_TablePosition.m_nButtonBaseX, m_TablePosition.m_nButtonBaseY,
					m_TablePosition.m_nButtonBaseX + m_TablePosition.m_nButtonWidth, m_TablePosition.m_nButtonBaseY + m_TablePosition.m_nButtonHeight);
			m_TablePosition.m_nButtonBaseX += m_TablePosition.m_nButtonDX;
		}
		else
			m_ButtonShow[7] = false;
		if (m_Client.m_nThrowType == Client.THROWTYPE_NONE) {
			m_ButtonShow[3] = true;
			m_ButtonRect[3] = new RectF(m_TablePosition.m_nButtonBaseX, m_TablePosition.m_nButtonBaseY + (m_TablePosition.m_nButtonHeight - m_TablePosition.m_nButtonHeightSmall) / 2.0f,
					m_TablePosition.m_nButtonBaseX + m_TablePosition.m_nButtonWidthSmall, m_TablePosition.m_nButtonBaseY + (m_TablePosition.m_nButtonHeight + m_TablePosition.m_nButtonHeightSmall) / 2.0f);
		}
		redraw();
	}

	/**
	 * Builds the history newest first, one message per line.
	 */
	public String getMessage() {
		String sRet = "";
		int nCount = m_aMessages.size();
		for (int i = nCount - 1; i >= 0; i--) {
			sRet += m_aMessages.get(i);
			sRet += "\n";
		}
		return sRet;
	}
	
	public void message(String sMessage) {
		if (sMessage != null) {
			if (m_aMessages.size() > MAX_MSG_LINE)
				m_aMessages.remove(0);
			m_aMessages.add(sMessage);
			// A message with a colon after its first character becomes the chat bubble;
			// serverProcess clears it 2 s later.
			int nPos = sMessage.indexOf(':');
			if (nPos > 0) {
				m_Client.m_Table.m_sChat = sMessage;
				m_Client.m_Table.m_tChat = new Date().getTime();
				redraw();
			}
		}
	}

	public void serverProcess() {
		long tLast = 0;
		// Loops every 100 ms until m_bStop is set. Any exception skips the rest of that pass and
		// the loop keeps going.
		while (!m_bStop) {
			try {
				boolean bOK;
				// restartGame waits for this thread to end, so it runs on the UI thread.
				if (m_Client.isRemote() && m_Client.m_bDisconnected) {
					m_Client.m_bDisconnected = false;
					runOnUiThread(() -> restartGame());
				}
				// The rule speed, at least 1, accumulates each pass, and the local server advances
				// once the count goes over 20. At speed 3 that is every 7 passes (21, keeping 1);
				// at speed 1 every 21 passes.
				int nInc = m_Server.m_Table.m_Rule.m_nSpeed;
				if (nInc < 1)
					nInc = 1;
				m_nNextCount += nInc;
				// Drains work: the server is called only when the client read nothing, and the
				// inner loop ends when both report nothing.
				while (!m_bStop) {
					bOK = m_Client.processPendingRead();
					if (!bOK && !m_Server.serverProcess())
						break;
				}
				long nNow = new Date().getTime();
				if (m_Client.m_Table.m_tChat > 0 && m_Client.m_Table.m_tChat + 2000 < nNow) {
					m_Client.m_Table.m_tChat = 0;
					redraw();
				}
				if (!m_bStop && m_nNextCount > 20 && !m_Client.isRemote()) {
					m_nNextCount %= 20;
					m_Server.next();
				}
				// Config time is updated once a minute.
				if (nNow - tLast >= 60000) {
					tLast = nNow;
					m_Config.updateTime(nNow);
				}
				try {
					Thread.sleep(100);
				}
				catch (InterruptedException e) {				
				}
			}
			catch (Exception e) {				
			}
		}
	}

	public void onPing() {
		Msg msg = new Msg();
		// Operation 4 carries the current millisecond time cut to an int.
		msg.m_nOper = 4;
		msg.m_nNumber = (int)new Date().getTime();
		m_Client.sendMsg(msg);
	}

	public void onChat() {
	}
	
	public void deleteRemote(Object connect) {
		// The client list and the new-game buttons are refreshed only when the server actually
		// closed that connection.
		if (m_Server.closeSocket(connect)) {
			m_Server.updateClients();
			updateNew();
		}
	}
	
	public void kickRemote(Object connect) {
		if (m_Server.kickSocket(connect)) {
			m_Server.updateClients();
			updateNew();
		}
	}
	
	public boolean onSkipGame() {
		boolean bSkipped = false;
		m_nType = 0;
		if (m_Client.m_nSeat >= 0) {
			// The skip penalty from Player.getSkipScore is taken from the seat's server score; the
			// return value becomes the dialog handler result.
			m_Server.m_Table.getPlayer(m_Client.m_nSeat).m_nScore -= Player.getSkipScore(m_Client.m_nScore);
			m_Server.skipGame();
			bSkipped = true;
		}	
		return bSkipped;
	}
	
	public void skipGame() {
		if (!m_Client.isRemote()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(Settings.getResourceString(R.string.STRING_WARNING));
			// The warning shows the same penalty that onSkipGame will deduct.
			builder.setMessage(String.format(Settings.getResourceString(R.string.STRING_SKIP_WARNING), Integer.valueOf(Player.getSkipScore(m_Client.m_nScore))));
			builder.setCancelable(true);
			AlertDialog alert = builder.create();
			alert.setButton(Dialog.BUTTON_POSITIVE, Settings.getResourceString(R.string.STRING_OK), Message.obtain(new Handler(new Handler.Callback() {
		        @Override
		        public boolean handleMessage(Message msg) {
		        	return onSkipGame();
		        }
		    })));
			alert.setButton(Dialog.BUTTON_NEGATIVE, Settings.getResourceString(R.string.STRING_CANCEL), Message.obtain(new Handler(new Handler.Callback() {
		        @Override
		        public boolean handleMessage(Message msg) {
		        	return true;
		        }
		    })));
			alert.show();
		}
	}
	
	public void onMenu() {
        openOptionsMenu();
	}
		
	public boolean onChooseDifficulty(int nDifficulty) {
		boolean bChanged = false;
		// The first choice is free and only sets FLAG_CHOOSE_DIFFICULTY.
		boolean bFirst = ((m_Client.m_nFlag & Client.FLAG_CHOOSE_DIFFICULTY) == 0);
		m_Client.m_nFlag |= Client.FLAG_CHOOSE_DIFFICULTY;
		if (nDifficulty != m_Client.m_nDifficulty) {
			if (nDifficulty > m_Client.m_nDifficulty && !bFirst) {
				// Raising the difficulty needs enough score and resets it
				if (m_Client.m_nScore < 5000)
					return bChanged;
				// The upgrade pays 100 gold and resets the score, the last level and the upgrade
				// flag; lowering the difficulty costs nothing.
				m_Config.m_nGold += 100;
				m_Client.m_nLastLevel = 0;
				m_Config.save();
				m_Client.m_nScore = 0;
				m_Client.m_nFlag &= ~Client.FLAG_UPGRADE_DIFFICULTY;
			}
			m_Client.m_nDifficulty = nDifficulty;
			m_Client.save(true);
			m_Client.sendGender();
			// Server players are updated only in a local game; a remote server gets the change
			// through sendGender.
			if (!m_Client.isRemote())
				updateDifficulty();
			bChanged = true;
		}
		return bChanged;
	}
	
	public void changeDifficulty() {
		// Only shown when config bit 2 is set. Easy is always offered, and hard needs config bit
		// 4; each button calls onChooseDifficulty with its level.
		if ((m_Config.m_nConfig & 2) != 0) {
			boolean bFirst = ((m_Client.m_nFlag & 1) == 0 && (m_Config.m_nConfig & 2) != 0);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(Settings.getResourceString(R.string.STRING_CHOOSE_DIFFICULTY));
			if (bFirst)
				builder.setMessage(Settings.getResourceString(R.string.STRING_FIRST_LEVEL));
			else
				builder.setMessage(String.format(Settings.getResourceString(R.string.STRING_CHANGE_DIFFICULTY_WARNING), Settings.getResourceString(R.string.STRING_LEVEL_MAX), Player.getDifficultyName(m_Client.m_nDifficulty)));
			AlertDialog alert = builder.create();
			alert.setButton(Dialog.BUTTON_POSITIVE, Player.getDifficultyName(Client.DIFFICULTY_EASY), Message.obtain(new Handler(new Handler.Callback() {
		        @Override
		        public boolean handleMessage(Message msg) {
		        	return onChooseDifficulty(Client.DIFFICULTY_EASY);
		        }
		    })));
			if ((m_Config.m_nConfig & 2) != 0)
				alert.setButton(Dialog.BUTTON_NEUTRAL, Player.getDifficultyName(Client.DIFFICULTY_NORMAL), Message.obtain(new Handler(new Handler.Callback() {
			        @Override
			        public boolean handleMessage(Message msg) {
			        	return onChooseDifficulty(Client.DIFFICULTY_NORMAL);
			        }
			    })));
			if ((m_Config.m_nConfig & 4) != 0)
				alert.setButton(Dialog.BUTTON_NEGATIVE, Player.getDifficultyName(Client.DIFFICULTY_HARD), Message.obtain(new Handler(new Handler.Callback() {
			        @Override
			        public boolean handleMessage(Message msg) {
			        	return onChooseDifficulty(Client.DIFFICULTY_HARD);
			        }
			    })));
			alert.show();
		}
	}
	
	public void showHistory() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(Settings.getResourceString(R.string.STRING_HISTORY));
		// Shows the whole message list, newest first, from getMessage.
		builder.setMessage(getMessage());
		AlertDialog alert = builder.create();
		alert.setButton(Dialog.BUTTON_NEGATIVE, Settings.getResourceString(R.string.STRING_OK), Message.obtain(new Handler(new Handler.Callback() {
	        @Override
	        public boolean handleMessage(Message msg) {
	        	return true;
	        }
	    })));
		alert.show();
	}
	
	public void showHelp() {
		Intent i = IntentFactory.getHelp();
		startActivity(i);
	}
	
	public void showDiPai() {
		Intent i = IntentFactory.getDiPai();
		startActivity(i);
	}
	
	public void showSettings() {
		Intent i = IntentFactory.getSettings();
		startActivity(i);
	}
	
	public void saveSettings() {
		Settings.m_MainMenu.saveSettings();
		// The speed setting reaches the server only in a local game.
		if (m_Server != null && !m_Client.isRemote())
			m_Server.m_Table.m_Rule.m_nSpeed = m_Client.m_Table.m_Rule.m_nSpeed;
		updateGender();
		if ((m_nType & Msg.WAITING_DISCARD) != 0)
			updateToolbar();
		// Saves only while idle or waiting for a discard, without forcing.
		if ((m_nType & Msg.WAITING_DISCARD) != 0 || m_nType == 0)
			save(false);
	}
	
	public boolean buyFull() {
		return true;
	}
	
    public void choosePhoto() {        
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, getResources().getString(R.string.STRING_PHOTO_IPAD)), SELECT_PICTURE);
    }

	/**
	 * Returns 0 to nMax - 1 with cubic odds favouring 0. The draw range is the sum of cubes
	 * 1..nMax, nMax²(nMax+1)²/4, and step i has weight i³ and gives nMax - i. For nMax = 2 the
	 * range is 0-8: 0 gives 1 and 1-8 give 0.
	 */
	public int getSlotLevel(int nMax) {
		int nResult = 0;
		int nRand = Settings.rand.nextInt(nMax * nMax * (nMax + 1) * (nMax + 1) / 4);
		int nTotal = 0;
		for (int i = 1; i <= nMax; i++) {
			nTotal += i * i * i;
			if (nTotal > nRand) {
				nResult = nMax - i;
				break;
			}
		}
		return nResult;
	}

	public void runSlot() {
		// Slot 3 counts ticks; every third call moves the slot one step forward.
		m_nDialogData[3]++;
		if (m_nDialogData[3] >= 3) {
			m_nFirstItem++;
			m_nDialogData[3] = 0;
		}
		redrawRect(m_TablePosition.m_DialogRect[DIALOG_SLOT]);
		if (m_nFirstItem >= DIALOG_SLOT_STEP_STOP3) {
			if (m_nSelectedItem >= 0) {
				// Gold rewards are added directly. Money and experience rewards add a percentage
				// of the gain since the last saved value, and only when there was a gain: money
				// 1500 after 1000 with 20% adds 100.
				switch (g_nSlotReward[m_nSelectedItem][0]) {
				case 0:
					m_Config.m_nGold += g_nSlotReward[m_nSelectedItem][1];
					m_Config.save();
					break;
				case 1:
					if (m_Client.m_nMoney > m_Client.m_nLastMoney) {
						m_Client.m_nMoney += g_nSlotReward[m_nSelectedItem][1] * (m_Client.m_nMoney - m_Client.m_nLastMoney) / 100;
						m_Client.sendMoney();
					}
					break;
				case 2:
					if (m_Client.m_nScore > m_Client.m_nLastScore) {
						m_Client.m_nScore += g_nSlotReward[m_nSelectedItem][1] * (m_Client.m_nScore - m_Client.m_nLastScore) / 100;
						m_Client.sendMoney();
					}									
					break;
				}
				m_Client.save(true);
			}
			// Schedules one redraw 100 ms later so the final reels are shown.
			Timer timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					redraw();
					timer.cancel();
				}
			}, 100);
		}
	}
	
	/**
	 * Formats a reward row as its label plus amount, with a percent sign for money and experience.
	 */
	public String getSlotDetailString(int nLevel) {
		String sRet = "";
		switch (g_nSlotReward[nLevel][0]) {
		case 0:
			sRet = getResources().getString(R.string.STRING_GOLD) + Integer.toString(g_nSlotReward[nLevel][1]);
			break;
		case 1:
			sRet = getResources().getString(R.string.STRING_CASH) + Integer.toString(g_nSlotReward[nLevel][1]) + "%";
			break;
		case 2:
			sRet = getResources().getString(R.string.STRING_EXP) + Integer.toString(g_nSlotReward[nLevel][1]) + "%";
			break;
		}
		return sRet;
	}
	
	public void startSecondGame() {
		// The hand total is capped from the default rule: at 3 when the default is below 3,
		// otherwise at the default. A total of 0 starts no mini-game.
		int nTotal = m_Client.m_Table.m_Rule.getTotal(m_nHuType1, m_nHuType2);
		Rule defaultRule = Rule.sharedDefault(m_Client.m_Table.m_Rule);
		int nDefault = defaultRule.getTotal(m_nHuType1, m_nHuType2);
		if (nTotal > nDefault) {
			if (nDefault < 3) {
				if (nTotal > 3)
					nTotal = 3;
			}
			else
				nTotal = nDefault;
		}
		if (nTotal == 0)
			return;
		// Each of slot, rock-paper-scissors and case has a one-in-three chance.
		int nRand = Settings.rand.nextInt(3);
		if (nRand == 0) {
			m_nSlot++;
			int nMin;
			// The lowest reward row grows with the total: 1 gives -1, 2 gives 2, 3 gives 8, 5
			// gives 9, and large totals stop at 14. It is then shifted by difficulty - 2.
			if (nTotal <= 2)
				nMin = 3 * nTotal - 4;
			else {
				nMin = (nTotal + 1) / 2 + 6;
				if (nMin > 14)
					nMin = 14;
			}
			nMin += m_Client.m_nDifficulty - 2;
			// A result below 0 means no win. With nMin = -1 the range is -1 to 17, and -1 has the
			// highest odds.
			m_nSelectedItem = nMin + getSlotLevel(MAX_SLOT - nMin);
			m_nDialogData[3] = 0;
			// A loss draws three different reel symbols from 0-8, so no line matches.
			if (m_nSelectedItem < 0) {
				for (int i = 0; i < 3; i++) {
					boolean bFound = true;
					while (bFound) {
						m_nDialogData[i] = Settings.rand.nextInt(9);
						bFound = false;
						for (int j = 0; j < i; j++) {
							if (m_nDialogData[j] == m_nDialogData[i]) {
								bFound = true;
								break;
							}
						}
					}
				}
			}
			else {
				// A win sets all reels to 8 - row % 9. For rows below 9, one reel is moved by 1-8
				// places mod 9, so it always differs.
				for (int i = 0; i < 3; i++)
					m_nDialogData[i] = 8 - m_nSelectedItem % 9;
				if (m_nSelectedItem < 9) {
					int nIndex = Settings.rand.nextInt(3);
					m_nDialogData[nIndex] = (m_nDialogData[nIndex] + Settings.rand.nextInt(8) + 1) % 9;
				}
			}
			m_nFirstItem = DIALOG_SLOT_STEP_START;
			m_aDialogs.add(DIALOG_SLOT);
		}
		else if (nRand == 1) {
			m_nSlot = 0;
			// The stake is (total + difficulty - 1) / 2, clamped to 1-10, times 5, or times 2 for
			// small hands. A total of 3 at difficulty 2 gives 2 × 5 = 10.
			m_nSelectedItem = (nTotal + 1 + m_Client.m_nDifficulty - 2) / 2;
			if (m_nSelectedItem > 10)
				m_nSelectedItem = 10;
			if (m_nSelectedItem < 1)
				m_nSelectedItem = 1;
			int nBase = 5;
			if (nTotal < 2 || (nTotal == 2 && (m_nHuType1 & Rule.MENQING) != 0))
				nBase = 2;
			m_nSelectedItem *= nBase;
			for (int i = 0; i < 5; i++)
				m_nDialogData[i] = 0;
			m_nFirstItem = DIALOG_CAIQUAN_STEP_START;
			m_aDialogs.add(DIALOG_CAIQUAN);
		}
		else {
			m_nSlot = 0;
			// The base stake is (total + difficulty - 4) / 4 + 1, clamped to 1-5, times 5, or
			// times 1 for small hands.
			m_nSelectedItem = (nTotal - 2 + m_Client.m_nDifficulty - 2) / 4 + 1;
			if (m_nSelectedItem > 5)
				m_nSelectedItem = 5;
			if (m_nSelectedItem < 1)
				m_nSelectedItem = 1;
			int nBase = 5;
			if (nTotal < 2 || (nTotal == 2 && (m_nHuType1 & Rule.MENQING) != 0))
				nBase = 1;
			m_nSelectedItem *= nBase;
			for (int i = 0; i < 18; i++)
				m_nDialogData[i] = 0;
			// Starting at WAIT with round -1 lets nextCaseRound pass its guard and build round 0.
			m_nFirstItem = DIALOG_CASE_STEP_WAIT;
			m_nDialogData[16] = -1;
			nextCaseRound();
			m_aDialogs.add(DIALOG_CASE);
		}
		redraw();
	}
	
	public void runAnimation() {
		// Each call moves one frame forward. After frame 11 the counter goes back to -1 and a
		// mini-game starts; frame 4 plays the coin sound.
		if (m_Client.m_Table.m_nAnimation >= 11) {
			m_Client.m_Table.m_nAnimation = -1;
			startSecondGame();
		}
		else {
			m_Client.m_Table.m_nAnimation++;
			m_Client.m_Table.m_bStartNext = true;
			if (m_Client.m_Table.m_nAnimation == 4)
				playSound(Client.SOUND_COINS, 0);
		}
		redrawRect(m_TablePosition.m_AnimationRect);		
	}

	public void startAnimation() {
		// Each call runs a single animation frame on a new thread.
		Thread thread = new Thread() {
			public void run() {
				runAnimation();
			}
		};
		thread.start();
	}
    
    @Override
    public void onReceiveAd(Ad ad) {
    }
    	
	@Override
	public void onDismissScreen(Ad ad) {
		
	}
	
	@Override
	public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode error) {
	}
	
	@Override
	public void onLeaveApplication(Ad ad) {
		
	}
	
	@Override
	public void onPresentScreen(Ad ad) {
		// Opening the ad pays 15 gold and stamps the time, which keeps the banner away for the
		// next 10 minutes, then removes it.
		m_Config.m_nGold += 15;
		m_Config.m_nLastAd = new Date().getTime();
		m_Config.save();
		removeAdView();
	}

	/**
	 * Price is multiplier times 5 for the slot, 9 for rock-paper-scissors and 30 for the case
	 * game: case with index 2 costs 5 × 30 = 150. Other dialogs cost 0, and replay ignores them.
	 */
	public int getReplayPrice(int nDialog, int nIndex) {
		int nPrice = 0;
		switch (nDialog) {
		case DIALOG_SLOT:
			nPrice = g_nReplayMultiple[nIndex] * 5;
			break;
		case DIALOG_CAIQUAN:
			nPrice = g_nReplayMultiple[nIndex] * 9;
			break;
		case DIALOG_CASE:
			nPrice = g_nReplayMultiple[nIndex] * 30;
			break;
		}
		return nPrice;
	}
	
	public void replay(int nDialog, int nIndex) {
		int nPrice = getReplayPrice(nDialog, nIndex);
		if (nPrice > 0) {
			// If the player cannot pay, nothing changes apart from a redraw.
			if (nPrice > m_Config.m_nGold)
				redraw();
			else {
				m_Config.m_nGold -= nPrice;
				m_Config.save();
				if (nDialog == DIALOG_CASE) {
					// Replays stake multiplier × 5 and restart from round -1, the same as a fresh
					// case game.
					m_nSelectedItem = g_nReplayMultiple[nIndex] * 5;
					for (int i = 0; i < 18; i++)
						m_nDialogData[i] = 0;
					m_nFirstItem = DIALOG_CASE_STEP_WAIT;
					m_nDialogData[16] = -1;
					nextCaseRound();
				}
				else if (nDialog == DIALOG_CAIQUAN) {
					m_nSelectedItem = g_nReplayMultiple[nIndex] * 5;
					for (int i = 0; i < 5; i++)
						m_nDialogData[i] = 0;
					m_nFirstItem = DIALOG_CAIQUAN_STEP_START;
				}
				else {
					// Slot 4 keeps the multiplier. The row is getSlotLevel(19) - 1, from -1 (no
					// win) to 17, and the reels are set the same way as in startSecondGame.
					m_nDialogData[4] = g_nReplayMultiple[nIndex];
					m_nSelectedItem = getSlotLevel(MAX_SLOT + 1);					
					m_nSelectedItem--;
					m_nDialogData[3] = 0;
					if (m_nSelectedItem < 0) {
						for (int i = 0; i < 3; i++) {
							boolean bFound = true;
							while (bFound) {
								m_nDialogData[i] = Settings.rand.nextInt(9);
								bFound = false;
								for (int j = 0; j < i; j++) {
									if (m_nDialogData[j] == m_nDialogData[i]) {
										bFound = true;
										break;
									}
								}
							}
						}
					}
					else {
						for (int i = 0; i < 3; i++)
							m_nDialogData[i] = 8 - m_nSelectedItem % 9;
						if (m_nSelectedItem < 9) {
							int nIndex2 = Settings.rand.nextInt(3);
							m_nDialogData[nIndex2] = (m_nDialogData[nIndex2] + Settings.rand.nextInt(8) + 1) % 9;
						}
					}
					m_nFirstItem = DIALOG_SLOT_STEP_START;
				}
				updateNew();
				redraw();
			}
		}
	}
}
