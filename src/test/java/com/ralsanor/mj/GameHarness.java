package com.ralsanor.mj;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.ralsanor.mj.data.Player;
import com.ralsanor.mj.data.Table;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.function.BooleanSupplier;

/**
 * Starts the app as a player does (main menu, new user, game) and plays it through taps on the
 * game view while the game's own server thread runs.
 */
final class GameHarness {
	static final int EAST = 28, SOUTH = 29, WEST = 30, NORTH = 31, RED = 32, GREEN = 33, WHITE = 34;
	static final int SEAT = 3;

	MainMenuActivity menu;
	ActivityController<GameActivity> controller;
	GameActivity game;

	static GameHarness start(String sUserName) {
		GameHarness h = new GameHarness();
		h.menu = startMenu();
		h.menu.createNewUser(sUserName);
		h.openGame(shadowOf(h.menu).getNextStartedActivity());
		return h;
	}

	static MainMenuActivity startMenu() {
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo());
		return Robolectric.buildActivity(MainMenuActivity.class).setup().get();
	}

	void openGame(Intent intent) {
		controller = Robolectric.buildActivity(GameActivity.class, intent).setup();
		game = controller.get();
		game.m_Server.m_Table.m_Rule.m_nSpeed = 40;
	}

	void stop() {
		controller.pause().stop();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits in real time (Robolectric's clock stands still) for at most 20 s. */
	static void waitUntil(String what, BooleanSupplier condition) {
		for (int i = 0; i < 1000; i++) {
			idle();
			if (condition.getAsBoolean())
				return;
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				break;
			}
		}
		fail("timed out waiting: " + what);
	}

	static void touch(View view, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	View view() {
		return ((RelativeLayout) game.findViewById(R.id.gameLayout)).getChildAt(0);
	}

	void tap(float x, float y) {
		touch(view(), MotionEvent.ACTION_DOWN, x, y);
		touch(view(), MotionEvent.ACTION_UP, x, y);
		idle();
	}

	void tap(RectF rect) {
		tap(rect.centerX(), rect.centerY());
	}

	void tapButton(int nButton) {
		if (!game.m_ButtonShow[nButton])
			fail("button " + nButton + " is not shown");
		tap(game.m_ButtonRect[nButton]);
	}

	/** Where the player's hand shows tile i while nothing is selected. */
	PointF handTile(int i) {
		Player player = client().getPlayer(SEAT);
		float ratio = game.m_TablePosition.m_nHandRatio;
		int nMelds = player.MingGang.getSize() + player.AnGang.getSize() + player.Peng.getSize() + player.Eat.getSize();
		int nSlot = i + 3 * nMelds;
		float gap = 0;
		if (player.m_LastPai >= 0 && i > player.m_LastPai)
			nSlot--;
		if (i == player.m_LastPai) {
			nSlot = player.InHand.getSize() - 1 + 3 * nMelds;
			gap = 4;
		}
		return new PointF(game.m_TablePosition.m_nHitTestBaseX + (nSlot * 27 + gap + 13) * ratio,
				game.m_TablePosition.m_nHitTestBaseY + 18 * ratio);
	}

	void tapTile(int pai) {
		PointF p = handTile(client().getPlayer(SEAT).InHand.find(pai));
		tap(p.x, p.y);
	}

	Table client() {
		return game.m_Client.m_Table;
	}

	Table server() {
		return game.m_Server.m_Table;
	}

	static void clickDialog(int nWhich) {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(nWhich).performClick();
		idle();
	}

	/** Taps New on the table, answers the welcome dialog and waits for the deal. */
	void newGame() {
		tapButton(2);
		if (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing())
			clickDialog(AlertDialog.BUTTON_NEGATIVE);
		waitUntil("the deal", () -> client().m_Status != Table.ST_NEWTABLE && client().m_Status != Table.ST_GAMEOVER);
	}

	/** Skips the round from the game menu and starts the next one. */
	void nextRound() {
		shadowOf(game).clickMenuItem(R.id.menu_skip);
		clickDialog(AlertDialog.BUTTON_POSITIVE);
		waitUntil("the skip", () -> client().m_Status == Table.ST_GAMEOVER && game.m_ButtonShow[2]);
		newGame();
	}

	/** Passes every claim offered and deals again after a round the computers end. */
	void awaitOwnTurn() {
		waitUntil("the player's turn", () -> {
			if (ownTurn())
				return true;
			if (game.m_ButtonShow[3] && game.m_nType != 0)
				tap(game.m_ButtonRect[3]);
			else if (client().m_Status == Table.ST_GAMEOVER && server().m_Status == Table.ST_GAMEOVER && game.m_ButtonShow[2])
				newGame();
			return false;
		});
	}

	boolean ownTurn() {
		return client().m_CurPlayer == SEAT && client().m_Status == Table.ST_ZIMO && server().m_CurPlayer == SEAT
				&& server().m_Status == Table.ST_ZIMO;
	}

	/**
	 * On the player's turn, while the server waits for the player, deals the given hands (the
	 * player's own 14 tiles last drawn last) and wall to the server's and the client's table alike.
	 */
	void rig(int[][] hands, int... wall) {
		awaitOwnTurn();
		for (Table table : new Table[] { server(), client() }) {
			for (int i = 0; i < 4; i++) {
				Player player = table.getPlayer(i);
				player.InHand.removeAll();
				player.Eat.removeAll();
				player.m_EatCard.removeAll();
				player.Peng.removeAll();
				player.MingGang.removeAll();
				player.AnGang.removeAll();
				player.FirstRound = 0;
				for (int pai : hands[i])
					player.deal(pai);
				player.m_SelectPai = -1;
			}
			table.m_Pai.mjpai.removeAll();
			for (int pai : wall)
				table.m_Pai.mjpai.add(pai);
			for (int i = 0; i < 14; i++)
				table.m_Pai.mjpai.add(1 + i);
			table.m_Pai.nGangNum = 0;
		}
		game.redraw();
		idle();
	}

	/** Three sets that no claim in these games touches. */
	static final int[] SETS = { 1, 2, 3, 4, 5, 6, 16, 17, 18 };

	static int[] hand(int[] base, int... tiles) {
		int[] ret = new int[base.length + tiles.length];
		System.arraycopy(base, 0, ret, 0, base.length);
		System.arraycopy(tiles, 0, ret, base.length, tiles.length);
		return ret;
	}
}
