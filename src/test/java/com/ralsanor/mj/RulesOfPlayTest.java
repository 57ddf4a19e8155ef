/*
 * Exercises the game's data classes without any screen. It covers Player's win and claim checks on
 * hands built in the test, Rule's weights and presets, PaiArray as a ring buffer with copy and
 * archive round trip, Table's wild tile, seating on the Server, and Client's saved profile. Each
 * test starts from a fresh Table whose seat 0 is marked human, and hold replaces that player's
 * hand. As the wild-tile wrap-arounds show, tiles 1-9, 10-18 and 19-27 are the three suits, 28-31
 * the winds and 32-34 the dragons.
 */
package com.ralsanor.mj;

import static org.junit.Assert.*;

import com.ralsanor.mj.common.DirectConnect;
import com.ralsanor.mj.common.FileArchiver;
import com.ralsanor.mj.common.PaiArray;
import com.ralsanor.mj.data.Client;
import com.ralsanor.mj.data.Msg;
import com.ralsanor.mj.data.Player;
import com.ralsanor.mj.data.Rule;
import com.ralsanor.mj.data.Server;
import com.ralsanor.mj.data.Table;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The rules a round rests on: what a hand can win or claim, how a win scores, the wall's ring
 * buffer, the wild tile, and the player's saved profile.
 */
@RunWith(RobolectricTestRunner.class)
public class RulesOfPlayTest {
	private Table table;
	private Player player;

	@Before
	public void setUp() {
		Settings.m_Resources = RuntimeEnvironment.getApplication().getResources();
		table = new Table();
		player = table.getPlayer(0);
		player.m_bComputer = 0;
	}

	/**
	 * Clears the hand before dealing, so each call sets exactly the given tiles and nothing
	 * carries over from the previous hand.
	 */
	private void hold(int... tiles) {
		player.InHand.removeAll();
		for (int pai : tiles)
			player.deal(pai);
	}

	@Test
	public void winningHands() {
		// four sets and a pair, self-drawn
		hold(1, 2, 3, 5, 5, 5, 11, 12, 13, 25, 25, 25, 28, 28);
		// An argument of 0 checks the 14 tiles as held. A tile number instead checks a 13-tile
		// hand completed by that tile, as the 4, 7 and 8 cases below show.
		assertNotEquals(0, player.getHuType(0));
		assertNotEquals(0, player.canHu(0));
		// seven pairs
		hold(1, 1, 4, 4, 9, 9, 12, 12, 20, 20, 28, 28, 33, 33);
		assertNotEquals(0, player.getHuType(0) & Rule.QIDUI);
		// one suit only
		hold(1, 2, 3, 4, 5, 6, 7, 8, 9, 2, 2, 2, 9, 9);
		assertNotEquals(0, player.getHuType(0) & Rule.QINGYISE);
		// no pair
		hold(1, 2, 3, 5, 5, 5, 11, 12, 13, 25, 25, 25, 28, 29);
		assertEquals(0, player.getHuType(0));
		// on another seat's tile: 13 tiles waiting on 4 or 7
		hold(1, 2, 3, 5, 6, 11, 12, 13, 25, 25, 25, 28, 28);
		assertNotEquals(0, player.getHuType(4));
		assertNotEquals(0, player.getHuType(7));
		assertEquals(0, player.getHuType(8));
		// a self-check without a tile just drawn never wins
		hold(1, 2, 3, 5, 5, 5, 11, 12, 13, 25, 25, 25, 28, 28);
		// With no last tile recorded, canHu refuses even this complete hand, which getHuType
		// accepted above.
		player.m_LastPai = -1;
		assertEquals(0, player.canHu(0));
	}

	@Test
	public void claims() {
		// The hand holds pairs of 9 and 28, a pung of 12, and the runs 3-4 and 6-7. The 30 and 31
		// are winds, so no offered wind can start a run with them.
		hold(3, 4, 6, 7, 9, 9, 12, 12, 12, 28, 28, 30, 31);
		assertEquals(1, player.canPeng(9, null));
		assertEquals(1, player.canPeng(28, null));
		assertEquals(0, player.canPeng(3, null));
		assertEquals(1, player.canGang(12));
		assertEquals(0, player.canGang(9));
		// the offered 5 tops 3-4, sits inside 4-6, starts 6-7
		assertEquals(4 | 2 | 1, player.canEat(5, null));
		// An 8 tops 6-7, so bit 4 is set. Only that bit is checked because 8 may also fit other
		// shapes with the 7 or 9.
		assertEquals(4, player.canEat(8, null) & 4);
		assertEquals(0, player.canEat(29, null));

		hold(3, 4, 6, 7, 9, 12, 12, 12, 12, 28, 28, 30, 31, 5);
		// With four 12s held, canAnGang returns the tile of the concealed kong, both when asked
		// generally (0) and for 12 itself.
		assertEquals(12, player.canAnGang(0));
		assertEquals(12, player.canAnGang(12));
		// KaiGang 0 turns every kong off. It is set back to 1 so the exposed-kong checks that
		// follow can pass.
		player.KaiGang = 0;
		assertEquals(0, player.canAnGang(0));
		assertEquals(0, player.canGang(12));
		player.KaiGang = 1;

		// An exposed pung of 30 plus a 30 in hand makes 30 the tile for an added kong. The 31 has
		// no pung, so it gives 0.
		player.Peng.add(30);
		hold(3, 4, 6, 7, 9, 9, 12, 13, 14, 30, 31);
		assertEquals(30, player.canMingGang(0));
		assertEquals(30, player.canMingGang(30));
		assertEquals(0, player.canMingGang(31));

		// the wild tile is never claimed
		table.m_Rule.setHuValue(Rule.HUNTYPE_SELF, 0, Rule.HUNTYPE);
		// Under HUNTYPE_SELF the 9 itself is wild, so neither the 9-9 pair nor the 7-8 run may
		// claim it.
		table.m_nWild = 9;
		hold(7, 8, 9, 9, 12, 13, 14);
		assertEquals(0, player.canPeng(9, null));
		assertEquals(0, player.canEat(9, null));
	}

	@Test
	public void aComputerPlansTowardsAnAllApartHandWhileItsTilesAreLeft() {
		// 1-4-7, 2-5-8 and 3-6 of three suits and three winds; the missing 9 Dots are all unseen
		hold(1, 4, 7, 11, 14, 17, 21, 24, 28, 29, 30, 5, 15, 33);
		// Besides testing for a win, getHuType records in m_Type the hand type it aims for, even
		// though this hand is not complete.
		player.getHuType(0);
		assertEquals(Rule.SHISANBUKAO, player.m_Type);
	}

	@Test
	public void aSecondPlayerSitsOnTheLastComputerSeat() {
		Server server = new Server();
		// Seats 0..2 become human and seat 3 keeps its computer flag.
		for (int i = 0; i < 3; i++)
			server.m_Table.getPlayer(i).m_bComputer = 0;
		DirectConnect connect = new DirectConnect();
		server.directConnect(connect, "Lin");
		Msg msg = new Msg();
		msg.m_nOper = Msg.MSG_SIT_DOWN;
		// The request names seat 0, which is held by a human, so the join is expected on seat 3
		// instead.
		msg.m_nNumber = 0;
		connect.sendToServer(msg);
		server.serverProcess();
		assertEquals("Lin", server.m_Table.getPlayer(3).Name);
		assertNotEquals("Lin", server.m_Table.getPlayer(0).Name);
	}

	@Test
	public void scoring() {
		Rule rule = new Rule();
		// Beijing weights: all pungs 2, one suit 5, last tile 3, capped at the maximum of 20
		assertEquals(2, rule.getTotal(Rule.PENGPENGHU, 0));
		// Weights multiply: 2 * 5 = 10, and with the last tile 10 * 3 = 30, which the maximum
		// holds at 20.
		assertEquals(10, rule.getTotal(Rule.PENGPENGHU | Rule.QINGYISE, 0));
		assertEquals(20, rule.getTotal(Rule.PENGPENGHU | Rule.QINGYISE, Rule.HAIDI));
		assertEquals(1, rule.getTotal(Rule.PIHU, 0));
		// A maximum of 0 lets the product through uncapped, so the same win now scores the full
		// 30.
		rule.setHuValue(0, 0, Rule.MAX_HU);
		assertEquals(30, rule.getTotal(Rule.PENGPENGHU | Rule.QINGYISE, Rule.HAIDI));
		// under the wild rule a wild kong scores its own weight alone
		rule.initWild();
		assertEquals(rule.getHuValue(Rule.HUNGANG, 0), rule.getTotal(Rule.HUNGANG | Rule.QINGYISE, Rule.HAIDI));
		// sharedDefault returns the shared preset that matches the rule's current contents.
		assertEquals(Rule.sharedWild(), Rule.sharedDefault(rule));
		rule.initBeijing();
		assertEquals(Rule.sharedBeijing(), Rule.sharedDefault(rule));
	}

	@Test
	public void wallRingBuffer() {
		PaiArray ary = new PaiArray();
		for (int i = 0; i < 200; i++)
			ary.add(i % 34 + 1);
		for (int i = 0; i < 150; i++)
			ary.removeAt(0);
		for (int i = 0; i < 100; i++)
			ary.add(i % 34 + 1);
		// 150 left, wrapped past the end of the 217 slots
		assertEquals(150, ary.getSize());
		// The first tile left is the 151st added (i = 150), that is 150 % 34 + 1 = 15.
		assertEquals(150 % 34 + 1, ary.getAt(0));
		ary.insert(99, 3);
		assertEquals(99, ary.getAt(3));
		assertEquals(151, ary.getSize());
		assertTrue(ary.remove(99));
		assertFalse(ary.remove(99));
		assertEquals(-1, ary.find(99));
		assertEquals(150, ary.getSize());
		// Tile 1 appears where i % 34 == 0: once among the surviving first batch (i = 170) and
		// three times in the second (0, 34, 68), 4 in all.
		assertEquals(4, ary.getCardCount(1));

		// a copy of the wrapped array, more than 127 tiles, reads back the same
		PaiArray copy = new PaiArray();
		copy.copy(ary);
		FileArchiver ar = new FileArchiver();
		copy.serialize(ar);
		PaiArray read = new PaiArray();
		assertTrue(read.serialize(new FileArchiver(ar.getData())));
		assertEquals(150, read.getSize());
		for (int i = 0; i < 150; i++)
			assertEquals(ary.getAt(i), read.getAt(i));

		// the wall keeps its last 14 tiles
		table.m_Pai.newGame();
		// The 122 draws are 136 - 14; the next draw past them returns 0.
		assertEquals(136, table.m_Pai.getSize());
		for (int i = 0; i < 122; i++)
			assertNotEquals(0, table.m_Pai.getNext());
		assertEquals(0, table.m_Pai.getNext());
	}

	@Test
	public void wildTile() {
		table.m_Rule.setHuValue(Rule.HUNTYPE_NO, 0, Rule.HUNTYPE);
		table.m_nWild = 5;
		// With HUNTYPE_NO, the wild type reads 0 whatever m_nWild holds.
		assertEquals(0, table.m_Rule.getHuValue(0, Rule.HUNTYPE));
		table.m_Rule.setHuValue(Rule.HUNTYPE_SELF, 0, Rule.HUNTYPE);
		assertEquals(5, table.getWild());
		table.m_Rule.setHuValue(Rule.HUNTYPE_UP, 0, Rule.HUNTYPE);
		// HUNTYPE_UP makes the tile after m_nWild wild, wrapping inside its group: 9 goes to 1, 27
		// to 19, the winds 31 to 28, and the dragons 34 to 32.
		int[][] up = { { 5, 6 }, { 9, 1 }, { 27, 19 }, { 28, 29 }, { 31, 28 }, { 32, 33 }, { 34, 32 } };
		for (int[] c : up) {
			table.m_nWild = c[0];
			assertEquals(c[1], table.getWild());
		}
		table.m_Rule.setHuValue(Rule.HUNTYPE_DOWN, 0, Rule.HUNTYPE);
		// HUNTYPE_DOWN takes the tile before, wrapping the other way: 10 goes to 18, 28 to 31, 32
		// to 34.
		int[][] down = { { 5, 4 }, { 10, 18 }, { 28, 31 }, { 32, 34 }, { 33, 32 } };
		for (int[] c : down) {
			table.m_nWild = c[0];
			assertEquals(c[1], table.getWild());
		}
	}

	@Test
	public void profileSavesAndLoads() {
		MainMenuActivity menu = GameHarness.startMenu();
		Client client = menu.m_Client;
		client.m_sUserName = "Mei";
		client.m_nMusicVolume = 70;
		client.m_nThrowType = Client.THROWTYPE_PUSH;
		client.m_nEnglishVoice[2] = 5;
		client.m_nDifficulty = 1;
		client.m_Table.m_Rule.m_nSpeed = 15;
		client.m_Table.m_Rule.m_nBase = 40;
		// The score and money read back into m_nScore and m_nMoney are set on seat 3's player
		// here, so the profile takes them from that seat.
		client.m_Table.getPlayer(3).m_nScore = 1234;
		client.m_Table.getPlayer(3).Money = 2345;
		client.m_Table.getPlayer(3).InHand.add(7);
		client.m_nWin = 3;
		client.save(true);

		Client read = new Client(menu);
		assertTrue(read.load());
		assertEquals("Mei", read.m_sUserName);
		assertEquals(70, read.m_nMusicVolume);
		assertEquals(Client.THROWTYPE_PUSH, read.m_nThrowType);
		assertEquals(5, read.m_nEnglishVoice[2]);
		assertEquals(1, read.m_nDifficulty);
		assertEquals(15, read.m_Table.m_Rule.m_nSpeed);
		assertEquals(40, read.m_Table.m_Rule.m_nBase);
		assertEquals(1234, read.m_nScore);
		assertEquals(2345, read.m_nMoney);
		assertEquals(3, read.m_nWin);
		assertEquals(7, read.m_Table.getPlayer(3).InHand.getAt(0));

		// a cut file does not load
		menu.deleteFile("default.usr");
		// A four-byte file is too short to hold the profile, and load must report false rather
		// than return partial values.
		new FileArchiver(new byte[] { 13, 0, 0, 0 }).writeToFile("default.usr", menu);
		assertFalse(new Client(menu).load());
	}
}
