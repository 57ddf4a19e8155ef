package com.ralsanor.mj;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.ralsanor.mj.data.Client;
import com.ralsanor.mj.data.Player;

import java.util.Random;

/**
 * Shared state of the app (the open game, the main menu, resources, random numbers and the
 * pictures) and the settings screen.
 */
public class Settings extends Activity {

	/**
	 * The open game, or null while none is open.
	 */
	public static GameActivity m_GameView = null;
	public static MainMenuActivity m_MainMenu = null;
	public static Resources m_Resources = null;
	public static Random rand = new Random();
	/**
	 * Set once initImage has loaded every picture. GameActivity.initButton waits for it.
	 */
	public static volatile boolean m_bImageLoaded = false;

	public static final int PAI_IMAGE_COUNT = 5;
	public static final int PAI_COUNT = 37;
	public static final int SLOT_ITEM_COUNT = 9;
	public static final int SLOT_SPEED_COUNT = 4;

	private static Bitmap[] m_Images = new Bitmap[Client.IMAGE_MAX];
	private static Bitmap[][] m_PaiImages = new Bitmap[PAI_IMAGE_COUNT][PAI_COUNT];
	private static Bitmap[][] m_SlotImages = new Bitmap[SLOT_ITEM_COUNT][SLOT_SPEED_COUNT];
	private static Bitmap[] m_ComputerImages = new Bitmap[Client.COMPUTER_IMAGE_COUNT];
	private static final String[] g_sComputerImage = { "computer_girl", "computer_woman", "computer_boy", "computer_man" };

	/**
	 * The player's settings being edited. OK copies them to the main menu's client; Cancel and
	 * Back drop them.
	 */
	private Client m_Client;
	private CheckBox m_MusicOn, m_SoundOn;
	private SeekBar m_MusicVolume, m_SoundVolume, m_Speed;
	private RadioGroup m_ThrowType;
	private static final int[] g_nThrowTypeID = { R.id.radioThrowNone, R.id.radioThrowDouble, R.id.radioThrowPush };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.preferences);

		m_Client = new Client(this);
		m_Client.copySettings(m_MainMenu.m_Client);

		m_MusicOn = (CheckBox) findViewById(R.id.checkMusic);
		m_MusicOn.setChecked(m_Client.m_nMusicOn != 0);
		m_MusicVolume = (SeekBar) findViewById(R.id.seekMusic);
		m_MusicVolume.setProgress(m_Client.m_nMusicVolume);
		m_SoundOn = (CheckBox) findViewById(R.id.checkSound);
		m_SoundOn.setChecked(m_Client.m_nSoundOn != 0);
		m_SoundVolume = (SeekBar) findViewById(R.id.seekSound);
		m_SoundVolume.setProgress(m_Client.m_nSoundVolume);
		// Speeds run from 1 to 20; the bar starts at 0.
		m_Speed = (SeekBar) findViewById(R.id.seekSpeed);
		m_Speed.setProgress(m_Client.m_Table.m_Rule.m_nSpeed - 1);
		m_ThrowType = (RadioGroup) findViewById(R.id.radioThrow);
		m_ThrowType.check(g_nThrowTypeID[m_Client.m_nThrowType]);

		// The voices can be heard only in a game, so they are offered only while one is open.
		// Index 4 is the player's own voice, 0 to 3 the seats.
		LinearLayout voices = (LinearLayout) findViewById(R.id.layoutVoices);
		if (m_GameView != null) {
			for (int i = 4; i >= 0; i--) {
				final int nSeat = i;
				LinearLayout row = new LinearLayout(this);
				TextView label = new TextView(this);
				label.setText(nSeat == 4 ? m_MainMenu.m_Client.m_sUserName : Player.getSeatName(nSeat));
				label.setMinWidth(Math.round(120 * getResources().getDisplayMetrics().density));
				row.addView(label);
				Spinner spinner = new Spinner(this);
				ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.voices, android.R.layout.simple_spinner_item);
				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				spinner.setAdapter(adapter);
				spinner.setSelection(m_Client.getGender(nSeat));
				spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
						if (pos != m_Client.getGender(nSeat))
							m_Client.setGender(pos, nSeat);
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});
				row.addView(spinner);
				voices.addView(row);
			}
		} else
			voices.setVisibility(View.GONE);

		Button btnOK = (Button) findViewById(R.id.btnOK);
		btnOK.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onOK();
			}
		});
		Button btnCancel = (Button) findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();

		m_MainMenu.m_bLoop = true;
		m_MainMenu.playMusic();
	}

	@Override
	protected void onPause() {
		super.onPause();

		m_MainMenu.m_bLoop = false;
		m_MainMenu.pauseMusic();
	}

	private void onOK() {
		m_Client.m_nMusicOn = m_MusicOn.isChecked() ? 1 : 0;
		m_Client.m_nMusicVolume = m_MusicVolume.getProgress();
		m_Client.m_nSoundOn = m_SoundOn.isChecked() ? 1 : 0;
		m_Client.m_nSoundVolume = m_SoundVolume.getProgress();
		m_Client.m_Table.m_Rule.m_nSpeed = m_Speed.getProgress() + 1;
		for (int i = 0; i < g_nThrowTypeID.length; i++)
			if (m_ThrowType.getCheckedRadioButtonId() == g_nThrowTypeID[i])
				m_Client.m_nThrowType = i;

		Client client = m_MainMenu.m_Client;
		client.copySettings(m_Client);
		m_MainMenu.setMusicOn(client.m_nMusicOn);
		if (m_GameView != null)
			m_GameView.saveSettings();
		else {
			m_MainMenu.saveSettings();
			client.save(true);
		}
		finish();
	}

	public static String getResourceString(int nID) {
		return m_Resources.getString(nID);
	}

	/**
	 * Music and sounds play only while the ringer is in normal mode.
	 */
	public static boolean isMusicEnabled() {
		AudioManager audio = (AudioManager) m_MainMenu.getSystemService(Context.AUDIO_SERVICE);
		return audio.getRingerMode() == AudioManager.RINGER_MODE_NORMAL;
	}

	/**
	 * Loads every picture from m_Resources: imageN for getImage, the tile pictures that
	 * Player.imageName names, slotN_S for the slot reels and the four portraits.
	 */
	public static void initImage() {
		for (int i = 0; i < Client.IMAGE_MAX; i++)
			m_Images[i] = loadImage("image" + i);
		for (int i = 0; i < PAI_IMAGE_COUNT; i++)
			for (int j = 0; j < PAI_COUNT; j++)
				m_PaiImages[i][j] = loadImage(Player.imageName(i, j));
		for (int i = 0; i < SLOT_ITEM_COUNT; i++)
			for (int j = 0; j < SLOT_SPEED_COUNT; j++)
				m_SlotImages[i][j] = loadImage("slot" + i + "_" + j);
		for (int i = 0; i < Client.COMPUTER_IMAGE_COUNT; i++)
			m_ComputerImages[i] = loadImage(g_sComputerImage[i]);
		m_bImageLoaded = true;
	}

	private static Bitmap loadImage(String sName) {
		int nID = m_Resources.getIdentifier(sName, "drawable", "com.ralsanor.mj");
		return nID == 0 ? null : BitmapFactory.decodeResource(m_Resources, nID);
	}

	public static Bitmap getImage(int nImage) {
		return m_Images[nImage];
	}

	public static Bitmap getPaiImage(int nImage, int pai) {
		return m_PaiImages[nImage][pai];
	}

	public static Bitmap getSlotImage(int nItem, int nSpeed) {
		return m_SlotImages[nItem][nSpeed];
	}

	/**
	 * Female voices (odd ids below 16, and 16 and 18) get the girl or the woman, male voices the
	 * boy or the man; the voices below 8 get the younger face.
	 */
	public static Bitmap getComputerImage(int nGender) {
		boolean bFemale = nGender < Client.GENDER_FEMALE_ENGLISH ? nGender % 2 == 1 : nGender != Client.GENDER_MALE_SHANDONG;
		boolean bYoung = nGender < Client.GENDER_MALE_SICHUAN;
		int nImage = bFemale ? (bYoung ? Client.COMPUTER_IMAGE_GIRL : Client.COMPUTER_IMAGE_WOMAN)
				: (bYoung ? Client.COMPUTER_IMAGE_BOY : Client.COMPUTER_IMAGE_MAN);
		return m_ComputerImages[nImage];
	}
}
