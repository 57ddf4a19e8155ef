/*
 * Opens the Settings activity from the intent the main menu or the game started, and checks where
 * its changes go. From the menu, the per-seat voice rows are hidden. OK writes the profile file
 * and updates the menu's Client, while Cancel leaves both alone. From a running game, changing a
 * seat's voice plays a preview sound, and OK pushes the gender and speed to the server's table and
 * later to the saved profile. These arrive asynchronously, so waitUntil polls for them.
 */
package com.ralsanor.mj;

import static com.ralsanor.mj.GameHarness.waitUntil;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Spinner;

import com.ralsanor.mj.data.Client;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The settings screen, from the main menu and from the game.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h500dp-land-mdpi")
public class SettingsTest {
	private GameHarness h;

	@After
	public void tearDown() {
		if (h != null)
			h.stop();
	}

	private static Settings open(android.app.Activity from) {
		return Robolectric.buildActivity(Settings.class, shadowOf(from).getNextStartedActivity()).setup().get();
	}

	@Test
	public void fromTheMainMenuOkSavesAndCancelLeaves() {
		MainMenuActivity menu = GameHarness.startMenu();
		menu.createNewUser("Mei");
		// createNewUser starts an activity of its own. Its intent is taken off the queue here so
		// that open reads the settings intent next.
		shadowOf(menu).getNextStartedActivity();
		menu.onSettings();
		Settings settings = open(menu);
		assertEquals(View.GONE, settings.findViewById(R.id.layoutVoices).getVisibility());
		((SeekBar) settings.findViewById(R.id.seekMusic)).setProgress(80);
		((RadioGroup) settings.findViewById(R.id.radioThrow)).check(R.id.radioThrowPush);
		settings.findViewById(R.id.btnOK).performClick();
		assertTrue(settings.isFinishing());

		Client saved = new Client(menu);
		assertTrue(saved.load());
		assertEquals(80, saved.m_nMusicVolume);
		assertEquals(Client.THROWTYPE_PUSH, saved.m_nThrowType);
		// OK also updates the menu's live Client, not just the file.
		assertEquals(80, menu.m_Client.m_nMusicVolume);

		menu.onSettings();
		settings = open(menu);
		assertEquals(80, ((SeekBar) settings.findViewById(R.id.seekMusic)).getProgress());
		((SeekBar) settings.findViewById(R.id.seekMusic)).setProgress(10);
		((RadioGroup) settings.findViewById(R.id.radioThrow)).check(R.id.radioThrowNone);
		settings.findViewById(R.id.btnCancel).performClick();
		assertTrue(settings.isFinishing());
		assertEquals(80, menu.m_Client.m_nMusicVolume);
		assertEquals(Client.THROWTYPE_PUSH, menu.m_Client.m_nThrowType);
		// The file still holds 80 after Cancel, so Cancel wrote nothing.
		saved.load();
		assertEquals(80, saved.m_nMusicVolume);
	}

	@Test
	public void fromTheGameASeatsVoiceReachesTheServer() {
		h = GameHarness.start("Mei");
		shadowOf(h.game).clickMenuItem(R.id.menu_settings);
		Settings settings = open(h.game);
		LinearLayout voices = (LinearLayout) settings.findViewById(R.id.layoutVoices);
		// The five rows are the player, then seats 3, 2, 1 and 0.
		assertEquals(5, voices.getChildCount());
		// rows: the player, then seats 3, 2, 1, 0; seat 1 is the third computer row
		Spinner seat1 = (Spinner) ((LinearLayout) voices.getChildAt(3)).getChildAt(1);
		assertEquals(h.game.m_Client.getGender(1), seat1.getSelectedItemPosition());
		List<ShadowMediaPlayer> played = new ArrayList<>();
		// Records each MediaPlayer created from here on, so the preview's player can be inspected.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> played.add(shadow));
		seat1.setSelection(Client.GENDER_MALE_SHANGHAI);
		GameHarness.idle();
		// the new voice's hu call is previewed
		assertEquals(1, played.size());
		assertEquals("hu_sh", h.game.getResources().getResourceEntryName(played.get(0).getSourceResId()));
		assertEquals(ShadowMediaPlayer.State.STARTED, played.get(0).getState());
		// a finished call frees its player
		played.get(0).invokeCompletionListener();
		assertEquals(ShadowMediaPlayer.State.END, played.get(0).getState());
		((SeekBar) settings.findViewById(R.id.seekSpeed)).setProgress(14);
		settings.findViewById(R.id.btnOK).performClick();

		assertEquals(Client.GENDER_MALE_SHANGHAI, h.game.m_Client.getGender(1));
		assertEquals(Client.GENDER_MALE_SHANGHAI, h.server().getPlayer(1).m_nGender);
		assertEquals(15, h.server().m_Rule.m_nSpeed);
		waitUntil("the saved profile", () -> {
			Client saved = new Client(h.game);
			return saved.load() && saved.m_nEnglishVoice[1] == Client.GENDER_MALE_SHANGHAI;
		});

		// a voice past the list sends one of the real voices
		h.server().getPlayer(GameHarness.SEAT).m_nGender = -1;
		h.game.m_Client.setGender(Client.GENDER_MAX, 4);
		waitUntil("the player's voice", () -> h.server().getPlayer(GameHarness.SEAT).m_nGender != -1);
		assertTrue(h.server().getPlayer(GameHarness.SEAT).m_nGender < Client.GENDER_MAX);
	}
}
