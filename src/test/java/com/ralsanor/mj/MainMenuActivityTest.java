/*
 * Drives the main menu through GameHarness. It checks that a track is playing at start, that the
 * track picked after one completes plays at the saved music volume, and that tapping the new-game
 * button starts the name-entry screen. Taps are given in the coordinates of the 1280x800 menu
 * picture and scaled to the view's real size, so they hit the same button whatever the screen
 * size.
 */
package com.ralsanor.mj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h500dp-land-mdpi")
public class MainMenuActivityTest {
	/** Taps the view where the 1280x800 menu picture draws the button with the given rectangle. */
	static void tap(View view, float left, float top, float right, float bottom) {
		// Scales the rectangle's centre from picture coordinates to view pixels. For example, on a
		// 640-pixel-wide view the button spanning 275..465 is tapped at (275 + 465) / 2 * 640 /
		// 1280 = 185.
		float x = (left + right) / 2 * view.getWidth() / 1280f, y = (top + bottom) / 2 * view.getHeight() / 800f;
		GameHarness.touch(view, MotionEvent.ACTION_DOWN, x, y);
		GameHarness.touch(view, MotionEvent.ACTION_UP, x, y);
	}

	@Test
	public void startsWithMusicAndNewOpensEnter() {
		MainMenuActivity menu = GameHarness.startMenu();
		assertTrue(menu.m_Music[menu.m_nMusicID].isPlaying());
		// the next track plays at the player's music volume
		menu.m_Client.m_nMusicVolume = 40;
		menu.saveSettings();
		MediaPlayer first = menu.m_Music[menu.m_nMusicID];
		// Pausing the first player means a true isPlaying below can only come from the player the
		// completion listener started.
		first.pause();
		shadowOf(first).invokeCompletionListener();
		MediaPlayer next = menu.m_Music[menu.m_nMusicID];
		assertTrue(next.isPlaying());
		// A volume of 40 on the 0..100 scale is expected as a gain of 0.4 on the new player.
		assertEquals(0.4f, shadowOf(next).getLeftVolume(), 0.001f);

		View menuView = ((FrameLayout) menu.findViewById(R.id.frameLayout1)).getChildAt(0);
		tap(menuView, 275, 545, 465, 636);
		Intent started = shadowOf(menu).getNextStartedActivity();
		assertEquals(Enter.class.getName(), started.getComponent().getClassName());
	}
}
