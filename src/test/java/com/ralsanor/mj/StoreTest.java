/*
 * Plays the in-game store, the three bonus games after a win, and the gold economy inside a game
 * started by GameHarness. It taps rectangles from TablePosition and reads the dialog stack
 * m_aDialogs. Randomness is scripted by putting a ScriptedRandom into Settings.rand; its queued
 * answers are used one per nextInt call, in order, so each must match the call the game makes
 * next. tearDown restores a fresh Random so later tests are unaffected. Money and server-side
 * state change off the test thread and are polled with waitUntil, and Config state is checked by
 * reloading the file into a new Config.
 */
package com.ralsanor.mj;

import static com.ralsanor.mj.GameHarness.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.ads.AdView;
import com.ralsanor.mj.common.FileArchiver;
import com.ralsanor.mj.data.Config;
import com.ralsanor.mj.data.Rule;
import com.ralsanor.mj.data.Table;
import com.ralsanor.mj.data.TablePosition;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayDeque;
import java.util.Date;
import java.util.Random;

/**
 * The store, the bonus games after a win, the ad banner and gold, inside a running game.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = "w800dp-h500dp-land-mdpi")
public class StoreTest {
	private GameHarness h;

	/** Settings.rand with the next answers of nextInt set by the test. */
	static class ScriptedRandom extends Random {
		/**
		 * First in, first out: the earliest queued answer serves the next nextInt call.
		 */
		final ArrayDeque<Integer> next = new ArrayDeque<>();

		@Override
		public synchronized int nextInt(int bound) {
			Integer n = next.poll();
			// Queued answers are returned as they are, without being checked against bound. Once
			// the queue is empty, the call falls back to a real random number below bound.
			return n != null ? n : super.nextInt(bound);
		}
	}

	private final ScriptedRandom rand = new ScriptedRandom();

	@After
	public void tearDown() {
		// Settings.rand is static, so the scripted instance would otherwise leak into later tests.
		Settings.rand = new Random();
		if (h != null)
			h.stop();
	}

	/** Taps the centre of the store's list cell that shows the item. */
	private void tapCell(int nItem) {
		TablePosition pos = h.game.m_TablePosition;
		// Cell index on the current page. With first item 6 and, say, 3 columns, item 7 is cell 1:
		// row 0, column 1.
		int nCell = nItem - h.game.m_nFirstItem;
		int nRow = nCell / pos.m_nListColumn, nColumn = nCell % pos.m_nListColumn;
		h.tap(pos.m_nListBaseX + nColumn * pos.m_nListDX + pos.m_nListWidth / 2, pos.m_nListBaseY + nRow * pos.m_nListDY + pos.m_nListHeight / 2);
	}

	private int topDialog() {
		// The last dialog in the list is the one on top; -1 means no dialog is open.
		return h.game.m_aDialogs.isEmpty() ? -1 : h.game.m_aDialogs.get(h.game.m_aDialogs.size() - 1);
	}

	/** Draws the table once, as the screen does on every frame. */
	private void draw() {
		View view = h.view();
		// Loops that wait on animations or dialogs call this repeatedly, since the game advances
		// with the frames it draws.
		view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
		idle();
	}

	@Test
	public void storePagesDetailAndBuyingWithGold() {
		h = GameHarness.start("Mei");
		Config config = h.game.m_Config;
		config.m_nGold = 1000;
		long nMoney = h.game.m_Client.m_nMoney;
		// Button 10 opens the store.
		h.tapButton(10);
		assertEquals(GameActivity.DIALOG_STORE, topDialog());
		h.tap(h.game.m_TablePosition.m_DialogStoreButtonRect[GameActivity.DIALOG_STORE_BUTTON_NEXT]);
		// One page holds six items: NEXT moves the first item from 0 to 6 and PREV back to 0.
		assertEquals(6, h.game.m_nFirstItem);
		h.tap(h.game.m_TablePosition.m_DialogStoreButtonRect[GameActivity.DIALOG_STORE_BUTTON_PREV]);
		assertEquals(0, h.game.m_nFirstItem);

		// Items 0 and 1 cost real money: no billing here, nothing changes.
		tapCell(0);
		assertEquals(GameActivity.DIALOG_STORE_DETAIL, topDialog());
		h.tap(h.game.m_TablePosition.m_DialogStoreDetailButtonRect[GameActivity.DIALOG_STORE_DETAIL_BUTTON_BUY]);
		assertEquals(GameActivity.DIALOG_STORE, topDialog());
		assertEquals(1000, config.m_nGold);

		// 880 chips for 299 gold
		tapCell(2);
		assertEquals("880 chips", config.getItemName(2));
		h.tap(h.game.m_TablePosition.m_DialogStoreDetailButtonRect[GameActivity.DIALOG_STORE_DETAIL_BUTTON_BUY]);
		// 1000 - 299 = 701 gold.
		assertEquals(701, config.m_nGold);
		// The server thread may still copy the table from before the buy; its echo of the new money follows.
		waitUntil("the chips", () -> h.game.m_Client.m_nMoney == nMoney + 880);

		// the full game, after which the store offers the normal difficulty in its place
		assertEquals("Full game", config.getItemName(4));
		tapCell(4);
		h.tap(h.game.m_TablePosition.m_DialogStoreDetailButtonRect[GameActivity.DIALOG_STORE_DETAIL_BUTTON_BUY]);
		assertEquals(Config.CONFIG_LEVEL1, config.m_nConfig);
		// Once the full game is owned, slot 4 moves on to the next level.
		assertEquals("Normal difficulty", config.getItemName(4));

		// Cancel on a detail, then Back closes the store.
		tapCell(5);
		h.tap(h.game.m_TablePosition.m_DialogStoreDetailButtonRect[GameActivity.DIALOG_STORE_DETAIL_BUTTON_CANCEL]);
		assertEquals(GameActivity.DIALOG_STORE, topDialog());
		h.tap(h.game.m_TablePosition.m_DialogStoreButtonRect[GameActivity.DIALOG_STORE_BUTTON_BACK]);
		assertEquals(-1, topDialog());
		// A new Config loaded from the file shows the purchase was saved, not just held in memory.
		Config saved = new Config(h.game);
		saved.load();
		assertEquals(Config.CONFIG_LEVEL1, saved.m_nConfig);
	}

	@Test
	public void aHandItemStartsAGameWithItsPresetHand() {
		h = GameHarness.start("Mei");
		h.game.m_Config.m_nGold = 100;
		h.tapButton(10);
		// item 7 is the first hand item: seven pairs, level 1, which deals four pairs
		assertEquals(Rule.QIDUI, h.game.m_Config.getItemType(7));
		int nPrice = h.game.m_Config.getItemPrice(7);
		// Item 7 is on the second page (items 6..11), so NEXT comes before the tap.
		h.tap(h.game.m_TablePosition.m_DialogStoreButtonRect[GameActivity.DIALOG_STORE_BUTTON_NEXT]);
		tapCell(7);
		h.tap(h.game.m_TablePosition.m_DialogStoreDetailButtonRect[GameActivity.DIALOG_STORE_DETAIL_BUTTON_BUY]);
		assertEquals(-1, topDialog());
		assertEquals(100 - nPrice, h.game.m_Config.m_nGold);
		// The purchase closes the store and deals a new round; the deal is done once the status
		// leaves ST_NEWTABLE.
		waitUntil("the deal", () -> h.client().m_Status != Table.ST_NEWTABLE);
		int nPairs = 0;
		for (int pai = 1; pai <= 34; pai++)
			nPairs += h.client().getPlayer(SEAT).InHand.getCardCount(pai) / 2;
		assertTrue("pairs: " + nPairs, nPairs >= 4);
	}

	@Test
	public void aWonRoundEndsInABonusGame() {
		h = GameHarness.start("Mei");
		h.newGame();
		h.rig(new int[][] { hand(SETS, SOUTH, SOUTH, WHITE), hand(SETS, WEST, WEST, RED), hand(SETS, 19, 19, 27, 23),
				{ 2, 2, 2, 11, 11, 11, 14, 15, 16, 7, 8, 26, 26, 9 } });
		h.tapTile(9);
		h.tapButton(8);
		waitUntil("the hu animation", () -> h.client().m_nAnimation >= 0);
		waitUntil("the bonus game", () -> {
			// The bonus dialog appears only as frames are drawn, so each poll draws once.
			draw();
			return !h.game.m_aDialogs.isEmpty();
		});
		int nDialog = topDialog();
		assertTrue(nDialog == GameActivity.DIALOG_SLOT || nDialog == GameActivity.DIALOG_CAIQUAN || nDialog == GameActivity.DIALOG_CASE);
	}

	private void startBonusGame(int nGame) {
		h = GameHarness.start("Mei");
		Settings.rand = rand;
		// Queued after any answers the test added first. The answer that picks the game is 0 for
		// the slot machine, 1 for rock-paper-scissors and 2 for the cases, as the tests below
		// expect.
		rand.next.add(nGame);
		// PENGPENGHU stands as the winning hand that earns the bonus game.
		h.game.m_nHuType1 = Rule.PENGPENGHU;
		h.game.startSecondGame();
	}

	@Test
	public void theSlotMachinePaysItsReward() {
		// The least likely level, 17, is the 888 gold jackpot: three alike.
		rand.next.add(0);
		startBonusGame(0);
		assertEquals(GameActivity.DIALOG_SLOT, topDialog());
		assertEquals(17, h.game.m_nSelectedItem);
		assertEquals(h.game.m_nDialogData[0], h.game.m_nDialogData[1]);
		assertEquals(h.game.m_nDialogData[1], h.game.m_nDialogData[2]);
		RectF[] buttons = h.game.m_TablePosition.m_DialogSlotButtonRect;

		h.tap(buttons[GameActivity.DIALOG_SLOT_BUTTON_DETAIL]);
		assertEquals(GameActivity.DIALOG_SLOT_DETAIL, topDialog());
		h.tap(h.game.m_TablePosition.m_DialogSlotDetailButtonRect[GameActivity.DIALOG_SLOT_DETAIL_BUTTON_BACK]);
		assertEquals(GameActivity.DIALOG_SLOT, topDialog());

		int nGold = h.game.m_Config.m_nGold;
		h.tap(buttons[GameActivity.DIALOG_SLOT_BUTTON_START]);
		// The reels stop over drawn frames. 40 frames bound the wait, and the assert below fails
		// if the last reel has not stopped.
		for (int i = 0; i < 40 && h.game.m_nFirstItem < GameActivity.DIALOG_SLOT_STEP_STOP3; i++)
			draw();
		assertEquals(GameActivity.DIALOG_SLOT_STEP_STOP3, h.game.m_nFirstItem);
		// The 888 gold is credited by the time the third reel stops.
		assertEquals(nGold + 888, h.game.m_Config.m_nGold);
		h.tap(buttons[GameActivity.DIALOG_SLOT_BUTTON_BACK]);
		assertEquals(-1, topDialog());
	}

	@Test
	public void rockPaperScissorsDoublesThePrizeOnEachWin() {
		startBonusGame(1);
		assertEquals(GameActivity.DIALOG_CAIQUAN, topDialog());
		// The prize starts at 5. In the queue, 0, 1 and 2 stand for the computer's rock, scissors
		// and paper against the player's rock.
		assertEquals(5, h.game.m_nSelectedItem);
		RectF rock = h.game.m_TablePosition.m_DialogCaiquanButtonRect[GameActivity.DIALOG_CAIQUAN_BUTTON_SHITOU];
		// computer: scissors (won), rock (a tie does not count), paper (lost), scissors (won)
		for (int nComputer : new int[] { 1, 0, 2, 1 }) {
			rand.next.add(nComputer);
			h.tap(rock);
		}
		// The tie counts as neither result. Two wins and one loss end the game at STEP_3 with a
		// prize of 10 in m_nDialogData[4].
		assertEquals(GameActivity.DIALOG_CAIQUAN_STEP_3, h.game.m_nFirstItem);
		assertEquals(2, h.game.m_nDialogData[2]);
		assertEquals(1, h.game.m_nDialogData[3]);
		assertEquals(10, h.game.m_nDialogData[4]);
		int nGold = h.game.m_Config.m_nGold;
		h.tap(rock); // no more rounds
		// The extra tap plays no round, so wins plus losses stay at 3.
		assertEquals(3, h.game.m_nDialogData[2] + h.game.m_nDialogData[3]);
		h.tap(h.game.m_TablePosition.m_DialogCaiquanButtonRect[GameActivity.DIALOG_CAIQUAN_BUTTON_BACK]);
		// Back pays the prize of 10 gold and closes the dialog.
		assertEquals(nGold + 10, h.game.m_Config.m_nGold);
		assertEquals(-1, topDialog());
	}

	private int findCase(java.util.function.IntPredicate which) {
		// Slots 0..7 hold the case values and slots 8..15 whether each was opened, where 0 means
		// still closed. Returns the first closed case whose value matches.
		for (int i = 0; i < 8; i++)
			if (h.game.m_nDialogData[i + 8] == 0 && which.test(h.game.m_nDialogData[i]))
				return i;
		throw new AssertionError("no such case");
	}

	@Test
	public void theCasesPayWhatWasOpenedBeforeTheEnd() throws Exception {
		startBonusGame(2);
		assertEquals(GameActivity.DIALOG_CASE, topDialog());
		RectF[] cases = h.game.m_TablePosition.m_DialogCaseButtonRect;
		int nWon = findCase(v -> v > 0);
		int nValue = h.game.m_nDialogData[nWon];
		h.tap(cases[nWon]);
		// Opening a case with a positive value records that value in m_nDialogData[17].
		assertEquals(nValue, h.game.m_nDialogData[17]);
		h.tap(cases[findCase(v -> v == 0)]);
		// An empty case moves the game to the wait step.
		assertEquals(GameActivity.DIALOG_CASE_STEP_WAIT, h.game.m_nFirstItem);
		// The sleep runs past the wait step's delay, since the next tap is expected to move on to
		// START with m_nDialogData[16] at 1.
		Thread.sleep(1100);
		h.tap(cases[0]);
		assertEquals(GameActivity.DIALOG_CASE_STEP_START, h.game.m_nFirstItem);
		assertEquals(1, h.game.m_nDialogData[16]);
		// A negative case ends the game. What is paid is the positive value opened earlier, not
		// this case.
		h.tap(cases[findCase(v -> v < 0)]);
		assertEquals(GameActivity.DIALOG_CASE_STEP_END, h.game.m_nFirstItem);
		int nGold = h.game.m_Config.m_nGold;
		// The back button's rectangle sits in the same array as the cases, at its own index.
		h.tap(cases[GameActivity.DIALOG_CASE_BUTTON_BACK]);
		assertEquals(nGold + nValue, h.game.m_Config.m_nGold);
		assertEquals(-1, topDialog());
	}

	private AdView banner() {
		RelativeLayout layout = (RelativeLayout) h.game.findViewById(R.id.gameLayout);
		// The banner is found by type among the layout's children; null means it has been removed.
		for (int i = 0; i < layout.getChildCount(); i++)
			if (layout.getChildAt(i) instanceof AdView)
				return (AdView) layout.getChildAt(i);
		return null;
	}

	@Test
	public void openingTheAdPaysGoldAndTakesTheBannerDown() {
		h = GameHarness.start("Mei");
		// never opened before: the banner shows
		assertNotNull(banner());
		int nGold = h.game.m_Config.m_nGold;
		banner().performClick();
		assertNull(banner());
		assertEquals(GameActivity.ADVIEW_NONE, h.game.m_nAdView);
		// Clicking the banner pays 15 gold, saved at once as the reload below shows, and removes
		// the banner.
		assertEquals(nGold + 15, h.game.m_Config.m_nGold);
		Config saved = new Config(h.game);
		saved.load();
		assertEquals(nGold + 15, saved.m_nGold);

		// not again within 10 minutes, while there is gold
		h.newGame();
		assertNull(banner());
		// 11 minutes back clears the 10-minute gap, so the next round shows the banner again.
		h.game.m_Config.m_nLastAd = new Date().getTime() - 11 * 60 * 1000;
		h.nextRound();
		assertNotNull(banner());
	}

	@Test
	public void goldGrowsOverTimeOnTheServerThread() throws Exception {
		h = GameHarness.start("Mei");
		Config config = h.game.m_Config;
		config.m_nGold = 10;
		long tNow = new Date().getTime();
		// 23 minutes pay 4 gold; the 3 minutes not yet paid are kept
		config.m_nLastTime = tNow - 23 * 60 * 1000;
		Thread server = new Thread(() -> config.updateTime(tNow));
		server.start();
		server.join();
		// updateTime runs on another thread here. Idling runs whatever it posted to the main
		// looper, such as the toast, before the checks.
		idle();
		assertEquals(14, config.m_nGold);
		assertEquals(tNow - 3 * 60 * 1000, config.m_nLastTime);
		assertEquals(String.format(Settings.getResourceString(R.string.STRING_EARN_GOLD), 4), ShadowToast.getTextOfLatestToast());
		Config saved = new Config(h.game);
		saved.load();
		assertEquals(14, saved.m_nGold);

		// at most 18 at once, and none from 50 on
		config.m_nLastTime = tNow - 24 * 60 * 60 * 1000;
		config.updateTime(tNow);
		assertEquals(32, config.m_nGold);
		config.m_nGold = 50;
		config.m_nLastTime = tNow - 60 * 60 * 1000;
		// At 50 gold nothing is paid, yet m_nLastTime still moves to tNow, so the hour is dropped
		// rather than saved up.
		config.updateTime(tNow);
		assertEquals(50, config.m_nGold);
		assertEquals(tNow, config.m_nLastTime);
	}

	@Test
	public void theConfigFileIsEncryptedAndOlderVersionsAreRaised() throws Exception {
		h = GameHarness.start("Mei");
		Config config = h.game.m_Config;
		config.m_nGold = 77;
		config.m_nConfig = Config.CONFIG_RULE;
		config.m_nFlag = Config.FLAG_MESSAGE;
		config.save();
		byte[] file = new byte[4096];
		int nLen;
		try (java.io.FileInputStream in = h.game.openFileInput("Ralsanor")) {
			nLen = in.read(file);
		}
		assertNotEquals(5, file[0]); // the version is not in the clear
		assertEquals(0, nLen % 8);
		Config read = new Config(h.game);
		read.load();
		assertEquals(77, read.m_nGold);
		assertEquals(Config.CONFIG_RULE, read.m_nConfig);
		assertEquals(Config.FLAG_MESSAGE, read.m_nFlag);

		// Version 1 knew a full purchase as levels 2 and 3 only; before version 4, 88 gold were
		// given.
		FileArchiver ar = new FileArchiver();
		ar.writeInt(1);
		ar.writeInt(60);
		ar.writeInt(Config.CONFIG_ALL1);
		ar.encrypt(h.game);
		ar.writeToFile("Ralsanor", h.game);
		read.load();
		// CONFIG_ALL1 is raised to CONFIG_ALL, and 88 gold are added to the 60: 148.
		assertEquals(Config.CONFIG_ALL, read.m_nConfig);
		assertEquals(60 + 88, read.m_nGold);

		// no file: the starting gold
		h.game.deleteFile("Ralsanor");
		// The same instance is reloaded, so a missing file must reset it to 88 gold and nothing
		// bought, replacing the 148 read above.
		read.load();
		assertEquals(88, read.m_nGold);
		assertEquals(0, read.m_nConfig);
	}

	@Test
	public void storeRules() {
		h = GameHarness.start("Mei");
		Config config = h.game.m_Config;
		config.m_nConfig = 0;
		// the levels go in order: the normal difficulty needs the full game, the hard one the normal
		assertTrue(config.canBuy(Config.CONFIG_LEVEL1));
		assertFalse(config.canBuy(Config.CONFIG_LEVEL2));
		assertFalse(config.canBuy(Config.CONFIG_LEVEL3));
		// Buying level 2 without level 1 is ignored and m_nConfig stays 0.
		config.buy(Config.CONFIG_LEVEL2);
		assertEquals(0, config.m_nConfig);
		config.buy(Config.CONFIG_LEVEL1);
		config.buy(Config.CONFIG_LEVEL2);
		assertFalse(config.canBuy(Config.CONFIG_LEVEL2));
		assertTrue(config.canBuy(Config.CONFIG_LEVEL3));

		// The list: 2 real-money gold packs, 2 chip packs, one level at a time, rule, gold, then
		// 30 hand items; what is bought leaves it.
		config.m_nConfig = 0;
		// 7 special items plus 30 hand items. With the three levels and the rule owned, the level
		// and rule slots leave: 35 items, with gold at slot 4 and the first hand item at slot 5.
		assertEquals(37, config.getItemCount());
		assertEquals(Config.SPECIAL_GOLD1, config.getItemLevel(0));
		assertEquals(Config.SPECIAL_GOLD2, config.getItemLevel(1));
		assertEquals(Config.SPECIAL_MONEY1, config.getItemLevel(2));
		assertEquals(Config.SPECIAL_MONEY2, config.getItemLevel(3));
		assertEquals(Config.SPECIAL_LEVEL1, config.getItemLevel(4));
		assertEquals(Config.SPECIAL_RULE, config.getItemLevel(5));
		assertEquals(Config.SPECIAL_GOLD, config.getItemLevel(6));
		assertEquals(Rule.QIDUI, config.getItemType(7));
		config.m_nConfig = Config.CONFIG_LEVEL1 | Config.CONFIG_LEVEL2 | Config.CONFIG_LEVEL3 | Config.CONFIG_RULE;
		assertEquals(35, config.getItemCount());
		assertEquals(Config.SPECIAL_GOLD, config.getItemLevel(4));
		assertEquals(Rule.QIDUI, config.getItemType(5));
		assertEquals("RMB 1 yuan", config.getItemPriceString(0));

		// Hand items cost their price plus a game's base price; free games make that 0.
		h.game.m_Client.m_nDifficulty = 0;
		// Slot 5 is the first hand item, priced at 10. The base added for difficulty 0 is 5, and
		// for difficulty 2 it is 2.
		assertEquals(10 + 5, config.getItemPrice(5));
		h.game.m_Client.m_nDifficulty = 2;
		assertEquals(10 + 2, config.getItemPrice(5));
		config.m_nConfig |= Config.CONFIG_GOLD;
		// With CONFIG_GOLD owned, the gold item leaves too, so slot 4 is now the first hand item
		// at 10 + 0.
		assertEquals(10, config.getItemPrice(4));
		assertEquals(299, config.getItemPrice(2));

		// every new title pays 10 gold, once, up to the tenth
		h.game.m_Client.m_nLastLevel = 0;
		config.m_nGold = 0;
		// rewardLevel returns the gold paid for titles newly reached. A score of 1000 reaches two
		// titles (20). 1400 reaches none (0). 7000 reaches up to the tenth (80), for 100 gold in
		// all.
		assertEquals(20, config.rewardLevel(1000));
		assertEquals(0, config.rewardLevel(1400));
		assertEquals(80, config.rewardLevel(7000));
		assertEquals(100, config.m_nGold);
	}
}
