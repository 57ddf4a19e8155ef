/*
 * Runs the main menu: it loads the saved client, adds a touch view whose taps are matched against
 * seven button rectangles, and sends each tapped button to an action that shows a dialog or starts
 * another screen. The m_bNew flag, true when no saved user loaded, makes Continue, New and
 * Settings open the user entry screen first. Music alternates between two players: when one
 * finishes while m_bLoop is set, the other track is reloaded and started, and onResume and onPause
 * switch m_bLoop and playback. setSize must run before hitTest, because the rectangles start out
 * null.
 */
package com.ralsanor.mj;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.PointF;
import android.graphics.RectF;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.widget.FrameLayout;

import com.ralsanor.mj.data.Client;

public class MainMenuActivity extends Activity {

	/**
	 * Button indices index m_ButtonRect and are the cases in hitTest, so BUTTON_MAX must stay one
	 * past the highest index.
	 */
	public static final int BUTTON_CONTINUE = 0;
	public static final int BUTTON_NEW = 1;
	public static final int BUTTON_SETTINGS = 2;
	public static final int BUTTON_HELP = 3;
	public static final int BUTTON_ABOUT = 4;
	public static final int BUTTON_QUIT = 5;
	public static final int BUTTON_MORE = 6;
	public static final int BUTTON_MAX = BUTTON_MORE + 1;
	/**
	 * True when the saved client failed to load; createNewUser recomputes it after saving.
	 */
	private boolean m_bNew = false;
	/**
	 * Tap areas in view pixels, filled by setSize; each entry stays null until then.
	 */
	private RectF[] m_ButtonRect = new RectF[BUTTON_MAX];

	public Client m_Client;
	/**
	 * Two tracks; m_nMusicID, always 0 or 1, picks the one that plays.
	 */
	public MediaPlayer[] m_Music = new MediaPlayer[2];
	public int m_nMusicID;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Settings.m_Resources = getResources();

		// Images load on a separate thread, and nothing here waits for it to finish.
		Thread t = new Thread() {
			@Override
			public void run() {
				Settings.initImage();
			}
		};
		t.start();

		setContentView(R.layout.mainmenu);

		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		Settings.m_MainMenu = this;

		FrameLayout tableView = (FrameLayout) findViewById(R.id.frameLayout1);

		MainMenuView mainView = new MainMenuView(this);
		tableView.addView(mainView);

		m_Client = new Client(this);

		// A failed load means there is no user yet.
		m_bNew = !m_Client.load();

		// Must follow the creation of m_Client, because reloadMusic and setMusicVolume read its
		// volume and on/off fields.
		initMusic();

		// a debuggable build quits right away.
		if (0 != ((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE))) {
			finish();
		}
	}

	public void onResume() {
		Settings.m_GameView = null;
		super.onResume();

		// Lets the completion listener chain into the next track again.
		m_bLoop = true;
		playMusic();
	}

	protected void onPause() {
		super.onPause();

		// Stops a finishing track from starting the other one while the menu is hidden.
		m_bLoop = false;

		pauseMusic();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A player stays null if its raw resource was not found or creation failed.
		for (int i = 0; i < 2; ++i) {
			if (null != m_Music[i])
				m_Music[i].release();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed and quits; every other key gets the default handling.
		boolean result = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK: {
			onQuit();
			break;
		}

		default:
			result = super.onKeyDown(keyCode, event);
			break;
		}

		return result;
	}

	/**
	 * With no user, this goes straight to entry; otherwise it asks first, OK opens the entry
	 * screen and Cancel only closes the dialog.
	 */
	public void onNewGame() {
		if (m_bNew) {
			onNewUser();
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(Settings.getResourceString(R.string.STRING_WARNING));
			builder.setMessage(Settings.getResourceString(R.string.STRING_NEWUSER_WARNING));
			builder.setCancelable(true);
			AlertDialog alert = builder.create();
			// Each button's action is a Message sent to a Handler, whose callback runs when the
			// button is pressed.
			alert.setButton(DialogInterface.BUTTON_POSITIVE, Settings.getResourceString(R.string.STRING_OK),
					Message.obtain(new Handler(new Handler.Callback() {
						public boolean handleMessage(Message msg) {
							return onNewUser();
						}
					})));
			alert.setButton(DialogInterface.BUTTON_NEGATIVE, Settings.getResourceString(R.string.STRING_CANCEL),
					Message.obtain(new Handler(new Handler.Callback() {
						public boolean handleMessage(Message msg) {
							// nothing to do
							return true;
						}
					})));
			alert.show();
		}
	}

	/**
	 * For a new user, a fresh Client replaces the one made in onCreate, then the name is saved and
	 * reloaded. The game starts only if that reload succeeds; if it fails, m_bNew stays true and
	 * nothing starts.
	 */
	public void createNewUser(String sUserName) {
		// there is no user yet.
		if (m_bNew) {
			m_Client = new Client(this);
		}
		m_Client.m_sUserName = sUserName;
		m_Client.save(true);

		m_bNew = !m_Client.load();
		if (!m_bNew) {
			Intent intent = IntentFactory.getGame();
			startActivity(intent);
		}
	}

	private boolean onNewUser() {
		Enter.m_MenuView = this;
		Intent intent = IntentFactory.getEnter();
		startActivity(intent);

		return true;
	}

	public void onContinueGame() {

		if (m_bNew) {
			onNewUser();
		} else {
			Intent intent = IntentFactory.getGame();
			startActivity(intent);
		}
	}

	public void onSettings() {
		if (m_bNew) {
			onNewUser();
		} else {
			Settings.m_GameView = null;

			Intent intent = IntentFactory.getSettings();
			startActivity(intent);
		}
	}

	public void onHelp() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(Settings.getResourceString(R.string.STRING_INFO));
		builder.setMessage(Settings.getResourceString(R.string.STRING_INFOPAGE));
		builder.setCancelable(true);
		AlertDialog alert = builder.create();
		alert.setButton(DialogInterface.BUTTON_POSITIVE, Settings.getResourceString(R.string.STRING_CLOSE),
				Message.obtain(new Handler(new Handler.Callback() {
					public boolean handleMessage(Message msg) {
						return true;
					}
				})));
		alert.show();
	}

	public void onAbout() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(Settings.getResourceString(R.string.STRING_ABOUT));
		builder.setMessage(Settings.getResourceString(R.string.STRING_ABOUTPAGE));
		builder.setCancelable(true);
		AlertDialog alert = builder.create();
		alert.setButton(DialogInterface.BUTTON_POSITIVE, Settings.getResourceString(R.string.STRING_CLOSE),
				Message.obtain(new Handler(new Handler.Callback() {
					public boolean handleMessage(Message msg) {
						return true;
					}
				})));
		alert.show();
	}

	public void onQuit() {
		finish();
	}

	public void onMore() {
		// nothing to do.
	}

	/**
	 * The first rectangle that contains the point fires and ends the search, so overlapping areas
	 * never fire twice. A point outside all of them does nothing.
	 */
	public void hitTest(PointF point) {
		for (int i = 0; i < BUTTON_MAX; ++i) {
			if (m_ButtonRect[i].contains(point.x, point.y)) {
				switch (i) {
				case BUTTON_ABOUT:
					onAbout();
					break;

				case BUTTON_CONTINUE:
					onContinueGame();
					break;

				case BUTTON_NEW:
					onNewGame();
					break;

				case BUTTON_HELP:
					onHelp();
					break;

				case BUTTON_SETTINGS:
					onSettings();
					break;

				case BUTTON_QUIT:
					onQuit();
					break;

				case BUTTON_MORE:
					onMore();
					break;

				default:
					break;
				}

				break;
			}
		}
	}

	public void initMusic() {

		for (int i = 0; i < 2; ++i) {
			reloadMusic(i);
		}

		// Playback starts with index 1, the music2 track.
		m_nMusicID = 1;

		setMusicVolume(m_Client.m_nMusicVolume);
	}

	private void reloadMusic(int i) {
		// Track i is looked up by name as raw resource music(i+1). An id of 0 means not found, and
		// the earlier player is left in place.
		String name = String.format("com.ralsanor.mj:raw/music%d", i + 1);
		int nMusic = getResources().getIdentifier(name, null, null);
		if (0 != nMusic) {
			if (null != m_Music[i])
				m_Music[i].release();
			m_Music[i] = MediaPlayer.create(this, nMusic);
			if (null != m_Music[i]) {
				// The volume setting, 0 to 100, is scaled to MediaPlayer's 0.0 to 1.0; for
				// example, 50 gives 0.5 on both channels.
				m_Music[i].setVolume(m_Client.m_nMusicVolume / 100.0f, m_Client.m_nMusicVolume / 100.0f);
				m_Music[i].setOnCompletionListener(new OnCompletionListener() {
					public void onCompletion(MediaPlayer mp) {
						if (m_bLoop) {
							// Switches 0 and 1, then recreates the other player so it starts from
							// the beginning, and plays it.
							m_nMusicID = 1 - m_nMusicID;
							reloadMusic(m_nMusicID);
							playMusic();
						}
					}
				});
			}
		}
	}

	public synchronized void playMusic() {
		if (Settings.isMusicEnabled()) {
			if (0 != m_Client.m_nMusicOn) {
				// A track starts only when neither player is running, so two tracks never overlap.
				if (!m_Music[0].isPlaying() && !m_Music[1].isPlaying()) {
					m_Music[m_nMusicID].start();
				}
			}
		}
	}

	public void pauseMusic() {
		for (int i = 0; i < 2; ++i) {
			m_Music[i].pause();
		}
	}

	public void setMusicOn(int nMusicOn) {
		// Does nothing if the current player is null. A zero pauses the current track; nonzero
		// calls playMusic, which checks m_Client.m_nMusicOn rather than this argument.
		if (null != m_Music[m_nMusicID]) {
			if (0 != nMusicOn) {
				if (!m_Music[m_nMusicID].isPlaying()) {
					playMusic();
				}
			} else {
				if (m_Music[m_nMusicID].isPlaying()) {
					m_Music[m_nMusicID].pause();
				}
			}
		}
	}

	/**
	 * First plays or pauses by the client's on/off setting, then applies nVolume/100 to both
	 * players.
	 */
	public void setMusicVolume(int nVolume) {
		if (null != m_Music[m_nMusicID]) {
			if (0 != m_Client.m_nMusicOn) {
				if (!m_Music[m_nMusicID].isPlaying()) {
					playMusic();
				}
			} else {
				if (m_Music[m_nMusicID].isPlaying()) {
					m_Music[m_nMusicID].pause();
				}
			}

			// set the volume
			for (int i = 0; i < 2; ++i) {
				m_Music[i].setVolume(nVolume / 100.0f, nVolume / 100.0f);
			}
		}
	}

	public void saveSettings() {
		// Reapplies the stored volume and on/off state after the client's settings change.
		setMusicVolume(m_Client.m_nMusicVolume);
	}

	/**
	 * Four exact resolutions use hand-placed rectangles; any other size scales a 1280x800 layout.
	 */
	public void setSize(int nWidth, int nHeight) {
		if (nWidth == 480 && nHeight == 320) {
			m_ButtonRect[0] = new RectF(6, 210, 96, 255);
			m_ButtonRect[1] = new RectF(101, 210, 185, 255);
			m_ButtonRect[2] = new RectF(190, 210, 268, 255);
			m_ButtonRect[3] = new RectF(275, 210, 357, 255);
			m_ButtonRect[4] = new RectF(67, 264, 154, 308);
			m_ButtonRect[5] = new RectF(163, 264, 244, 308);
			m_ButtonRect[6] = new RectF(247, 264, 333, 308);
		} else if (nWidth == 800 && nHeight == 480) {
			m_ButtonRect[0] = new RectF(12, 52, 131, 118);
			m_ButtonRect[1] = new RectF(12, 155, 131, 221);
			m_ButtonRect[2] = new RectF(12, 258, 131, 324);
			m_ButtonRect[3] = new RectF(12, 360, 131, 426);
			m_ButtonRect[4] = new RectF(238, 365, 360, 430);
			m_ButtonRect[5] = new RectF(364, 365, 480, 430);
			m_ButtonRect[6] = new RectF(486, 365, 600, 430);
		} else if (nWidth == 854 && nHeight == 480) {
			m_ButtonRect[0] = new RectF(30, 52, 165, 118);
			m_ButtonRect[1] = new RectF(30, 155, 165, 221);
			m_ButtonRect[2] = new RectF(30, 258, 165, 324);
			m_ButtonRect[3] = new RectF(30, 360, 165, 426);
			m_ButtonRect[4] = new RectF(257, 365, 380, 430);
			m_ButtonRect[5] = new RectF(392, 365, 512, 430);
			m_ButtonRect[6] = new RectF(520, 365, 650, 430);
		} else if (nWidth == 1024 && nHeight == 600) {
			m_ButtonRect[0] = new RectF(17, 406, 179, 481);
			m_ButtonRect[1] = new RectF(210, 406, 370, 481);
			m_ButtonRect[2] = new RectF(400, 406, 560, 481);
			m_ButtonRect[3] = new RectF(585, 406, 745, 481);
			
			m_ButtonRect[4] = new RectF(143, 507, 295, 582);
			m_ButtonRect[5] = new RectF(328, 507, 485, 582);
			m_ButtonRect[6] = new RectF(512, 507, 670, 582);
		} else {
			// Example: a 640x400 view gives ratios 0.5 and 0.5, so button 0 becomes (20, 272.5,
			// 117, 318).
			float nXRatio = nWidth / 1280f;
			float nYRatio = nHeight / 800f;

			m_ButtonRect[0] = new RectF(40 * nXRatio, 545 * nYRatio, 234 * nXRatio, 636 * nYRatio);
			m_ButtonRect[1] = new RectF(275 * nXRatio, 545 * nYRatio, 465 * nXRatio, 636 * nYRatio);
			m_ButtonRect[2] = new RectF(499 * nXRatio, 545 * nYRatio, 686 * nXRatio, 636 * nYRatio);
			m_ButtonRect[3] = new RectF(713 * nXRatio, 545 * nYRatio, 906 * nXRatio, 636 * nYRatio);

			m_ButtonRect[4] = new RectF(175 * nXRatio, 665 * nYRatio, 365 * nXRatio, 754 * nYRatio);
			m_ButtonRect[5] = new RectF(399 * nXRatio, 665 * nYRatio, 586 * nXRatio, 754 * nYRatio);
			m_ButtonRect[6] = new RectF(613 * nXRatio, 665 * nYRatio, 806 * nXRatio, 754 * nYRatio);
		}
	}

	/**
	 * Read by the completion listener and switched by onResume and onPause.
	 */
	public boolean m_bLoop = true;;
}
