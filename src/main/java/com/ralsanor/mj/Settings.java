package com.ralsanor.mj;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;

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
