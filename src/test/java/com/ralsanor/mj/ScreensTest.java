/*
 * Opens the rules, help, wall, name and buy screens from their real triggers: a menu item on the
 * running game, showDiPai, the main menu's new-game call, or the buy intent. Each test takes the
 * intent the source activity started and builds that activity with Robolectric. GameHarness
 * supplies a started game with client and server tables, and tearDown stops it. Views on the Rules
 * screen are reached by layout id and child index, so these tests depend on the order of children
 * in its layouts. NATIVE graphics mode lets drawnPixels render into real bitmaps.
 */
package com.ralsanor.mj;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.ralsanor.mj.common.FileArchiver;
import com.ralsanor.mj.data.Config;
import com.ralsanor.mj.data.Rule;
import com.ralsanor.mj.data.Table;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The rules, help, wall, name and purchase screens, opened from where the app opens them.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = "w800dp-h500dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreensTest {
	/**
	 * Shared between a test and tearDown. It stays null in the test that opens only the main menu.
	 */
	private GameHarness h;

	@After
	public void tearDown() {
		// Without the null check, tearDown would fail after cancelOnTheNameScreenCreatesNoUser,
		// which never starts a game.
		if (h != null)
			h.stop();
	}

	private Rules openRules() {
		shadowOf(h.game).clickMenuItem(R.id.menu_rules);
		// The menu click only records the intent. Building from that intent runs Rules with
		// whatever extras the game put in it.
		return Robolectric.buildActivity(Rules.class, shadowOf(h.game).getNextStartedActivity()).setup().get();
	}

	/**
	 * Indexes are positional. In linearLayout3, for example, 1 is the minus button, 2 the base
	 * text and 3 the plus button, as the tests below use them.
	 */
	private static View child(Rules rules, int nLayout, int nChild) {
		return ((LinearLayout) rules.findViewById(nLayout)).getChildAt(nChild);
	}

	private static int drawnPixels(View view) {
		// Uses the measured size, so the view must have gone through layout. createBitmap rejects
		// a zero width or height.
		Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		// Counts every pixel that is not 0 (fully transparent), so a view that draws nothing gives
		// 0.
		int n = 0;
		for (int x = 0; x < bitmap.getWidth(); x++)
			for (int y = 0; y < bitmap.getHeight(); y++)
				if (bitmap.getPixel(x, y) != 0)
					n++;
		return n;
	}

	@Test
	public void rulesEditTheTablesRuleOnceBought() {
		h = GameHarness.start("Mei");
		// CONFIG_RULE unlocks editing. Without it OK is hidden, as the next test shows.
		h.game.m_Config.m_nConfig = Config.CONFIG_RULE;
		Rules rules = openRules();
		Spinner spinner = (Spinner) child(rules, R.id.linearLayout4, 0);
		assertEquals(33, spinner.getCount());
		assertEquals(9, spinner.getSelectedItemPosition());
		assertEquals(View.VISIBLE, rules.findViewById(R.id.btnOK).getVisibility());

		// All pungs: its multiple, its detail text and its tiles
		spinner.setSelection(12);
		// The spinner's selection listener is delivered through the main looper, so it must run
		// before the value text is read.
		GameHarness.idle();
		TextView value = (TextView) child(rules, R.id.linearLayout4, 3);
		assertEquals("2", value.getText().toString());
		assertEquals(Settings.getResourceString(R.string.STRING_DETAIL_TYPE13), ((TextView) child(rules, R.id.linearLayout7, 0)).getText().toString());
		View detail = child(rules, R.id.linearLayout5, 0);
		assertEquals(View.VISIBLE, detail.getVisibility());
		assertTrue(drawnPixels(detail) > 0);
		// Child 4 is the plus button. It raises All pungs from 2 to 3, the value checked on both
		// tables after OK.
		child(rules, R.id.linearLayout4, 4).performClick();
		assertEquals("3", value.getText().toString());

		// a yes/no type: discarder pays all
		spinner.setSelection(0);
		GameHarness.idle();
		CheckBox check = (CheckBox) child(rules, R.id.linearLayout4, 1);
		assertEquals(View.VISIBLE, check.getVisibility());
		check.setChecked(true);

		// base chips step 10, 20, 40, 100, at most a tenth of the player's 1000 chips
		TextView base = (TextView) child(rules, R.id.linearLayout3, 2);
		View more = child(rules, R.id.linearLayout3, 3), less = child(rules, R.id.linearLayout3, 1);
		// Starting at 10, the presses give 20, 40 and 100. The fourth press is held at 100, the
		// tenth of 1000 chips.
		for (int i = 0; i < 4; i++)
			more.performClick();
		assertEquals("100", base.getText().toString());
		less.performClick();
		assertEquals("40", base.getText().toString());

		rules.findViewById(R.id.btnOK).performClick();
		assertTrue(rules.isFinishing());
		// OK is expected to copy the edited rule to the client's table and to the server's.
		for (Table table : new Table[] { h.client(), h.server() }) {
			assertEquals(3, table.m_Rule.getHuValue(Rule.PENGPENGHU, 0));
			assertEquals(1, table.m_Rule.getHuValue(0, Rule.BAOZHUANG));
			assertEquals(40, table.m_Rule.m_nBase);
		}

		// the wild preset, dropped by Cancel
		rules = openRules();
		// Child 3 of linearLayout2 is the wild preset. It changes the shown value on the unsaved
		// screen only, since Cancel leaves the table at HUNTYPE_NO.
		child(rules, R.id.linearLayout2, 3).performClick();
		assertEquals(Settings.getResourceString(R.string.STRING_WILD_SAME), ((TextView) child(rules, R.id.linearLayout4, 3)).getText().toString());
		rules.findViewById(R.id.btnCancel).performClick();
		assertEquals(Rule.HUNTYPE_NO, h.client().m_Rule.getHuValue(0, Rule.HUNTYPE));

		// a table whose base is 0 steps to the lowest base
		h.client().m_Rule.m_nBase = 0;
		rules = openRules();
		child(rules, R.id.linearLayout3, 1).performClick();
		assertEquals("1", ((TextView) child(rules, R.id.linearLayout3, 2)).getText().toString());
	}

	@Test
	public void rulesAreReadOnlyUnboughtOrDuringARound() {
		h = GameHarness.start("Mei");
		Rules rules = openRules();
		// With the purchases as the harness leaves them, OK is gone and the warning explains why.
		assertEquals(View.GONE, rules.findViewById(R.id.btnOK).getVisibility());
		TextView warning = (TextView) child(rules, R.id.linearLayout2, 4);
		assertEquals(View.VISIBLE, warning.getVisibility());
		assertEquals(Settings.getResourceString(R.string.STRING_ONLY_FULL_CHANGE), warning.getText().toString());
		// Both the base plus button and the type plus button are inert: the base stays 10 and the
		// type button is disabled.
		child(rules, R.id.linearLayout3, 3).performClick();
		assertEquals("10", ((TextView) child(rules, R.id.linearLayout3, 2)).getText().toString());
		assertFalse(child(rules, R.id.linearLayout4, 4).isEnabled());

		h.game.m_Config.m_nConfig = Config.CONFIG_RULE;
		// The rule purchase does not help during a round; a second message replaces the first.
		h.newGame();
		rules = openRules();
		assertEquals(View.GONE, rules.findViewById(R.id.btnOK).getVisibility());
		assertEquals(Settings.getResourceString(R.string.STRING_NO_CHANGE_IN_GAME), ((TextView) child(rules, R.id.linearLayout2, 4)).getText().toString());
	}

	@Test
	public void ruleValuesAndPresets() {
		h = GameHarness.start("Mei");
		Rule rule = new Rule();
		// increaseValue stops at the top of a type's range. QINGYISE stays at 20 and the wild type
		// at HUNTYPE_DOWN, while the maximum still rises from 20 to 21.
		assertEquals(20, Rule.increaseValue(20, Rule.QINGYISE, 0));
		assertEquals(Rule.HUNTYPE_DOWN, Rule.increaseValue(Rule.HUNTYPE_DOWN, 0, Rule.HUNTYPE));
		assertEquals(21, Rule.increaseValue(20, 0, Rule.MAX_HU));
		// decreaseValue stops at the bottom: 0 for a weight, 1 for the maximum.
		assertEquals(0, Rule.decreaseValue(0, Rule.QINGYISE, 0));
		assertEquals(1, Rule.decreaseValue(1, 0, Rule.MAX_HU));
		// The wild type has several values while PIHU is a yes/no type.
		assertFalse(rule.isBOOL(0, Rule.HUNTYPE));
		assertTrue(rule.isBOOL(Rule.PIHU, 0));

		rule.initWild();
		assertEquals(Rule.HUNTYPE_SELF, rule.getHuValue(0, Rule.HUNTYPE));
		rule.m_nBase = 400;
		rule.m_nSpeed = 3;
		Rule copy = new Rule();
		copy.copy(rule);
		assertEquals(Rule.HUNTYPE_SELF, copy.getHuValue(0, Rule.HUNTYPE));
		assertEquals(400, copy.m_nBase);
		assertEquals(3, copy.m_nSpeed);
		// the copy is its own
		copy.setHuValue(7, Rule.QINGYISE, 0);
		assertNotEquals(7, rule.getHuValue(Rule.QINGYISE, 0));
		copy.initBeijing();
		assertEquals(Rule.HUNTYPE_NO, copy.getHuValue(0, Rule.HUNTYPE));
		assertEquals(Rule.getDefaultHunGang(Rule.HUNTYPE_UP), 20);

		// an archive of version 4 holds 19 types and 9 type2 values before speed, level and base
		FileArchiver ar = new FileArchiver();
		ar.writeInt(4);
		for (int i = 0; i < Rule.MAX_HU_TYPE_VERSION_4 + Rule.MAX_HU_TYPE2_VERSION_4; i++)
			ar.writeInt(3);
		ar.writeInt(12);
		ar.writeInt(1);
		ar.writeInt(20);
		Rule old = new Rule();
		assertTrue(old.serialize(new FileArchiver(ar.getData())));
		assertEquals(12, old.m_nSpeed);
		assertEquals(20, old.m_nBase);
		// Every stored value was 3, yet the wild type reads back HUNTYPE_NO, so it is not among
		// the version-4 values and keeps its default.
		assertEquals(Rule.HUNTYPE_NO, old.getHuValue(0, Rule.HUNTYPE));
	}

	@Test
	public void helpTurnsItsTwoPages() {
		h = GameHarness.start("Mei");
		shadowOf(h.game).clickMenuItem(R.id.menu_help);
		// The Help activity is built from the intent the menu item started.
		Help help = Robolectric.buildActivity(Help.class, shadowOf(h.game).getNextStartedActivity()).setup().get();
		TextView text = (TextView) help.findViewById(R.id.textHelp);
		assertEquals(Settings.getResourceString(R.string.STRING_HELP_PAGE0), text.getText().toString());
		help.findViewById(R.id.buttonPage1).performClick();
		assertEquals(Settings.getResourceString(R.string.STRING_HELP_PAGE1), text.getText().toString());
		help.findViewById(R.id.buttonPage0).performClick();
		assertEquals(Settings.getResourceString(R.string.STRING_HELP_PAGE0), text.getText().toString());
		help.findViewById(R.id.buttonClose).performClick();
		assertTrue(help.isFinishing());
	}

	@Test
	public void theWallScreenShowsWhatIsLeft() {
		h = GameHarness.start("Mei");
		h.newGame();
		// showDiPai is expected to start the DiPai activity; its intent is taken below.
		h.game.showDiPai();
		DiPai dipai = Robolectric.buildActivity(DiPai.class, shadowOf(h.game).getNextStartedActivity()).setup().get();
		LinearLayout layout = (LinearLayout) dipai.findViewById(R.id.dipaiLayout);
		// The wall view is the layout's last child.
		View wall = layout.getChildAt(layout.getChildCount() - 1);
		assertTrue(wall instanceof DiPaiView);
		int nLeft = h.client().m_Pai.getSize();
		// Height as a function of the tiles left. With 85 left, for example: (85 - 5) / 10 = 8,
		// then 8 * 40 + 10 + 80 = 410.
		assertEquals((nLeft - 5) / 10 * 40 + 10 + 80, wall.getMeasuredHeight());
		assertTrue(drawnPixels(wall) > 0);
		dipai.findViewById(R.id.buttonClose).performClick();
		assertTrue(dipai.isFinishing());
	}

	@Test
	public void cancelOnTheNameScreenCreatesNoUser() {
		MainMenuActivity menu = GameHarness.startMenu();
		// onNewGame starts the name-entry screen Enter.
		menu.onNewGame();
		Enter enter = Robolectric.buildActivity(Enter.class, shadowOf(menu).getNextStartedActivity()).setup().get();
		((TextView) enter.findViewById(R.id.editText1)).setText("Mei");
		enter.findViewById(R.id.btnCancel).performClick();
		assertTrue(enter.isFinishing());
		// After Cancel nothing else is started, and load fails because no profile was written.
		assertNull(shadowOf(menu).getNextStartedActivity());
		assertFalse(menu.m_Client.load());
	}

	@Test
	public void theBuyScreenOffersTheNextLevel() {
		h = GameHarness.start("Mei");
		Config config = h.game.m_Config;
		// With nothing bought, the screen offers everything or level 1 only; level 2 is invisible
		// until level 1 is owned.
		config.m_nConfig = 0;
		BuyActivity buy = Robolectric.buildActivity(BuyActivity.class, IntentFactory.getBuy()).setup().get();
		assertEquals(View.VISIBLE, buy.findViewById(R.id.btnBuyAll).getVisibility());
		assertEquals(View.VISIBLE, buy.findViewById(R.id.btnBuyLevel1).getVisibility());
		assertEquals(View.INVISIBLE, buy.findViewById(R.id.btnBuyLevel2).getVisibility());
		buy.findViewById(R.id.btnBuyLevel1).performClick();
		assertTrue(buy.isFinishing());
		assertEquals(Config.CONFIG_LEVEL1, config.m_nConfig);

		// With level 1 owned, the buy-all button and its text are gone, and level 2 takes level
		// 1's place.
		buy = Robolectric.buildActivity(BuyActivity.class, IntentFactory.getBuy()).setup().get();
		assertEquals(View.GONE, buy.findViewById(R.id.btnBuyAll).getVisibility());
		assertEquals(View.GONE, buy.findViewById(R.id.textView1).getVisibility());
		assertEquals(View.INVISIBLE, buy.findViewById(R.id.btnBuyLevel1).getVisibility());
		assertEquals(View.VISIBLE, buy.findViewById(R.id.btnBuyLevel2).getVisibility());
		buy.findViewById(R.id.btnBuyLevel2).performClick();
		assertEquals(Config.CONFIG_LEVEL1 | Config.CONFIG_LEVEL2, config.m_nConfig);

		// Reset, then buy-all alone is expected to set CONFIG_ALL.
		config.m_nConfig = 0;
		buy = Robolectric.buildActivity(BuyActivity.class, IntentFactory.getBuy()).setup().get();
		buy.findViewById(R.id.btnBuyAll).performClick();
		assertEquals(Config.CONFIG_ALL, config.m_nConfig);
	}
}
