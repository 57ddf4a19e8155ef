/*
 * Plays through the app as a player does, one JUnit test per feature, with each game opened
 * through GameHarness from a fresh main menu and a new user. Most tests call rig on the player's
 * turn, which writes the same hands and wall to the server's and the client's Table. They then tap
 * tiles and buttons in the game view and call waitUntil, because the game's server thread answers
 * in real time while Robolectric's clock stands still. The field h holds the running game for
 * tearDown, and Gallery's static path must be set before the picture result is delivered.
 */
package com.ralsanor.mj;

import static com.ralsanor.mj.GameHarness.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.EditText;

import com.ralsanor.mj.common.DirectClient;
import com.ralsanor.mj.data.Client;
import com.ralsanor.mj.data.Config;
import com.ralsanor.mj.data.Msg;
import com.ralsanor.mj.data.Player;
import com.ralsanor.mj.data.Table;
import com.ralsanor.mj.data.TablePosition;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Plays rounds as a player does: from the main menu into the game, taps on the table, the game
 * menu, with the game's own server thread dealing and playing the computer seats.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = "w800dp-h500dp-land-mdpi")
public class GamePlayTest {
	/**
	 * Stays null in tests that never open a game, such as the new-user test, so tearDown must
	 * check it.
	 */
	private GameHarness h;

	@After
	public void tearDown() {
		// Pauses and stops the game activity after each test; the controller check covers a test
		// that cleared it after stopping the game itself.
		if (h != null && h.controller != null)
			h.stop();
	}

	/** Seats 0 and 1 throw away honors nobody holds; seat 2 then discards 5 Dots (23). */
	private void seat2Discards23(int... own) {
		// The player's own hand must end with EAST, the tile last drawn, which the two taps below
		// discard to start the sequence; seat 2's 19, 19, 27, 23 plus the 27 from the wall leaves
		// 23 as the tile it throws.
		h.rig(new int[][] { hand(SETS, SOUTH, SOUTH, WHITE), hand(SETS, WEST, WEST, RED), hand(SETS, 19, 19, 27, 23), own },
				NORTH, GREEN, 27, EAST);
		// Under the default throw type the first tap selects the tile and the second discards it.
		h.tapTile(EAST);
		h.tapTile(EAST);
	}

	private String history() {
		return h.game.getMessage();
	}

	@Test
	public void newUserNeedsANameThenTheGameOpens() {
		MainMenuActivity menu = startMenu();
		// With no saved user, New opens the Enter screen at once instead of asking.
		menu.onNewGame();
		Intent enterIntent = shadowOf(menu).getNextStartedActivity();
		assertEquals(Enter.class.getName(), enterIntent.getComponent().getClassName());

		Enter empty = Robolectric.buildActivity(Enter.class, enterIntent).setup().get();
		((Button) empty.findViewById(R.id.btnOK)).performClick();
		assertTrue(empty.isFinishing());
		assertNull(shadowOf(menu).getNextStartedActivity());
		assertFalse(new Client(menu).load());

		// A second Enter built from the same intent stands for the player trying again, this time
		// with a name.
		Enter enter = Robolectric.buildActivity(Enter.class, enterIntent).setup().get();
		((EditText) enter.findViewById(R.id.editText1)).setText("Mei");
		((Button) enter.findViewById(R.id.btnOK)).performClick();
		// A named user is saved, and the game opens straight from OK.
		assertEquals(GameActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
		Client saved = new Client(menu);
		assertTrue(saved.load());
		assertEquals("Mei", saved.m_sUserName);

		// With a user, New asks first.
		menu.onNewGame();
		// Now that a user exists, New shows a confirmation instead of starting Enter; only the
		// positive answer opens Enter.
		assertNull(shadowOf(menu).getNextStartedActivity());
		clickDialog(AlertDialog.BUTTON_POSITIVE);
		assertEquals(Enter.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void continueBringsBackTheSavedTable() {
		h = GameHarness.start("Mei");
		h.newGame();
		h.awaitOwnTurn();
		// Records the hand in order at the player's turn, then stops the game so its table is
		// saved before a fresh menu continues it.
		String hand = handString(h.client().getPlayer(SEAT));
		h.stop();
		// Cleared so that tearDown does not stop this already stopped controller if openGame below
		// fails.
		h.controller = null;

		MainMenuActivity menu = startMenu();
		menu.onContinueGame();
		h.openGame(shadowOf(menu).getNextStartedActivity());
		assertEquals("Mei", h.game.m_Client.m_sUserName);
		// Both the client's and the server's tables must come back with the same hand, so the
		// restore reaches the server as well.
		assertEquals(hand, handString(h.client().getPlayer(SEAT)));
		assertEquals(hand, handString(h.server().getPlayer(SEAT)));
	}

	/**
	 * Joins the hand's tiles in order, each followed by a space; tiles 2, 2 and 5 give "2 2 5 ",
	 * so a different order also fails the comparison.
	 */
	private static String handString(Player player) {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < player.InHand.getSize(); i++)
			s.append(player.InHand.getAt(i)).append(' ');
		return s.toString();
	}

	@Test
	public void newGameTakesTheBasePriceDealsAndTheComputersPlay() {
		h = GameHarness.start("Mei");
		int nGold = h.game.m_Config.m_nGold;
		h.newGame();
		// Starting a round takes exactly the base price from the gold.
		assertEquals(nGold - h.game.m_Config.getBasePrice(), h.game.m_Config.m_nGold);
		// Right after the deal the player holds 13 tiles; the draw on the player's own turn makes
		// it 14.
		assertEquals(13, h.client().getPlayer(SEAT).InHand.getSize());
		h.awaitOwnTurn();
		assertEquals(14, h.client().getPlayer(SEAT).InHand.getSize());
		// Seats 0 to 2 play before the player's first turn, so each has at least one tile in its
		// discards by then.
		for (int i = 0; i < 3; i++)
			assertTrue(h.client().getPlayer(i).getWaste(i).getSize() > 0);
	}

	@Test
	public void newGameIsRefusedWithoutChipsOrPastTheTrial() {
		h = GameHarness.start("Mei");
		int nGold = h.game.m_Config.m_nGold;
		// The money goes to the server, as a buy sends it, so no table copy from the start brings the old money back.
		h.game.m_Client.m_nMoney = 0;
		// Waiting on both the server's copy and the client's money makes sure the zero has come
		// back from the server before New is tapped.
		h.game.m_Client.sendMoney();
		waitUntil("no chips", () -> h.server().getPlayer(SEAT).Money == 0 && h.game.m_Client.m_nMoney == 0);
		h.tapButton(2);
		assertEquals(Settings.getResourceString(R.string.STRING_BUY_CHIPS_MSG2), shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage());
		// With money restored but a score of 1500, New gives the trial message instead of the
		// chips one.
		h.game.m_Client.m_nMoney = 1000;
		h.client().getPlayer(SEAT).m_nScore = 1500;
		h.tapButton(2);
		assertEquals(Settings.getResourceString(R.string.STRING_DEMO_EXPIRE), shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage());
		// Neither refusal charged the base price or started a deal on the server.
		assertEquals(nGold, h.game.m_Config.m_nGold);
		assertEquals(Table.ST_NEWTABLE, h.server().m_Status);

		// Out of gold with money in hand gives the other chips message, MSG1 instead of MSG2.
		h.game.m_Config.m_nGold = 0;
		h.client().getPlayer(SEAT).m_nScore = 0;
		h.tapButton(2);
		assertEquals(Settings.getResourceString(R.string.STRING_BUY_CHIPS_MSG1), shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage());
	}

	@Test
	public void discardInEachThrowType() {
		h = GameHarness.start("Mei");
		h.newGame();
		// Tap twice (the default).
		rigLone(EAST);
		// The lone tile was drawn last, so handTile places it in the slot set apart at the right
		// of the hand.
		h.tapTile(EAST);
		h.tapTile(EAST);
		waitUntil("the discard", () -> h.client().getPlayer(SEAT).getWaste(SEAT).find(EAST) >= 0);

		// With the Discard button.
		h.game.m_Client.m_nThrowType = Client.THROWTYPE_NONE;
		rigLone(NORTH);
		h.tapTile(NORTH);
		assertEquals(-1, h.client().getPlayer(SEAT).getWaste(SEAT).find(NORTH));
		h.tapButton(9);
		waitUntil("the discard", () -> h.client().getPlayer(SEAT).getWaste(SEAT).find(NORTH) >= 0);

		// Dragged up out of the hand.
		h.game.m_Client.m_nThrowType = Client.THROWTYPE_PUSH;
		rigLone(WHITE);
		PointF p = h.handTile(h.client().getPlayer(SEAT).InHand.find(WHITE));
		touch(h.view(), MotionEvent.ACTION_DOWN, p.x, p.y);
		touch(h.view(), MotionEvent.ACTION_UP, p.x, h.game.m_TablePosition.m_nHitTestEndBaseY - 5);
		waitUntil("the discard", () -> h.client().getPlayer(SEAT).getWaste(SEAT).find(WHITE) >= 0);
		assertEquals(-1, h.client().getPlayer(SEAT).InHand.find(WHITE));
	}

	/** Rigs the player's turn with a lone tile, last drawn, that nobody can claim. */
	private void rigLone(int lone) {
		// The player's 2-2-2, 11-11-11, 14-15-16, 7-8 and 26-26 leave no claim for the others on
		// the lone tile; each call to rig first waits for the player's next turn, so the three
		// discards happen in separate turns.
		h.rig(new int[][] { hand(SETS, SOUTH, SOUTH, WHITE), hand(SETS, WEST, WEST, RED), hand(SETS, 19, 19, 27, 23),
				{ 2, 2, 2, 11, 11, 11, 14, 15, 16, 7, 8, 26, 26, lone } }, NORTH, GREEN, 27, EAST);
	}

	@Test
	public void selfDrawnHuEndsTheRoundWithItsResult() {
		h = GameHarness.start("Mei");
		h.newGame();
		h.awaitOwnTurn();
		long nMoney = h.server().getPlayer(SEAT).Money;
		// The 9 completes 7-8-9, so the hand is four sets and the pair of 26 and can be declared
		// self-drawn.
		h.rig(new int[][] { hand(SETS, SOUTH, SOUTH, WHITE), hand(SETS, WEST, WEST, RED), hand(SETS, 19, 19, 27, 23),
				{ 2, 2, 2, 11, 11, 11, 14, 15, 16, 7, 8, 26, 26, 9 } });
		// One more level point reaches the next title, which pays 10 gold.
		h.server().getPlayer(SEAT).m_nScore = h.client().getPlayer(SEAT).m_nScore = 499;
		int nGold = h.game.m_Config.m_nGold;
		// A single tap selects the winning tile, which brings up button 8, the hu button.
		h.tapTile(9);
		assertTrue(h.game.m_ButtonShow[8]);
		h.tapButton(8);
		waitUntil("the round's result", () -> h.client().m_Status == Table.ST_GAMEOVER && h.client().m_sMessage.length() > 0);
		// The winnings reach the client's table and also its own money field.
		assertTrue(h.client().getPlayer(SEAT).Money > nMoney);
		assertEquals(h.client().getPlayer(SEAT).Money, h.game.m_Client.m_nMoney);
		assertTrue(h.client().m_sMessage, h.client().m_sMessage.startsWith("You won") || h.client().m_sMessage.startsWith("A big win"));
		assertTrue(history(), history().contains("self-draw"));
		assertTrue(h.client().m_sMessage, h.client().m_sMessage.endsWith("You earned 10 gold."));
		// The title reward is added to the gold exactly once.
		assertEquals(nGold + 10, h.game.m_Config.m_nGold);

		// A tap on the wall shows what is left of it.
		h.tap(h.game.m_TablePosition.m_DiPaiRect);
		assertEquals(DiPai.class.getName(), shadowOf(h.game).getNextStartedActivity().getComponent().getClassName());

		// The next game greets the new title.
		h.tapButton(2);
		assertEquals(String.format(Settings.getResourceString(R.string.STRING_REACH_LEVEL), "Apprentice", "Amateur", 1000),
				shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage());
	}

	@Test
	public void theFirstGameSetsTheMessageFlagAndLeavesTheRuleEditorLocked() {
		h = GameHarness.start("Mei");
		h.newGame();
		// After the first game the message flag is set both in memory and in the saved config.
		assertTrue((h.game.m_Config.m_nFlag & Config.FLAG_MESSAGE) != 0);
		assertTrue(h.game.m_Config.canBuy(Config.CONFIG_RULE));
		Config saved = new Config(h.game);
		saved.load();
		assertTrue((saved.m_nFlag & Config.FLAG_MESSAGE) != 0);
		// The rule editor bit stays clear in the saved config, and canBuy still reports it as for
		// sale.
		assertEquals(0, saved.m_nConfig & Config.CONFIG_RULE);
	}

	@Test
	public void theHarderDifficultyIsOfferedAt5000Points() {
		h = GameHarness.start("Mei");
		// Both level bits are set and the score is 5000, which together let the difficulty offer
		// appear.
		h.game.m_Config.m_nConfig = Config.CONFIG_LEVEL1 | Config.CONFIG_LEVEL2;
		h.game.m_Client.m_nScore = 5000;
		// The table update that answers the player's voice and score comes on the server thread.
		h.game.m_Client.sendGender();
		waitUntil("the offer", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		assertEquals(Settings.getResourceString(R.string.STRING_CHOOSE_DIFFICULTY), shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle());
		Client saved = new Client(h.game);
		saved.load();
		// The offer is recorded in the saved client flags as well as shown.
		assertTrue((saved.m_nFlag & Client.FLAG_UPGRADE_DIFFICULTY) != 0);
	}

	/** Serves one picked picture as the gallery does: its file path in the DATA column. */
	public static class Gallery extends ContentProvider {
		/**
		 * Static because Robolectric builds the provider itself; the test sets the path before
		 * delivering the picked picture.
		 */
		static String s_sPath;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			// Every query gets the same one-row cursor whatever the uri, projection or selection,
			// with the path in the DATA column where the game reads it.
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			cursor.addRow(new Object[] { s_sPath });
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return "image/png";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] selectionArgs) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
			return 0;
		}
	}

	@Test
	public void aPickedPhotoBecomesThePlayersPicture() throws Exception {
		h = GameHarness.start("Mei");
		shadowOf(h.game).clickMenuItem(R.id.menu_image);
		Intent chooser = shadowOf(h.game).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());

		File photo = new File(h.game.getCacheDir(), "photo.png");
		try (FileOutputStream out = new FileOutputStream(photo)) {
			Bitmap.createBitmap(144, 216, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		Gallery.s_sPath = photo.getPath();
		Robolectric.buildContentProvider(Gallery.class).create("gallery");
		// The test delivers the picker's result directly, with a uri under the authority
		// registered for Gallery just above.
		h.game.onActivityResult(GameActivity.SELECT_PICTURE, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://gallery/1")));
		// The 144 by 216 picture comes back at 72 by 108, half of each side.
		assertEquals(72, h.game.m_Client.m_Image.getWidth());
		assertEquals(108, h.game.m_Client.m_Image.getHeight());
		assertTrue(new File(h.game.getFilesDir(), "default.usr_image").exists());
		// The saved picture then reaches the player's seat through the server, so the test waits
		// for it.
		waitUntil("the picture at the table", () -> h.client().getPlayer(SEAT).m_Image != null);
	}

	@Test
	public void concealedAndExposedGangOnTheOwnTurn() {
		h = GameHarness.start("Mei");
		h.newGame();
		// Four 26s in hand make the concealed gang; the 12 on the wall is drawn in its place.
		h.rig(new int[][] { hand(SETS, SOUTH, SOUTH, WHITE), hand(SETS, WEST, WEST, RED), hand(SETS, 19, 19, 27, 23),
				{ 2, 2, 2, 11, 11, 11, 14, 15, 16, 7, 26, 26, 26, 26 } }, 12);
		h.tapTile(26);
		h.tapButton(7);
		waitUntil("the concealed gang", () -> h.client().getPlayer(SEAT).AnGang.find(26) >= 0 && history().contains("concealed kong"));

		// Now an exposed gang: the player has a peng of 11 and draws the fourth 11.
		h.game.m_Client.m_nThrowType = Client.THROWTYPE_NONE;
		// Waiting until both tables reach ST_GANGCI means the replacement draw has happened before
		// the hands are rewritten.
		waitUntil("the replacement tile", () -> h.client().m_Status == Table.ST_GANGCI && h.server().m_Status == Table.ST_GANGCI);
		for (Table table : new Table[] { h.server(), h.client() }) {
			Player player = table.getPlayer(SEAT);
			player.InHand.removeAll();
			player.AnGang.removeAll();
			player.Peng.add(11);
			// A peng of 11 plus these 11 tiles makes 14; the fourth 11, dealt last, counts as the
			// newest draw.
			for (int pai : new int[] { 2, 2, 2, 14, 15, 16, 7, 8, 9, 21, 11 })
				player.deal(pai);
		}
		h.tapTile(11);
		h.tapButton(7);
		waitUntil("the exposed gang", () -> h.client().getPlayer(SEAT).MingGang.find(11) >= 0);
		// The exposed gang takes the place of the peng, so 11 is no longer listed among the pengs.
		assertEquals(-1, h.client().getPlayer(SEAT).Peng.find(11));
	}

	@Test
	public void chiOnTheDiscardBeforeWithAChoice() {
		h = GameHarness.start("Mei");
		h.newGame();
		// 21, 22 and 24 allow two chows on the 23: 21-22-23 and 22-23-24.
		seat2Discards23(2, 2, 2, 11, 11, 11, 14, 15, 16, 21, 22, 24, 26, EAST);
		waitUntil("the chi question", () -> (h.game.m_nType & 0x400) != 0 && h.game.m_ButtonShow[3]);
		assertEquals(2, h.client().getChiTypeCount());
		// The chi button stays hidden until one of the choices is tapped.
		assertFalse(h.game.m_ButtonShow[4]);
		// The choices stand in a row above the hand: the second one takes 22 and 24.
		float ratio = h.game.m_TablePosition.m_nHandRatio;
		// The choices start 10 units right of seat 2's question box and sit 20 units above the
		// hand; the second is 90 units in, all scaled by the hand ratio.
		float left = h.client().getPlayer(2).getAskPaiRect().right + 10 * ratio;
		h.tap(left + 90 * ratio, h.game.m_TablePosition.m_HandRect[4].top - 20 * ratio);
		assertTrue(h.game.m_ButtonShow[4]);
		h.tapButton(4);
		waitUntil("the chi", () -> h.client().getPlayer(SEAT).Eat.getSize() == 1 && h.client().m_CurPlayer == SEAT);
		assertEquals(-1, h.client().getPlayer(SEAT).InHand.find(22));
		assertEquals(-1, h.client().getPlayer(SEAT).InHand.find(24));
		// The chow took 22 and 24, so 21 is still in the hand.
		assertTrue(h.client().getPlayer(SEAT).InHand.find(21) >= 0);
		// the newest line tells of the chi (a computer may have konged before the rig)
		String last = history().split("\n")[0];
		assertTrue(history(), last.contains("chows"));
		assertFalse(history(), last.contains("kongs"));
	}

	@Test
	public void pengGangAndHuOnADiscardAndCancelPasses() {
		h = GameHarness.start("Mei");
		h.newGame();
		// With two 23s the discard offers a peng; the later rounds add a third 23 for a gang, or
		// 21 and 22 for a win.
		seat2Discards23(2, 2, 2, 11, 11, 11, 14, 15, 16, 23, 23, 26, 26, EAST);
		waitUntil("the peng question", () -> h.game.m_ButtonShow[6]);
		h.tapButton(6);
		waitUntil("the peng", () -> h.client().getPlayer(SEAT).Peng.find(23) >= 0 && h.client().m_CurPlayer == SEAT);
		assertTrue(history(), history().contains("pungs"));

		// Each nextRound skips the current round and deals anew, so every case starts from a fresh
		// rig.
		h.nextRound();
		seat2Discards23(2, 2, 2, 11, 11, 11, 14, 15, 16, 23, 23, 23, 26, EAST);
		// The server thread shows the buttons one by one: wait for peng beside gang.
		waitUntil("the gang question beside peng", () -> h.game.m_ButtonShow[7] && h.game.m_ButtonShow[6]);
		h.tapButton(7);
		waitUntil("the gang", () -> h.client().getPlayer(SEAT).MingGang.find(23) >= 0);
		assertTrue(history(), history().contains("kongs"));

		h.nextRound();
		seat2Discards23(2, 2, 2, 11, 11, 11, 14, 15, 16, 23, 23, 26, 26, EAST);
		waitUntil("the peng question", () -> h.game.m_ButtonShow[6]);
		h.tapButton(3);
		// After the pass the turn goes on to the player, who draws, so 13 tiles become 14 and no
		// peng exists.
		waitUntil("the pass", () -> h.client().m_CurPlayer == SEAT && h.client().getPlayer(SEAT).InHand.getSize() == 14);
		assertEquals(-1, h.client().getPlayer(SEAT).Peng.find(23));

		h.nextRound();
		// 21 and 22 wait on the 23, completing 2-2-2, 11-11-11, 14-15-16, 21-22-23 and 26-26.
		seat2Discards23(2, 2, 2, 11, 11, 11, 14, 15, 16, 21, 22, 26, 26, EAST);
		waitUntil("the hu question", () -> h.game.m_ButtonShow[8]);
		h.tapButton(8);
		waitUntil("the round end", () -> h.client().m_Status == Table.ST_GAMEOVER);
		assertTrue(history(), history().contains("discarded 5 Dots"));
	}

	@Test
	public void threeWinnersOnOneDiscardAreAllPaid() {
		h = GameHarness.start("Mei");
		h.newGame();
		// Seats 0 and 1 and the player all wait on 5 Dots, which seat 2 discards.
		h.rig(new int[][] { hand(SETS, 21, 22, 26, 26), hand(SETS, 21, 22, 26, 26), hand(SETS, 19, 19, 27, 23),
				{ 2, 2, 2, 11, 11, 11, 14, 15, 16, 21, 22, 26, 26, EAST } }, NORTH, GREEN, 27);
		for (int i = 0; i < 3; i++)
			h.server().getPlayer(i).m_nDifficulty = 2; // computers then never pass on a hu
		// Money is read from the server's table before the discard, then compared with the
		// client's copy after the round.
		long[] money = new long[4];
		for (int i = 0; i < 4; i++)
			money[i] = h.server().getPlayer(i).Money;
		h.tapTile(EAST);
		h.tapTile(EAST);
		waitUntil("the hu question", () -> h.game.m_ButtonShow[8]);
		h.tapButton(8);
		waitUntil("the round end", () -> h.client().m_Status == Table.ST_GAMEOVER);
		assertTrue(h.client().getPlayer(SEAT).Money > money[SEAT]);
		assertTrue(h.client().getPlayer(0).Money > money[0]);
		assertTrue(h.client().getPlayer(1).Money > money[1]);
		// Seat 2 discarded the winning tile, so it alone loses money.
		assertTrue(h.client().getPlayer(2).Money < money[2]);
	}

	@Test
	public void aLostRemoteConnectionRestartsTheLocalGame() {
		h = GameHarness.start("Mei");
		h.newGame();
		// a remote server's connection that closes
		DirectClient remote = new DirectClient();
		Msg close = new Msg();
		close.m_nOper = Msg.MSG_CLOSE;
		close.m_strText = "closed";
		remote.m_Connect.sendToClient(close);
		h.game.m_Client.m_RemoteConnect[Client.SOCKET_CLIENT] = remote;
		h.game.m_Client.m_nConnectID = Client.SOCKET_CLIENT;
		waitUntil("the local game", () -> !h.game.m_Client.isRemote());
		// the local server runs again
		h.game.m_Client.sendText("hello");
		waitUntil("the chat", () -> history().contains("Mei: hello"));
	}

	@Test
	public void wideScreensCentreTheAnimationAndTheTopSeatsQuestion() {
		h = GameHarness.start("Mei");
		TablePosition pos = h.game.m_TablePosition;
		// With no ad view, none of the screen is set aside, so the table uses the full width.
		h.game.m_nAdView = GameActivity.ADVIEW_NONE;
		pos.setSize(1920, 1080);
		// On 1920 by 1080 the animation is centred at 960, half the width, within 1 pixel.
		assertEquals(960, pos.m_AnimationRect.centerX(), 1);
		assertEquals(1620, pos.m_AnimationRect.width(), 1);
		// 1920 by 1150 is the tablet's medium layout
		pos.setSize(1920, 1150);
		assertEquals(960, pos.m_AskRect[2].centerX(), 1);
	}

	@Test
	public void gameMenu() throws Exception {
		h = GameHarness.start("Mei");
		h.newGame();
		h.awaitOwnTurn();
		int nScore = h.server().getPlayer(SEAT).m_nScore;
		// The skip price depends on the client's score and is read before skipping, then checked
		// against the server's copy.
		int nSkip = Player.getSkipScore(h.game.m_Client.m_nScore);

		shadowOf(h.game).clickMenuItem(R.id.menu_skip);
		clickDialog(AlertDialog.BUTTON_POSITIVE);
		waitUntil("the skip", () -> h.client().m_Status == Table.ST_GAMEOVER);
		assertEquals(nScore - nSkip, h.server().getPlayer(SEAT).m_nScore);

		shadowOf(h.game).clickMenuItem(R.id.menu_history);
		assertEquals(h.game.getMessage(), shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage());

		// With config 2 the difficulty dialog's neutral button selects difficulty 1.
		h.game.m_Config.m_nConfig = 2;
		shadowOf(h.game).clickMenuItem(R.id.menu_difficulty);
		clickDialog(AlertDialog.BUTTON_NEUTRAL);
		assertEquals(1, h.game.m_Client.m_nDifficulty);

		// Seated, the menu offers standing up but no seat.
		RoboMenu menu = new RoboMenu(h.game);
		h.game.onPrepareOptionsMenu(menu);
		assertNotNull(menu.findItem(R.id.menu_standup));
		assertNull(menu.findItem(R.id.menu_sitnorth));
		shadowOf(h.game).clickMenuItem(R.id.menu_standup);
		// Standing up leaves the player without a seat (-1) until the sit item answers.
		waitUntil("standing up", () -> h.game.m_Client.m_nSeat == -1);
		shadowOf(h.game).clickMenuItem(R.id.menu_sitnorth);
		waitUntil("sitting down", () -> h.game.m_Client.m_nSeat >= 0);
		assertEquals(1, h.game.m_Client.m_nSeat);
		assertEquals("North", Player.getSeatName(h.game.m_Client.m_nSeat));

		shadowOf(h.game).clickMenuItem(R.id.menu_rules);
		assertEquals(Rules.class.getName(), shadowOf(h.game).getNextStartedActivity().getComponent().getClassName());
		shadowOf(h.game).clickMenuItem(R.id.menu_help);
		assertEquals(Help.class.getName(), shadowOf(h.game).getNextStartedActivity().getComponent().getClassName());
		shadowOf(h.game).clickMenuItem(R.id.menu_settings);
		assertEquals(Settings.class.getName(), shadowOf(h.game).getNextStartedActivity().getComponent().getClassName());
		// Exit finishes the game activity itself rather than starting another.
		shadowOf(h.game).clickMenuItem(R.id.menu_exit);
		assertTrue(h.game.isFinishing());
	}
}
