/*
 * Holds the state of one four-seat game of pai and draws it: four Player objects, the wall in
 * m_Pai, the Rule, the seat to move, the status and the wild indicator. initTable resets seats and
 * money. newGame optionally rigs one hand through useItem, tops every hand up to 13 and gives
 * m_Zhuang one more. serialize writes or reads the same fields in a fixed order, and copy reuses
 * it for an in-memory clone. drawTable paints the table layer and then every queued dialog,
 * reading layout and dialog state from the static Settings.m_GameView and routing each pai through
 * drawCard and drawPaiImage, while getSafeNumber, getDanger, getSafe and exist score pai from
 * hands, discards and melds.
 */
package com.ralsanor.mj.data;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import com.ralsanor.mj.GameActivity;
import com.ralsanor.mj.R;
import com.ralsanor.mj.Settings;
import com.ralsanor.mj.common.FileArchiver;
import com.ralsanor.mj.common.PaiArray;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Construction calls initTable, but m_Client is not created here; it has to be assigned before
 * isUserVisible, the chat branch of drawTable or its no-seat prompt is reached.
 */
public class Table
{
	/**
	 * m_Status holds one of the ST_ values and is serialized as a plain int; the SHOW_ values are
	 * the pos argument of drawCard, where each BACK code and its SMALL code draw the same image
	 * and any other value draws nothing.
	 */
	public static final int 
		// table status
		ST_ZIMO = 0, 
		ST_GAMEOVER = 1, 
		ST_GANGCI = 2, 
		ST_PENG = 3, 
		ST_EAT = 4, 
		ST_NEWTABLE = 5, 
		ST_WAITING = 6,
	
		// show pai class
		SHOW_EAST = 1, 
		SHOW_NORTH = 2, 
		SHOW_WEST = 3, 
		SHOW_SOUTH = 4, 
		SHOW_EAST_HIDE = 5, 
		SHOW_NORTH_HIDE = 6, 
		SHOW_WEST_HIDE = 7, 
		SHOW_SOUTH_HIDE = 8, 
		SHOW_EAST_BACK = 9, 
		SHOW_NORTH_BACK = 10, 
		SHOW_WEST_BACK = 11, 
		SHOW_SOUTH_BACK = 12, 
		SHOW_EAST_SYMBOL = 13, 
		SHOW_NORTH_SYMBOL = 14, 
		SHOW_WEST_SYMBOL = 15, 
		SHOW_SOUTH_SYMBOL = 16, 
		SHOW_EAST_SMALL = 17, 
		SHOW_NORTH_SMALL = 18, 
		SHOW_WEST_SMALL = 19, 
		SHOW_SOUTH_SMALL = 20, 
		SHOW_SOUTH_HAND = 21, 
		SHOW_ZHUANG = 22;

	// function flag
	// auto functions
	public static final int 
		FLAG_AUTO_PLAY = 0x01, 
		FLAG_AUTO_HU = 0x02, 
		FLAG_AUTO_GANG = 0x04, 
		FLAG_AUTO_EAT = 0x08, 
		FLAG_AUTO_PENG = 0x10, 
		FLAG_AUTO_CHANGE = 0x20, 
		FLAG_AUTO_STOP = 0x40;

	// drawing ratios
	public static final float 
		ENLARGE_RATE = 1.6f,
		IPAD_RATIO = 2.4f,
		IPAD_PIC_RATIO = 1.5f,
		IPAD_OTHER_RATIO = 1.2f,
		IPAD_WASTE_RATIO = 1.0f,
		IPHONE_HAND_RATIO = 1.2f,
		IPHONE_OTHER_RATIO = 1.0f,
		IPHONE_WASTE_RATIO = 0.7f,
		IPHONE_BUTTON_RATIO = 1.6f;

	/**
	 * Set to ST_NEWTABLE by initTable and to ST_ZIMO by newGame; drawTable skips the wall while it
	 * is ST_NEWTABLE and shows m_sFinish only while it is ST_GAMEOVER.
	 */
	public int m_Status;
	/**
	 * Zero means no pai is on offer; any other value is drawn enlarged beside m_CurPlayer together
	 * with the m_nChiType choices.
	 */
	public int m_nAskPai;
	/**
	 * Seat index 0 to 3 used to index m_Player; newGame sets it to m_Zhuang.
	 */
	public int m_CurPlayer;
	/**
	 * The seat that newGame gives the fourteenth pai and the first move; it also shifts the
	 * m_Start calculation.
	 */
	public int m_Zhuang;
	public int m_LastZhuang;
	/**
	 * Derived from the random rolls in newGame and saved and restored by serialize.
	 */
	public int m_Start;
	/**
	 * newGame resets this to 0 and m_GenZhuang to 1; neither is part of the serialize stream, so
	 * copy leaves them as they were.
	 */
	public int m_GangFei;
	public int m_GenZhuang;
	
	// variable for eat
	public int m_nSelectedChiType;
	/**
	 * Number of valid entries in m_nChiType; addChiType stores at this index, so more than three
	 * additions before clearChiType would run past the array.
	 */
	public int m_nChiTypeCount;
	/**
	 * drawTable understands 1, 2 and 4 here: 1 shows m_nAskPai+1 and +2, 2 shows -1 and +1, 4
	 * shows -2 and -1, so asking pai 5 with type 2 shows 4 and 6.
	 */
	public int m_nChiType[] = new int[3];

	/**
	 * Starting Money and LastMoney given to every seat by initTable; newGame does not touch money.
	 */
	public static final int MONEY_BASE = 1000;
	/**
	 * Indexed by seat 0 to 3; initTable replaces all four objects, so references taken earlier no
	 * longer belong to this table's seats.
	 */
	public Player[] m_Player = new Player[4];
	/**
	 * The wall; drawTable counts only pai beyond the last 14 as remaining, and removeCard inserts
	 * returned pai only ahead of those 14.
	 */
	public Pai m_Pai = new Pai();
	/**
	 * Per-seat flag written by setShow and cleared by initTable.
	 */
	public boolean[] m_Show = new boolean[4];
	public Rule m_Rule = new Rule();
	/**
	 * Must be set by the owner; this class reads its m_nSeat for chat placement, the no-seat
	 * prompt and isUserVisible.
	 */
	public Client m_Client;
	
	/**
	 * m_sFinish is shown only at ST_GAMEOVER, with m_sMessage beneath it when that is not empty;
	 * m_sLevel and m_sChat use the same message area only when no earlier branch in drawTable
	 * applies.
	 */
	public String m_sFinish = "";
	public String m_sMessage = "";
	public String m_sLevel = "";
	public String m_sChat = "";
	/**
	 * A chat bubble is drawn only while this is above zero and m_sChat is not empty.
	 */
	public long m_tChat;
	/**
	 * -1 means no animation. Otherwise the frame shown is image m_nAnimation + Client.IMAGE_HU1, and the value
	 * must stay within the 14 entries of the delay table in drawTable.
	 */
	public int m_nAnimation;
	/**
	 * When true while an animation frame is drawn, drawTable schedules one timer and clears the
	 * flag, so repeated repaints of the same frame start only one timer.
	 */
	public boolean m_bStartNext;
	/**
	 * The indicator pai taken from the wall by newGame, or 0 when the wild rule is off; getWild
	 * derives the actual wild pai from it.
	 */
	public int m_nWild;
	
	public Table()
	{
		initTable();
	}

	public boolean isUserVisible(int nSeat)
	{
		return (nSeat == m_Client.m_nSeat);
	}

	public Player getPlayer(int nSeat)
	{
		// No range check; a seat outside 0 to 3 throws.
		return m_Player[nSeat];
	}

	/**
	 * Full reset including money, unlike newGame, which only restarts the hand.
	 */
	public void initTable()
	{
		// game is not started now
		for (int i = 0; i < 4; i++)
		{
			m_Player[i] = new Player();
			m_Player[i].Seat = i;
			m_Player[i].m_Table = this;

			m_Player[i].newGame();
			m_Player[i].Money = MONEY_BASE;
			m_Player[i].LastMoney = MONEY_BASE;
			m_Player[i].setSocket(null);
			m_Show[i] = false;
		}
		m_CurPlayer = 0;
		m_Zhuang = 0;
		m_LastZhuang = 0;
		// ST_NEWTABLE keeps drawTable from drawing the wall and its counter.
		m_Status = ST_NEWTABLE;
		m_nAskPai = 0;
		clearChiType();
		m_tChat = 0;
		m_nWild = 0;
		// -1 stops drawTable from drawing any animation frame.
		m_nAnimation = -1;
	}

	/**
	 * nPaiType and nLevel choose and weaken a rigged hand for seat nSeat through useItem; nPaiType
	 * 0 or a negative seat skips it. Each roll is the sum of two values 1 to 6, so x is 2 to 12
	 * and y is x plus another 2 to 12.
	 */
	public void newGame(int nPaiType, int nLevel, int nSeat)
	{
		int x = Settings.rand.nextInt(6) + Settings.rand.nextInt(6) + 2;
		int y = Settings.rand.nextInt(6) + Settings.rand.nextInt(6) + 2 + x;
		// The index (x-1+m_Zhuang)%4 is scaled by 34 and 2*y is taken off; with x=7, y=12 and
		// m_Zhuang 0 this is 34+2*34-24 = 78.
		m_Start = (34 + ((x - 1 + m_Zhuang) % 4) * 34) - (y * 2);

		// The wall is reset before the players, so every deal below draws from a fresh wall.
		m_Pai.newGame();
		for (int i = 0; i < 4; i++)
			m_Player[i].newGame();

		// A positive HUNTYPE turns the wild rule on; the indicator is drawn before any hand is
		// dealt, so that copy is not dealt to anyone.
		int nType = m_Rule.getHuValue(0, Rule.HUNTYPE);
		if (nType > 0)
			m_nWild = m_Pai.getNext();
		else
			m_nWild = 0;

		if (nPaiType > 0 && nSeat >= 0)
		{
			// useItem runs before normal dealing, so the pai it gives stay in the hand and the
			// loop below only adds pai until 13 are held.
			useItem(nPaiType, nLevel, m_Player[nSeat]);
			// On hard difficulty a rigged hand also clears m_bCalculateScore for that seat.
			if (m_Player[nSeat].m_nDifficulty == Client.DIFFICULTY_HARD)
				m_Player[nSeat].m_bCalculateScore = 0;
		}
		
		for (int i = 0; i < 4; i++)
		{
			// Tops up each hand from the wall until it holds 13 pai; a hand that useItem already
			// filled to 13 or more receives nothing here.
			while (m_Player[i].InHand.getSize() < 13)
			{
				m_Player[i].deal(m_Pai.getNext());
			}
			// -1 marks no last and no selected pai.
			m_Player[i].m_LastPai = -1;
			m_Player[i].m_SelectPai = -1;
		}
		// Only m_Zhuang gets a fourteenth pai, which matches the first turn going to that seat
		// with status ST_ZIMO.
		m_Player[m_Zhuang].deal(m_Pai.getNext());

		// init game state
		m_CurPlayer = m_Zhuang;
		m_LastZhuang = m_Zhuang;
		m_Status = ST_ZIMO;

		m_GangFei = 0;
		m_GenZhuang = 1;
		m_nAskPai = 0;
	}

	/**
	 * Reads or writes in one fixed order: four players, wall, six table ints, then the rule, and a
	 * reader must consume the stream in exactly this order. Returns false at the first part that
	 * fails or on an IOException, and fields already read keep their new values.
	 */
	public synchronized boolean serialize(FileArchiver ar)
	{
		try
		{
			for (int i = 0; i < 4; i++)
			{
				if (!m_Player[i].serialize(ar))
					return false;
			}
			if (!m_Pai.serialize(ar))
				return false;
			if (ar.isStoring)
			{
				ar.writeInt(m_Zhuang);
				ar.writeInt(m_LastZhuang);
				ar.writeInt(m_CurPlayer);
				ar.writeInt(m_Status);
				ar.writeInt(m_Start);
				ar.writeInt(m_nWild);
			}
			else
			{
				// The version is taken from player 0 after its serialize step above has run, and
				// the wild field is read only for version 6 or later.
				int nVersion = m_Player[0].m_nVersion;

				m_Zhuang = ar.readInt();
				m_LastZhuang = ar.readInt();
				m_CurPlayer = ar.readInt();
				m_Status = ar.readInt();
				m_Start = ar.readInt();
				// Older streams carry no wild field, and m_nWild then keeps whatever value it had.
				if (nVersion >= 6)
					m_nWild = ar.readInt();
			}
			if (!m_Rule.serialize(ar))
				return false;
		}
		catch (IOException e)
		{
			return false;
		}
		return true;
	}

	/**
	 * Does nothing when Settings.getImage returns null; the whole bitmap is stretched to fill
	 * rect, ignoring its aspect ratio.
	 */
	public void drawImage(Canvas canvas, int nImage, RectF rect, float alpha)
	{
		Bitmap bitmap = Settings.getImage(nImage);
		if (bitmap != null)
		{
			Paint paint = null;
			// Alpha below 1 builds a Paint with alpha round(255*alpha), so 0.5 gives 128; at 1 or
			// above a null Paint draws fully opaque.
			if (alpha < 1.0)
			{
				paint = new Paint();
				paint.setAlpha(Math.round(255 * alpha));
			}
			Matrix matrix = new Matrix();
			RectF src = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
			matrix.setRectToRect(src, rect, Matrix.ScaleToFit.FILL);
			canvas.drawBitmap(bitmap, matrix, paint);
		}
	}

	public void drawImage(Canvas canvas, int nImage, RectF rect)
	{
		drawImage(canvas, nImage, rect, 1.0f);
	}

	public void drawSlotImage(Canvas canvas, int nItem, int nSpeed, RectF dst)
	{
		// The bitmap comes from Settings.getSlotImage for this item and speed; a null result draws
		// nothing.
		Bitmap bitmap = Settings.getSlotImage(nItem, nSpeed);
		if (bitmap != null)
		{
			Matrix matrix = new Matrix();
			RectF src = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
			
			matrix.setRectToRect(src, dst, Matrix.ScaleToFit.FILL);
			canvas.drawBitmap(bitmap, matrix, null);
		}
	}

	public void drawImage(Canvas canvas, int nImage, PointF offset, RectF rect, float ratio)
	{
		drawImage(canvas, nImage, offset, rect, ratio, 1.0f);
	}

	/*
	 * for drawing special image
	 */
	public void drawImage(Canvas canvas, int nImage, PointF offset, RectF rect, float ratio, float alpha)
	{
		// Here rect is the bitmap's nominal size rather than a screen position: the matrix maps
		// rect onto a box at offset whose size is rect scaled by ratio, so a 250 by 212 rect at
		// ratio 1.2 fills 300 by 254.4 from offset.
		Bitmap bitmap = Settings.getImage(nImage);
		if (bitmap != null)
		{
			Paint paint = null;
			if (alpha < 1.0)
			{
				paint = new Paint();
				paint.setAlpha(Math.round(255 * alpha));
			}
			Matrix matrix = new Matrix();
			RectF dst = new RectF(offset.x, offset.y, offset.x + (rect.right - rect.left) * ratio, offset.y + (rect.bottom - rect.top) * ratio);
			
			matrix.setRectToRect(new RectF(rect), dst, Matrix.ScaleToFit.FILL);
			canvas.drawBitmap(bitmap, matrix, paint);
		}
	}

	/*
	 * for pai draw
	 */
	public void drawPaiImage(Canvas canvas, int nImage, int pai, RectF rect, float ratio, float alpha, boolean bHun)
	{
		// The card keeps rect's top-left corner and its size is scaled by ratio; nImage picks the
		// image set for a facing and pai picks the face, and the bitmap is used without a null
		// check.
		Paint paint = null;
		if (alpha < 1.0)
		{
			paint = new Paint();
			paint.setAlpha(Math.round(255 * alpha));
		}
		RectF dst = new RectF(rect.left, rect.top, rect.left + (rect.right - rect.left) * ratio, rect.top + (rect.bottom - rect.top) * ratio);
		Bitmap bitmap = Settings.getPaiImage(nImage, pai);
		RectF src = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
		
		Matrix matrix = new Matrix();
		matrix.setRectToRect(src, dst, Matrix.ScaleToFit.FILL);
		canvas.drawBitmap(bitmap, matrix, paint);

		// The wild marker is drawn only when bHun is set, an indicator exists and this pai equals
		// getWild(); its 57 by 57 source at ratio*0.15 is about 8.6*ratio wide, inset 3*ratio from
		// the corner.
		if (bHun && m_nWild > 0 && pai == getWild())
			drawImage(canvas, Client.IMAGE_WILD, new PointF(rect.left + 3 * ratio, rect.top + 3 * ratio), new RectF(0, 0, 57, 57), ratio * 0.15f, alpha);
	}

	// draw a pai list, values over 40 are gaps and a zero ends the list
	public void drawDetail(Canvas canvas, int[] pai, int nWidth)
	{
		// Zero stops, values above 40 only add a 4-pixel gap, negative values are drawn by
		// absolute value as SHOW_SOUTH_HAND and positive ones as SHOW_SOUTH. Pai are 27 apart and
		// wrap 40 lower before drawing once basex passes nWidth-37; with nWidth 300 that happens
		// at basex 280, so ten pai fit per row.
		int nCount = pai.length;
		int basex = 10, basey = 0;

		for (int i = 0; i < nCount; i++)
		{
			int nPai = pai[i];
			if (nPai == 0)
				break;
			if (nPai > 40)
			{
				basex += 4;
				continue;
			}
			int nPos = SHOW_SOUTH;
			if (nPai < 0)
			{
				nPai = -nPai;
				nPos = SHOW_SOUTH_HAND;
			}
			if (basex > nWidth - 37) // next line
			{
				basex = 10;
				basey += 40;
			}

			drawCard(canvas, nPai, nPos, basex, basey, 1.0f);
			basex += 27;
		}
	}

	// draw all remaining wall pai
	public void drawDiPai(Canvas canvas)
	{
		// Shows the wall face up in stored order: first the pai before the last 14, then, after a
		// 10-pixel gap, the final 14 on a fresh row. Rows wrap after drawing once basex passes
		// 270, which with a 27 step from 10 gives ten pai per row. When 14 or fewer remain only
		// the second loop runs.
		int nCount = m_Pai.getSize();
		int basex = 10, basey = 0;
		int nLeft = 0;
		if (nCount > 14)
		{
			nLeft = (nCount - 14);
			for (int i = 0; i < nLeft; i++)
			{
				drawCard(canvas, m_Pai.mjpai.getAt(i), SHOW_SOUTH, basex, basey, 1.0f);
				basex += 27;
				if (basex > 270) // next line
				{
					basex = 10;
					basey += 40;
				}
			}
			// A partly filled row still needs a new line; a row that just wrapped has already
			// moved down.
			if (basex > 10)
				basey += 40;
			basex = 10;
			basey += 10;
		}
		for (int i = nLeft; i < nCount; i++)
		{
			drawCard(canvas, m_Pai.mjpai.getAt(i), SHOW_SOUTH, basex, basey, 1.0f);
			basex += 27;
			if (basex > 270) // next line
			{
				basex = 10;
				basey += 40;
			}
		}
	}

	/**
	 * basex and basey go only to each player's drawWaste and drawHand; the wall, message and
	 * dialog positions come from Settings.m_GameView.m_TablePosition.
	 */
	public void drawTable(Canvas canvas, int basex, int basey)
	{
		// The table layer is drawn only when no dialog is queued or the first queued dialog id is
		// below 2; the dialog loop after it runs in every case.
		Integer nDialog = 0;
		int nSize = Settings.m_GameView.m_aDialogs.size();
		if (nSize > 0)
			nDialog = Settings.m_GameView.m_aDialogs.get(0);

		// draw background
		if (nDialog < 2)
		{
			int nLeft;
			if (m_Status != ST_NEWTABLE)
			{
				// Two layers of backs per slot, the upper one shifted 2 right and 3 up; slots are
				// drawn right to left, so each left slot is painted over its right neighbour where
				// they meet.
				for (int i = Settings.m_GameView.m_TablePosition.m_nDiPaiCount - 1; i >= 0; i--)
				{
					drawCard(canvas, 1, SHOW_SOUTH_BACK, Settings.m_GameView.m_TablePosition.m_nDiPaiBaseX + i * 27 * Settings.m_GameView.m_TablePosition.m_nDiPaiRatio, 
							Settings.m_GameView.m_TablePosition.m_nDiPaiBaseY, Settings.m_GameView.m_TablePosition.m_nDiPaiRatio);
					drawCard(canvas, 1, SHOW_SOUTH_BACK, Settings.m_GameView.m_TablePosition.m_nDiPaiBaseX + (i * 27 + 2) * Settings.m_GameView.m_TablePosition.m_nDiPaiRatio, 
							Settings.m_GameView.m_TablePosition.m_nDiPaiBaseY - 3.0f * Settings.m_GameView.m_TablePosition.m_nDiPaiRatio, Settings.m_GameView.m_TablePosition.m_nDiPaiRatio);
				}

				// The indicator sits at slot count/2-1, raised by 6, and the derived wild, when it
				// differs, sits at the next slot at alpha 0.6; with 17 slots these are slots 7 and
				// 8.
				if (m_nWild > 0)
				{
					if (m_nWild != getWild())
						drawCard(canvas, getWild(), SHOW_SOUTH, Settings.m_GameView.m_TablePosition.m_nDiPaiBaseX + (Settings.m_GameView.m_TablePosition.m_nDiPaiCount / 2 * 27 + 4) * Settings.m_GameView.m_TablePosition.m_nDiPaiRatio, Settings.m_GameView.m_TablePosition.m_nDiPaiBaseY - 6.0f * Settings.m_GameView.m_TablePosition.m_nDiPaiRatio,
									Settings.m_GameView.m_TablePosition.m_nDiPaiRatio, 0.6f);
					drawCard(canvas, m_nWild, SHOW_SOUTH, Settings.m_GameView.m_TablePosition.m_nDiPaiBaseX + ((Settings.m_GameView.m_TablePosition.m_nDiPaiCount / 2 - 1) * 27 + 4) * Settings.m_GameView.m_TablePosition.m_nDiPaiRatio, 
									Settings.m_GameView.m_TablePosition.m_nDiPaiBaseY - 6.0f * Settings.m_GameView.m_TablePosition.m_nDiPaiRatio, 
									Settings.m_GameView.m_TablePosition.m_nDiPaiRatio);
				}
				
				// The final 14 wall pai are not counted, and nothing is shown once 14 or fewer
				// remain.
				nLeft = m_Pai.getSize() - 14;
				if (nLeft > 0)
					drawText(canvas, Integer.toString(nLeft), Settings.m_GameView.m_TablePosition.m_nDiPaiTextX, Settings.m_GameView.m_TablePosition.m_nDiPaiTextY, Color.YELLOW);
			}

			// draw pai
			float ratio = Settings.m_GameView.m_TablePosition.m_nHandRatio;
			// With a seat, the order (seat+1)%4 up to seat puts the client's own seat last; with a
			// negative seat the order is 0 to 3. All wastes are drawn before any hand, so hands
			// cover wastes.
			for (int i = 0; i < 4; i++) // draw waste pai first
			{
				int nPos = i;
				if (Settings.m_GameView.m_Client.m_nSeat >= 0)
					nPos = (Settings.m_GameView.m_Client.m_nSeat + i + 1) % 4;
				m_Player[nPos].drawWaste(canvas, basex, basey);
			}
			for (int i = 0; i < 4; i++) // draw hand pai
			{
				int nPos = i;
				if (Settings.m_GameView.m_Client.m_nSeat >= 0)
					nPos = (Settings.m_GameView.m_Client.m_nSeat + i + 1) % 4;
				m_Player[nPos].drawHand(canvas, basex, basey);
			}

			if (m_nAskPai != 0) // asked pai and its eat choices
			{
				// The asked pai is drawn at 1.6 times the hand ratio at m_CurPlayer's ask rect,
				// and the chi choices start right after it with a 10*ratio gap.
				RectF rect = m_Player[m_CurPlayer].getAskPaiRect();
				float basex1 = rect.left, basey1 = rect.top;
				drawCard(canvas, m_nAskPai, SHOW_SOUTH, basex1, basey1, ratio * 1.6f);
				basex1 += (rect.right - rect.left) + 10 * ratio;

				rect = Settings.m_GameView.m_TablePosition.m_HandRect[4];
				// The choice row sits 40*ratio above hand rect 4; each choice is two pai and
				// advances 60*ratio.
				basey1 = rect.top - 40 * ratio;

				for (int i = 0; i < m_nChiTypeCount; i++)
				{
					int nCard1 = 0, nCard2 = 0, nIndex = i;
					switch (m_nChiType[nIndex])
					{
					case 1:
						nCard1 = m_nAskPai + 1;
						nCard2 = m_nAskPai + 2;
						break;
					case 2:
						nCard1 = m_nAskPai - 1;
						nCard2 = m_nAskPai + 1;
						break;
					case 4:
						nCard1 = m_nAskPai - 2;
						nCard2 = m_nAskPai - 1;
						break;
					}
					// The choice at m_nSelectedChiType is drawn at full ratio and the others at
					// 0.8, which marks the selection.
					float ratioCard = (float)(ratio * 0.8);
					if (m_nSelectedChiType == nIndex)
						ratioCard = ratio * 1.0f;
					drawCard(canvas, nCard1, SHOW_SOUTH, basex1, basey1, ratioCard);
					drawCard(canvas, nCard2, SHOW_SOUTH, basex1 + 27 * ratioCard, basey1, ratioCard);
					basex1 += 60 * ratio;
				}
			}

			// Only one of these panels is drawn, in priority order: finish text at game over,
			// level text, chat, then a menu prompt when the client has no seat.
			float x = Settings.m_GameView.m_TablePosition.m_nMessageTextX;
			float y = Settings.m_GameView.m_TablePosition.m_nMessageTextY;
			if (m_Status == ST_GAMEOVER && m_sFinish != null && m_sFinish.length() > 0)
			{
				drawImage(canvas, Client.IMAGE_CLOUD, new PointF(x, y), new RectF(0, 0, 250, 212), ratio);
				// With a message, m_sFinish takes the upper band of the cloud and m_sMessage the
				// band below in purple; without one, m_sFinish gets a larger box.
				if (m_sMessage.length() > 0)
				{
					drawText(canvas, m_sFinish, new RectF(x + 54 * ratio, y + 73 * ratio, x + 210 * ratio, y + 113 * ratio), Color.BLACK);
					drawText(canvas, m_sMessage, new RectF(x + 40 * ratio, y + 113 * ratio, x + 218 * ratio, y + 175 * ratio), Color.rgb(128,
									0, 128));
				}
				else
				{
					drawText(canvas, m_sFinish, new RectF(x + 40 * ratio, y + 60 * ratio, x + 196 * ratio, y + 140 * ratio), Color.BLACK);
				}
			}
			else if (m_sLevel != null && m_sLevel.length() > 0)
			{
				drawImage(canvas, Client.IMAGE_LEVEL, new PointF(x, y), new RectF(0, 0, 773, 556), ratio / 3);
				drawText(canvas, m_sLevel, new RectF(x + 40 * ratio, y + 60 * ratio, x + 196 * ratio, y + 140 * ratio), Color.BLACK);
			}
			else if (m_tChat > 0 && m_sChat != null && m_sChat.length() > 0)
			{
				int nImageID = Client.IMAGE_CLOUD;

				// Chat is matched as "name:text", and an index above 0 requires a non-empty name.
				// The three other seats are searched in turn order, and i picks the bubble
				// position m_ChatX[i+1] and the side of its tail.
				int nIndex = m_sChat.indexOf(':');
				if (nIndex > 0)
				{
					String sName = m_sChat.substring(0, nIndex);
					for (int i = 0; i < 3; i++)
					{
						int pos = (m_Client.m_nSeat + i + 1) % 4;
						if (m_Player[pos].Name.compareTo(sName) == 0)
						{
							// -1 marks the bubble as drawn, so the cloud fallback below is
							// skipped; no colon, an empty name or a name not found among the other
							// three seats leaves the cloud.
							nImageID = -1;
							float w = Settings.m_GameView.m_TablePosition.m_ChatW;
							x = Settings.m_GameView.m_TablePosition.m_ChatX[i + 1];
							y = Settings.m_GameView.m_TablePosition.m_ChatY[i + 1];

							ArrayList<String> sLines = new ArrayList<String>();
							PointF sizeChat = getTextSize(canvas, m_sChat, w, sLines);
							// For i == 0 a bubble narrower than w is shifted right, so its right
							// edge, where the tail sits, stays at a fixed place.
							if (i == 0 && sizeChat.x < w)
								x += (w - sizeChat.x);
							// Text is inset 5 pixels, and the background is 10 pixels larger than
							// the measured text on each axis.
							RectF rectChat = new RectF(x + 5, y + 5, x + 5 + sizeChat.x, y + 5 + sizeChat.y);
							RectF rectBack = new RectF(x, y, x + sizeChat.x + 10, y + sizeChat.y + 10);
							Path path = new Path();
							path.addRoundRect(rectBack, 5, 5, Path.Direction.CW);
							// Tail triangle: right edge for i 0, top for i 1, left edge for i 2.
							if (i == 0)
							{
								path.moveTo(x + sizeChat.x + 5, y);
								path.lineTo(x + sizeChat.x + 15, y + 5);
								path.lineTo(x + sizeChat.x + 5, y + 10);
							}
							else if (i == 1)
							{
								path.moveTo(x, y + 5);
								path.lineTo(x + 5, y - 5);
								path.lineTo(x + 10, y + 5);
							}
							else
							{
								path.moveTo(x + 5, y + 10);
								path.lineTo(x - 5, y + 5);
								path.lineTo(x + 5, y);
							}

							Paint paint = new Paint();
							paint.setColor(Color.YELLOW);
							paint.setStyle(Paint.Style.FILL);
							canvas.drawPath(path, paint);

							drawText(canvas, sLines, rectChat, Color.BLACK);
							break;
						}
					}
				}
				if (nImageID > 0)
				{
					drawImage(canvas, nImageID, new PointF(x, y), new RectF(0, 0, 250, 212), ratio);
					drawText(canvas, m_sChat, new RectF(x + 40 * ratio, y + 100 * ratio, x + 196 * ratio, y + 180 * ratio), Color.BLACK);
				}
			}
			else if (m_Client.m_nSeat < 0)
			{
				drawImage(canvas, Client.IMAGE_CLOUD, new PointF(x, y), new RectF(0, 0, 250, 212), ratio);
				drawText(canvas, Settings.m_Resources.getString(R.string.STRING_SELECT_MENU), new RectF(x + 40 * ratio, y + 100 * ratio, x + 196 * ratio, y + 180 * ratio), Color.BLACK);
			}

			// Button i is drawn with image id i, so buttons 0 to 10 use image ids 0 to 10; a
			// button needs both its show flag and a rect.
			for (int i = 0; i < 11; i++)
			{
				if (Settings.m_GameView.m_ButtonShow[i] && Settings.m_GameView.m_ButtonRect[i] != null)
					drawImage(canvas, i, Settings.m_GameView.m_ButtonRect[i]);
			}
			
			if (m_nAnimation >= 0)
			{
				drawImage(canvas, m_nAnimation + Client.IMAGE_HU1, Settings.m_GameView.m_TablePosition.m_AnimationRect);
				if (m_bStartNext)
				{
					// Every frame waits 100 ms; the timer is one-shot and cancels itself after
					// calling runAnimation on the Timer's background thread rather than the
					// drawing thread.
					int[] nTimes = new int[] {100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100 };
					m_bStartNext = false;
					Timer timer = new Timer();
					timer.schedule(new TimerTask()
					{
						@Override
						public void run()
						{
							Settings.m_GameView.runAnimation();
							timer.cancel();
						}
					}, nTimes[m_nAnimation]);
				}
			}
		}

		// draw dialogs
		for (int i = 0; i < Settings.m_GameView.m_aDialogs.size(); i++)
		{
			// Every queued dialog is drawn in list order, so later entries paint over earlier
			// ones; each branch takes its step from m_nFirstItem and its results from
			// m_nSelectedItem and m_nDialogData.
			Integer nIndex = Settings.m_GameView.m_aDialogs.get(i);
			if (nIndex == GameActivity.DIALOG_STORE)
			{
				RectF dialogRect = Settings.m_GameView.m_TablePosition.m_DialogRect[nIndex];
				drawImage(canvas, Client.IMAGE_STORE, dialogRect);

				// The title image is pinned to the top right with a 253:279 shape; with a dialog
				// top of 20 and height 600 it is 120 high and about 108.8 wide, starting at y 0.
				float nHeight = dialogRect.top + dialogRect.height() / 6;
				float nWidth = 253 * nHeight / 279;
				RectF rect = new RectF(dialogRect.right - nWidth, 0, dialogRect.right, nHeight);

				drawImage(canvas, Client.IMAGE_ITEM_NOTITLE, rect);
				for (int h = 0; h < Settings.m_GameView.m_TablePosition.m_nListRow; h++)
				{
					for (int w = 0; w < Settings.m_GameView.m_TablePosition.m_nListColumn; w++)
					{
						// Items run row by row from m_nFirstItem; the break only ends the current
						// row, and later rows exceed the count too, so they draw nothing.
						int nItem = Settings.m_GameView.m_nFirstItem + w + h * Settings.m_GameView.m_TablePosition.m_nListColumn;
						if (nItem >= Settings.m_GameView.m_Config.getItemCount())
							break;

						float nBaseX = w * Settings.m_GameView.m_TablePosition.m_nListDX + Settings.m_GameView.m_TablePosition.m_nListBaseX;
						float nBaseY = h * Settings.m_GameView.m_TablePosition.m_nListDY + Settings.m_GameView.m_TablePosition.m_nListBaseY;
						drawImage(canvas, Client.IMAGE_STORE_BLOCK, new RectF(nBaseX, nBaseY, nBaseX + Settings.m_GameView.m_TablePosition.m_nListWidth, nBaseY + Settings.m_GameView.m_TablePosition.m_nListHeight));

						int nIconImageID = Client.IMAGE_MAGIC_ITEM;
						// Items 0 and 1 use IMAGE_GOLD3, items 2 and 3 use IMAGE_TEACOIN3, and all others
						// use IMAGE_MAGIC_ITEM.
						if (nItem < 2)
							nIconImageID = Client.IMAGE_GOLD3;
						else if (nItem < 4)
							nIconImageID = Client.IMAGE_TEACOIN3;
						// The icon spans 20% to 80% of the block height, is 0.6 of the height wide
						// and starts 5% of the width in.
						drawImage(canvas, nIconImageID, new RectF(nBaseX + Settings.m_GameView.m_TablePosition.m_nListWidth * 0.05f, nBaseY + Settings.m_GameView.m_TablePosition.m_nListHeight * 0.2f, nBaseX + Settings.m_GameView.m_TablePosition.m_nListHeight
										* 0.6f + Settings.m_GameView.m_TablePosition.m_nListWidth * 0.05f, nBaseY + Settings.m_GameView.m_TablePosition.m_nListHeight * 0.8f));
						String sTitle = Settings.m_GameView.m_Config.getItemName(nItem) + "\n" + Settings.m_GameView.m_Config.getItemPriceString(nItem);
						int nColor = Color.BLACK;
						
						int nType = Settings.m_GameView.m_Config.getItemType(nItem), nLevel = Settings.m_GameView.m_Config.getItemLevel(nItem);
						// Order matters: type 0 at level 1 or below stays red even when gold is
						// short, any other item priced over m_nGold turns half-transparent grey,
						// then type 0 is red and other types take blue, magenta or red for levels
						// 1 to 3 and black otherwise.
						if (nType == 0 && nLevel <= 1)
						{
							nColor = Color.RED;
						}
						else 					
						if (Settings.m_GameView.m_Config.getItemPrice(nItem) > Settings.m_GameView.m_Config.m_nGold)
						{
							nColor = 0x80808080; // not enough gold
						}
						else if (nType == 0)
							nColor = Color.RED;
						else
						{
							switch (nLevel)
							{
							case 1:
								nColor = Color.BLUE;
								break;
							case 2:
								nColor = Color.MAGENTA;
								break;
							case 3:
								nColor = Color.RED;
								break;
							}
						}
						// Title and price wrap inside the area right of the icon, at 0.2667 of the
						// block height.
						drawText(canvas, sTitle, new RectF(nBaseX + Settings.m_GameView.m_TablePosition.m_nListHeight * 0.6f + Settings.m_GameView.m_TablePosition.m_nListWidth * 0.1f, nBaseY + Settings.m_GameView.m_TablePosition.m_nListHeight * 0.1f, nBaseX + Settings.m_GameView.m_TablePosition.m_nListWidth * 0.95f,

						nBaseY + Settings.m_GameView.m_TablePosition.m_nListHeight * 0.9f), nColor, Settings.m_GameView.m_TablePosition.m_nListHeight * 0.2667f);
					}
				}
				// draw buttons
				for (int j = 0; j < 3; j++)
				{
					// Button j uses image IMAGE_BUTTON_PREV+j. Previous hides on the first page,
					// and next hides once m_nFirstItem reaches the item count minus one page, so
					// with 10 items in a 2 by 3 grid next hides from 4 on. The third button shows
					// whenever its rect exists.
					if (Settings.m_GameView.m_TablePosition.m_DialogStoreButtonRect[j] != null && !(j == 0 && Settings.m_GameView.m_nFirstItem <= 0) && !(j == 1 && Settings.m_GameView.m_nFirstItem >= Settings.m_GameView.m_Config.getItemCount()
									- Settings.m_GameView.m_TablePosition.m_nListColumn * Settings.m_GameView.m_TablePosition.m_nListRow))
						drawImage(canvas, Client.IMAGE_BUTTON_PREV + j, Settings.m_GameView.m_TablePosition.m_DialogStoreButtonRect[j]);
				}
			}
			else if (nIndex == GameActivity.DIALOG_STORE_DETAIL)
			{
				RectF dialogRect = Settings.m_GameView.m_TablePosition.m_DialogRect[nIndex];
				drawImage(canvas, Client.IMAGE_STORE_DETAIL, dialogRect);
				// show "buy" only when user has enough money
				if (Settings.m_GameView.m_nSelectedItem <= 1 || Settings.m_GameView.m_Config.getItemPrice(Settings.m_GameView.m_nSelectedItem) <= Settings.m_GameView.m_Config.m_nGold)
					drawImage(canvas, Client.IMAGE_BUTTON_BUY, Settings.m_GameView.m_TablePosition.m_DialogStoreDetailButtonRect[GameActivity.DIALOG_STORE_DETAIL_BUTTON_BUY]);
				drawImage(canvas, Client.IMAGE_BUTTON_CANCEL, Settings.m_GameView.m_TablePosition.m_DialogStoreDetailButtonRect[GameActivity.DIALOG_STORE_DETAIL_BUTTON_CANCEL]);
				float nWidth = dialogRect.width();
				// Uses the same icon choice as the store grid above.
				int nIconImageID = Client.IMAGE_MAGIC_ITEM;
				if (Settings.m_GameView.m_nSelectedItem < 2)
					nIconImageID = Client.IMAGE_GOLD3;
				else if (Settings.m_GameView.m_nSelectedItem < 4)
					nIconImageID = Client.IMAGE_TEACOIN3;
				// Layout is in fifteenths of the width: the icon runs from 1/15 to 1/3, and the
				// text from 6/15 to 1/15 short of the right and bottom edges.
				drawImage(canvas, nIconImageID, new RectF(dialogRect.left + nWidth / 15, dialogRect.top + nWidth / 15, dialogRect.left + nWidth / 3, dialogRect.top + nWidth / 3));

				String sTitle = Settings.m_GameView.m_Config.getItemName(Settings.m_GameView.m_nSelectedItem) + "\n" + Settings.m_GameView.m_Config.getItemLevelString(Settings.m_GameView.m_nSelectedItem)
								+ "\n" + Settings.m_GameView.m_Config.getItemPriceDetailString(Settings.m_GameView.m_nSelectedItem) + "\n" + Settings.m_GameView.m_Config.getItemDetailString(Settings.m_GameView.m_nSelectedItem);
				int nColor = Color.BLACK;
				drawText(canvas, sTitle, new RectF(dialogRect.left + nWidth * 6 / 15, dialogRect.top + nWidth / 15, dialogRect.right - nWidth / 15, dialogRect.bottom - nWidth / 15), nColor);
			}
			else if (nIndex == GameActivity.DIALOG_SLOT_DETAIL)
			{
				RectF dialogRect = Settings.m_GameView.m_TablePosition.m_DialogRect[nIndex];
				drawImage(canvas, Client.IMAGE_SLOT_DETAIL, dialogRect);
				float nDY = Settings.m_GameView.m_TablePosition.m_nSlotDY, nHeight = Settings.m_GameView.m_TablePosition.m_nSlotHeight;
				for (int h = 0; h < Settings.m_GameView.m_TablePosition.m_nSlotRow; h++)
				{
					float nBaseY = Settings.m_GameView.m_TablePosition.m_nSlotBaseY + h * nDY;
					for (int w = 0; w < Settings.m_GameView.m_TablePosition.m_nSlotColumn; w++)
					{
						// Levels run down from 17, column by column; with 9 rows and 2 columns,
						// column 0 holds 17 to 9 and column 1 holds 8 to 0. Levels 9 and above
						// show three icons, lower ones two.
						int nLevel = 17 - (h + w * Settings.m_GameView.m_TablePosition.m_nSlotRow);
						float nBaseX = Settings.m_GameView.m_TablePosition.m_nSlotBaseX + w * Settings.m_GameView.m_TablePosition.m_nSlotDX;
						int nCount = 3;
						if (nLevel < 9)
							nCount = 2;
						// Maps levels 17 and 8 to item 0, and levels 9 and 0 to item 8.
						int nItem = 8 - (nLevel % 9);

						for (int k = 0; k < nCount; k++)
							drawSlotImage(canvas, nItem, 0, new RectF(k * nHeight + nBaseX, nBaseY, (k + 1) * nHeight + nBaseX, nBaseY + nHeight));

						String sTitle = Settings.m_GameView.getSlotDetailString(nLevel);
						int nColor = Color.BLACK;

						// Text always starts after three icon widths, so two-icon rows leave a
						// blank slot; the text size is half the row height.
						drawText(canvas, sTitle, new RectF(3 * nHeight + nBaseX, nBaseY, Settings.m_GameView.m_TablePosition.m_nSlotWidth + nBaseX, nBaseY + nHeight), nColor, nHeight / 2);
					}
				}

				drawImage(canvas, Client.IMAGE_BUTTON_BACK, Settings.m_GameView.m_TablePosition.m_DialogSlotDetailButtonRect[GameActivity.DIALOG_SLOT_DETAIL_BUTTON_BACK]);
			}
			else if (nIndex == GameActivity.DIALOG_SLOT)
			{
				for (int i2 = 0; i2 < 3; i2++)
				{
					// Per reel: at STEP_START the reels show items 0, 1 and 2, until step
					// STOP1+3*i2 a random item is shown, and after that the stored result in
					// m_nDialogData[i2]. Reels are drawn before the frame image, which goes on
					// top.
					int nItem, nSpeed = 0;
					if (Settings.m_GameView.m_nFirstItem == GameActivity.DIALOG_SLOT_STEP_START)
					{
						nItem = i2;
					}
					else if (Settings.m_GameView.m_nFirstItem < (GameActivity.DIALOG_SLOT_STEP_STOP1 + i2 * 3))
					{
						nItem = Settings.rand.nextInt(9); // random pick a item
						// Speed follows the step up to STEP_3, then counts the steps left until
						// this reel stops, capped at 3, so each reel slows and halts 3 steps after
						// the one before it.
						if (Settings.m_GameView.m_nFirstItem <= GameActivity.DIALOG_SLOT_STEP_3)
							nSpeed = Settings.m_GameView.m_nFirstItem;
						else
							nSpeed = (GameActivity.DIALOG_SLOT_STEP_STOP1 + i2 * 3 - Settings.m_GameView.m_nFirstItem);
						if (nSpeed > 3)
							nSpeed = 3;
					}
					else
					{
						nItem = Settings.m_GameView.m_nDialogData[i2];
					}
					drawSlotImage(canvas, nItem, nSpeed, Settings.m_GameView.m_TablePosition.m_DialogSlotButtonRect[GameActivity.DIALOG_SLOT_BUTTON_ITEM1 + i2]);
				}

				RectF dialogRect = Settings.m_GameView.m_TablePosition.m_DialogRect[nIndex];
				drawImage(canvas, Client.IMAGE_SLOT, dialogRect);
				drawImage(canvas, Client.IMAGE_SLOT_DETAIL_BUTTON, Settings.m_GameView.m_TablePosition.m_DialogSlotButtonRect[GameActivity.DIALOG_SLOT_BUTTON_DETAIL]);
				if (Settings.m_GameView.m_nFirstItem == GameActivity.DIALOG_SLOT_STEP_START)
				{
					drawImage(canvas, Client.IMAGE_SLOT_START, Settings.m_GameView.m_TablePosition.m_DialogSlotButtonRect[GameActivity.DIALOG_SLOT_BUTTON_START]);
				}
				else if (Settings.m_GameView.m_nFirstItem == GameActivity.DIALOG_SLOT_STEP_STOP3)
				{
					// m_nSelectedItem indexes a reward row whose column 0 is the kind and column 1
					// the amount: kind 0 shows a plain amount under IMAGE_SLOT_WIN, 1 and 2 a
					// percentage under the money or exp image, and any other kind shows no image
					// and empty text.
					if (Settings.m_GameView.m_nSelectedItem >= 0)
					{
						String sTitle = "";
						switch (Settings.m_GameView.g_nSlotReward[Settings.m_GameView.m_nSelectedItem][0])
						{
						case 0:
							sTitle = Integer.toString(Settings.m_GameView.g_nSlotReward[Settings.m_GameView.m_nSelectedItem][1]);
							drawImage(canvas, Client.IMAGE_SLOT_WIN, Settings.m_GameView.m_TablePosition.m_DialogSlotButtonRect[GameActivity.DIALOG_SLOT_BUTTON_WIN]);
							break;
						case 1:
							drawImage(canvas, Client.IMAGE_SLOT_WINMONEY, Settings.m_GameView.m_TablePosition.m_DialogSlotButtonRect[GameActivity.DIALOG_SLOT_BUTTON_WIN]);
							sTitle = Integer.toString(Settings.m_GameView.g_nSlotReward[Settings.m_GameView.m_nSelectedItem][1]) + "%";
							break;
						case 2:
							drawImage(canvas, Client.IMAGE_SLOT_WINEXP, Settings.m_GameView.m_TablePosition.m_DialogSlotButtonRect[GameActivity.DIALOG_SLOT_BUTTON_WIN]);
							sTitle = Integer.toString(Settings.m_GameView.g_nSlotReward[Settings.m_GameView.m_nSelectedItem][1]) + "%";
							break;
						}
						drawText(canvas, sTitle, Settings.m_GameView.m_TablePosition.m_DialogSlotButtonRect[GameActivity.DIALOG_SLOT_BUTTON_WINGOLD], Color.CYAN, Settings.m_GameView.m_TablePosition.m_nSlotHeight * 0.9f);
					}
					else
					{
						String sTitle = Settings.getResourceString(R.string.STRING_NICETRY);
						drawImage(canvas, Client.IMAGE_SLOT_WINNOTHING, Settings.m_GameView.m_TablePosition.m_DialogSlotButtonRect[GameActivity.DIALOG_SLOT_BUTTON_WIN]);
						// The no-win text starts 60/40 between the WIN and WINGOLD left edges, so
						// lefts of 100 and 200 give 140.
						float f = Settings.m_GameView.m_TablePosition.m_DialogSlotButtonRect[GameActivity.DIALOG_SLOT_BUTTON_WIN].left * 0.6f + Settings.m_GameView.m_TablePosition.m_DialogSlotButtonRect[GameActivity.DIALOG_SLOT_BUTTON_WINGOLD].left * 0.4f;
						drawText(canvas, sTitle, new RectF(f, 
								Settings.m_GameView.m_TablePosition.m_DialogSlotButtonRect[GameActivity.DIALOG_SLOT_BUTTON_WINGOLD].top, 
								Settings.m_GameView.m_TablePosition.m_DialogSlotButtonRect[GameActivity.DIALOG_SLOT_BUTTON_WINGOLD].right, 
								Settings.m_GameView.m_TablePosition.m_DialogSlotButtonRect[GameActivity.DIALOG_SLOT_BUTTON_WINGOLD].bottom), 
								Color.CYAN, Settings.m_GameView.m_TablePosition.m_nSlotHeight * 0.9f);
					}
					drawImage(canvas, Client.IMAGE_SLOT_BACK, Settings.m_GameView.m_TablePosition.m_DialogSlotButtonRect[GameActivity.DIALOG_SLOT_BUTTON_BACK]);
				}
				// Gold is shown in teal at every step.
				drawText(canvas, Integer.toString(Settings.m_GameView.m_Config.m_nGold), Settings.m_GameView.m_TablePosition.m_DialogSlotButtonRect[GameActivity.DIALOG_SLOT_BUTTON_GOLD], 0xFF008080, Settings.m_GameView.m_TablePosition.m_nSlotHeight * 0.7f);
				// While a spin is between START and STOP3, each repaint calls runSlot.
				if (Settings.m_GameView.m_nFirstItem < GameActivity.DIALOG_SLOT_STEP_STOP3 && Settings.m_GameView.m_nFirstItem > GameActivity.DIALOG_SLOT_STEP_START)
					Settings.m_GameView.runSlot();
			}
			else if (nIndex == GameActivity.DIALOG_CAIQUAN)
			{
				RectF dialogRect = Settings.m_GameView.m_TablePosition.m_DialogRect[nIndex];
				drawImage(canvas, Client.IMAGE_CAIQUAN, dialogRect); // background picture
				drawImage(canvas, Client.IMAGE_GAME_CLOUD, Settings.m_GameView.m_TablePosition.m_DialogCaiquanButtonRect[GameActivity.DIALOG_CAIQUAN_BUTTON_CLOUD]);
				// Before step 3 the three choice buttons are shown, with the chosen one
				// highlighted as IMAGE_GAME1 + step.
				if (Settings.m_GameView.m_nFirstItem < GameActivity.DIALOG_CAIQUAN_STEP_3)
				{
					drawImage(canvas, Client.IMAGE_SHITOU, Settings.m_GameView.m_TablePosition.m_DialogCaiquanButtonRect[GameActivity.DIALOG_CAIQUAN_BUTTON_SHITOU]);
					drawImage(canvas, Client.IMAGE_JIANZI, Settings.m_GameView.m_TablePosition.m_DialogCaiquanButtonRect[GameActivity.DIALOG_CAIQUAN_BUTTON_JIANZI]);
					drawImage(canvas, Client.IMAGE_BU, Settings.m_GameView.m_TablePosition.m_DialogCaiquanButtonRect[GameActivity.DIALOG_CAIQUAN_BUTTON_BU]);
					drawImage(canvas, Client.IMAGE_GAME1 + Settings.m_GameView.m_nFirstItem, Settings.m_GameView.m_TablePosition.m_DialogCaiquanButtonRect[GameActivity.DIALOG_CAIQUAN_BUTTON_COUNT]);
				}
				else
					drawImage(canvas, Client.IMAGE_SLOT_BACK, Settings.m_GameView.m_TablePosition.m_DialogCaiquanButtonRect[GameActivity.DIALOG_CAIQUAN_BUTTON_BACK]);

				// deal with text
				if (Settings.m_GameView.m_nFirstItem == GameActivity.DIALOG_CAIQUAN_STEP_START)
				{
					drawText(canvas, Settings.getResourceString(R.string.STRING_CAIQUAN_START), Settings.m_GameView.m_TablePosition.m_DialogCaiquanButtonRect[GameActivity.DIALOG_CAIQUAN_BUTTON_MESSAGE], 0xFF008000, Settings.m_GameView.m_TablePosition.m_DialogCaiquanButtonRect[GameActivity.DIALOG_CAIQUAN_BUTTON_MESSAGE]
									.height() / 3);
				}
				else
				{
					// After the start step the result text formats m_nDialogData entries 2 to 4,
					// and entries 0 and 1 are drawn directly as image ids on the left and right.
					String text = String.format(Settings.getResourceString(R.string.STRING_CAIQUAN_WIN), Settings.m_GameView.m_nDialogData[2], Settings.m_GameView.m_nDialogData[3], Settings.m_GameView.m_nDialogData[4]);
					drawText(canvas, text, Settings.m_GameView.m_TablePosition.m_DialogCaiquanButtonRect[GameActivity.DIALOG_CAIQUAN_BUTTON_MESSAGE], 0xFF008000, Settings.m_GameView.m_TablePosition.m_DialogCaiquanButtonRect[GameActivity.DIALOG_CAIQUAN_BUTTON_MESSAGE].height() / 3);
					drawImage(canvas, Settings.m_GameView.m_nDialogData[0], Settings.m_GameView.m_TablePosition.m_DialogCaiquanButtonRect[GameActivity.DIALOG_CAIQUAN_BUTTON_LEFT]);
					drawImage(canvas, Settings.m_GameView.m_nDialogData[1], Settings.m_GameView.m_TablePosition.m_DialogCaiquanButtonRect[GameActivity.DIALOG_CAIQUAN_BUTTON_RIGHT]);
				}

			}
			else if (nIndex == GameActivity.DIALOG_CASE)
			{
				for (int j = 0; j < 2; j++)
				{
					for (int k = 0; k < 4; k++)
					{
						// Cases 0 to 7 form two rows of four; m_nDialogData[nCase] is -1 for an
						// end case, 0 for a next case and a gold amount otherwise, and entry
						// nCase+8 is 0 for a case not picked.
						int nCase = j * 4 + k;
						float alpha = 1.0f;
						int nColor = Color.RED;
						if (Settings.m_GameView.m_nDialogData[nCase + 8] == 0)
						{
							// An unpicked case is drawn closed at the start step and afterwards
							// revealed at half alpha with black text.
							if (Settings.m_GameView.m_nFirstItem == GameActivity.DIALOG_CASE_STEP_START)
							{
								drawImage(canvas, Client.IMAGE_CASE_CLOSE, Settings.m_GameView.m_TablePosition.m_DialogCaseButtonRect[GameActivity.DIALOG_CASE_BUTTON_CASE1 + nCase]);
								continue;
							}
							else
							{
								alpha = 0.5f;
								nColor = Color.BLACK;
							}
						}
						if (Settings.m_GameView.m_nDialogData[nCase] == -1)
							drawImage(canvas, Client.IMAGE_CASE_END, Settings.m_GameView.m_TablePosition.m_DialogCaseButtonRect[GameActivity.DIALOG_CASE_BUTTON_CASE1 + nCase], alpha);
						else if (Settings.m_GameView.m_nDialogData[nCase] == 0)
							drawImage(canvas, Client.IMAGE_CASE_NEXT, Settings.m_GameView.m_TablePosition.m_DialogCaseButtonRect[GameActivity.DIALOG_CASE_BUTTON_CASE1 + nCase], alpha);
						else
						{
							drawImage(canvas, Client.IMAGE_CASE_GOLD, Settings.m_GameView.m_TablePosition.m_DialogCaseButtonRect[GameActivity.DIALOG_CASE_BUTTON_CASE1 + nCase], alpha);

							float nHeight = Settings.m_GameView.m_TablePosition.m_DialogCaseButtonRect[GameActivity.DIALOG_CASE_BUTTON_CASE1].height() / 3;
							String s = Integer.toString(Settings.m_GameView.m_nDialogData[nCase]);
							// x is the case centre and x2 is half a width past its right edge, so
							// the wrap width equals the case width while CENTER alignment, drawn
							// from rect.left, centres each line on x; text size and the top and
							// bottom insets are a third of case 1's height.
							float x = (Settings.m_GameView.m_TablePosition.m_DialogCaseButtonRect[GameActivity.DIALOG_CASE_BUTTON_CASE1 + nCase].left + Settings.m_GameView.m_TablePosition.m_DialogCaseButtonRect[GameActivity.DIALOG_CASE_BUTTON_CASE1 + nCase].right) / 2, y = Settings.m_GameView.m_TablePosition.m_DialogCaseButtonRect[GameActivity.DIALOG_CASE_BUTTON_CASE1 + nCase].top
											+ nHeight, x2 = (Settings.m_GameView.m_TablePosition.m_DialogCaseButtonRect[GameActivity.DIALOG_CASE_BUTTON_CASE1 + nCase].right * 3 - Settings.m_GameView.m_TablePosition.m_DialogCaseButtonRect[GameActivity.DIALOG_CASE_BUTTON_CASE1 + nCase].left) / 2, y2 = Settings.m_GameView.m_TablePosition.m_DialogCaseButtonRect[GameActivity.DIALOG_CASE_BUTTON_CASE1 + nCase].bottom
											- nHeight;

							drawText(canvas, s, new RectF(x, y, x2, y2), nColor, nHeight, Paint.Align.CENTER);
						}
					}
				}

				if (Settings.m_GameView.m_nFirstItem == GameActivity.DIALOG_CASE_STEP_WAIT)
					drawText(canvas, Settings.getResourceString(R.string.STRING_CASE_NEXT), Settings.m_GameView.m_TablePosition.m_DialogCaseButtonRect[GameActivity.DIALOG_CASE_BUTTON_MSG], 
								Color.CYAN, Settings.m_GameView.m_TablePosition.m_DialogCaseButtonRect[GameActivity.DIALOG_CASE_BUTTON_MSG].height() / 2);
				else if (Settings.m_GameView.m_nFirstItem == GameActivity.DIALOG_CASE_STEP_END)
					drawText(canvas, Settings.getResourceString(R.string.STRING_CASE_END), Settings.m_GameView.m_TablePosition.m_DialogCaseButtonRect[GameActivity.DIALOG_CASE_BUTTON_MSG], 
								Color.RED, Settings.m_GameView.m_TablePosition.m_DialogCaseButtonRect[GameActivity.DIALOG_CASE_BUTTON_MSG].height() / 2);
				
				// m_nDialogData[16] offsets the counter image until STEP_END, after which the back
				// button replaces it; entry 17 is the winnings drawn beside IMAGE_SLOT_WIN.
				if (Settings.m_GameView.m_nFirstItem < GameActivity.DIALOG_CASE_STEP_END)
				{
					drawImage(canvas, Client.IMAGE_GAME1 + Settings.m_GameView.m_nDialogData[16], Settings.m_GameView.m_TablePosition.m_DialogCaseButtonRect[GameActivity.DIALOG_CASE_BUTTON_COUNT]);
				}
				else
					drawImage(canvas, Client.IMAGE_SLOT_BACK, Settings.m_GameView.m_TablePosition.m_DialogCaseButtonRect[GameActivity.DIALOG_CASE_BUTTON_BACK]);

				drawImage(canvas, Client.IMAGE_SLOT_WIN, Settings.m_GameView.m_TablePosition.m_DialogCaseButtonRect[GameActivity.DIALOG_CASE_BUTTON_WIN]);
				
				drawText(canvas, Integer.toString(Settings.m_GameView.m_nDialogData[17]), Settings.m_GameView.m_TablePosition.m_DialogCaseButtonRect[GameActivity.DIALOG_CASE_BUTTON_WINGOLD], Color.CYAN, Settings.m_GameView.m_TablePosition.m_nSlotHeight);
			}
		}
	}

	/**
	 * Wraps text at the table text size into lines appended to sLines; returns the widest line's
	 * bounds.right as x, or nWidth when nothing was measured, and the line count times the text
	 * size as y.
	 */
	public PointF getTextSize(Canvas canvas, String text, float nWidth, ArrayList<String> sLines)
	{
		PointF size = new PointF();
		size.x = nWidth;
		size.y = 0;

		Paint paint = new Paint();
		paint.setTextSize(Settings.m_GameView.m_TablePosition.m_nTextSize);

		int nLen = text.length();
		int nPos = 0, nIndex, nWrite;
		Rect bounds = new Rect();
		float nMaxWidth = 0;
		while (nPos < nLen)
		{
			/*
			 * retrieve \n first
			 */
			nIndex = text.indexOf('\n', nPos);
			// A newline at the current position is skipped, so runs of newlines produce no blank
			// lines.
			if (nIndex == nPos)
			{
				nPos++;
				continue;
			}

			/*
			 * auto break text
			 */
			nWrite = paint.breakText(text, nPos, nLen, true, nWidth, null);
			// breakText returns 0 when not even one character fits, and this ends the loop rather
			// than spinning forever.
			if (nWrite <= 0)
			{
				break;
			}
			int nNext = nPos + nWrite;
			// A newline inside the measured span cuts the line there and nWrite steps past it: for
			// "ab\ncd", when all five characters fit, the newline at 2 yields the line "ab", the
			// next pass starts at 3, and "cd" follows.
			if (nIndex < nNext && nIndex > nPos)
			{
				nWrite = nIndex + 1 - nPos;
				nNext = nIndex;
			}

			/*
			 * it's time for writing
			 */
			sLines.add(text.substring(nPos, nNext));

			paint.getTextBounds(text, nPos, nNext, bounds);
			size.y += Settings.m_GameView.m_TablePosition.m_nTextSize;
			if (nMaxWidth == 0)
				nMaxWidth = bounds.right;
			else
			{
				if (nMaxWidth < bounds.right)
					nMaxWidth = bounds.right;
			}

			nPos += nWrite;
		}
		if (nMaxWidth > 0)
			size.x = nMaxWidth;

		return size;
	}

	public void drawText(Canvas canvas, ArrayList<String> sLines, RectF rect, int nColor)
	{
		Paint paint = new Paint();
		paint.setTextSize(Settings.m_GameView.m_TablePosition.m_nTextSize);
		paint.setColor(nColor);

		// Line i gets its baseline i+1 text sizes below rect.top; no wrapping is done here, so
		// lines come pre-split, as getTextSize leaves them.
		for (int i = 0; i < sLines.size(); i++)
		{
			String sLine = sLines.get(i);
			int length = sLine.length();
			float x = rect.left, y = rect.top;
			canvas.drawText(sLine, 0, length, x, y + Settings.m_GameView.m_TablePosition.m_nTextSize * (i + 1), paint);
		}
	}

	public void drawText(Canvas canvas, String text, RectF rect, int nColor)
	{
		drawText(canvas, text, rect, nColor, Settings.m_GameView.m_TablePosition.m_nTextSize, Paint.Align.LEFT);
	}

	public void drawText(Canvas canvas, String text, RectF rect, int nColor, float nTextSize)
	{
		drawText(canvas, text, rect, nColor, nTextSize, Paint.Align.LEFT);
	}

	public void drawText(Canvas canvas, String text, RectF rect, int nColor, float nTextSize, Paint.Align nAlign)
	{
		// Same newline and wrap rules as getTextSize, with rect's width as the limit. The baseline
		// moves down one text size before each line, so the first baseline is rect.top plus
		// nTextSize; rect.bottom is not read, so extra lines continue below it.
		Paint paint = new Paint();
		paint.setTextSize(nTextSize);
		paint.setColor(nColor);
		paint.setTextAlign(nAlign);

		int nLen = text.length();
		int nPos = 0, nIndex, nWrite;
		float basex = rect.left, basey = rect.top;

		while (nPos < nLen)
		{
			/*
			 * retrieve \n first
			 */
			nIndex = text.indexOf('\n', nPos);
			if (nIndex == nPos)
			{
				nPos++;
				continue;
			}

			/*
			 * auto break text
			 */
			nWrite = paint.breakText(text, nPos, nLen, true, rect.right - rect.left, null);
			if (nWrite <= 0)
				break;
			int nNext = nPos + nWrite;
			if (nIndex < nNext && nIndex > nPos)
			{
				nWrite = nIndex + 1 - nPos;
				nNext = nIndex;
			}

			/*
			 * it's time for writing
			 */
			basey += nTextSize;
			canvas.drawText(text, nPos, nNext, basex, basey, paint);

			nPos += nWrite;
		}
	}

	public void drawText(Canvas canvas, String text, float basex, float basey, int nColor)
	{
		Paint paint = new Paint();
		paint.setTextSize(Settings.m_GameView.m_TablePosition.m_nTextSize);
		paint.setColor(nColor);
		// One unwrapped line whose baseline is one text size below basey, so basey acts as the
		// top.
		canvas.drawText(text, basex, basey + Settings.m_GameView.m_TablePosition.m_nTextSize, paint);
	}

	public void drawCard(Canvas canvas, int nCard, int pos, float x, float y, float ratio)
	{
		drawCard(canvas, nCard, pos, x, y, ratio, 1.0f);
	}

	public void drawCard(Canvas canvas, int nCard, int pos, float x, float y, float ratio, float alpha)
	{
		drawCard(canvas, nCard, pos, x, y, ratio, alpha, true);
	}

	public void drawCard(Canvas canvas, int nCard, int pos, float x, float y, float ratio, float alpha, boolean bHun)
	{
		// Image sets 0 to 3 follow SHOW_EAST to SHOW_SOUTH and set 4 is the hand face; east and
		// west use a 37 by 27 box, north and south 27 by 37. HIDE codes draw pai 0 in a 15-unit
		// strip, BACK and SMALL draw pai 35, SYMBOL draws pai 36 at 65 by 60 times 0.4, that is 26
		// by 24, and only face codes pass bHun on.
		switch (pos)
		{
		case SHOW_EAST:
			drawPaiImage(canvas, 0, nCard, new RectF(x, y, x + 37, y + 27), ratio, alpha, bHun);
			break;
		case SHOW_NORTH:
			drawPaiImage(canvas, 1, nCard, new RectF(x, y, x + 27, y + 37), ratio, alpha, bHun);
			break;
		case SHOW_WEST:
			drawPaiImage(canvas, 2, nCard, new RectF(x, y, x + 37, y + 27), ratio, alpha, bHun);
			break;
		case SHOW_SOUTH:
			drawPaiImage(canvas, 3, nCard, new RectF(x, y, x + 27, y + 37), ratio, alpha, bHun);
			break;
		case SHOW_EAST_HIDE:
			drawPaiImage(canvas, 0, 0, new RectF(x, y, x + 15, y + 27), ratio, alpha, false);
			break;
		case SHOW_NORTH_HIDE:
			drawPaiImage(canvas, 1, 0, new RectF(x, y, x + 27, y + 15), ratio, alpha, false);
			break;
		case SHOW_WEST_HIDE:
			drawPaiImage(canvas, 2, 0, new RectF(x, y, x + 15, y + 27), ratio, alpha, false);
			break;
		case SHOW_SOUTH_HIDE:
			drawPaiImage(canvas, 3, 0, new RectF(x, y, x + 27, y + 15), ratio, alpha, false);
			break;
		case SHOW_EAST_BACK:
		case SHOW_EAST_SMALL:
			drawPaiImage(canvas, 0, 35, new RectF(x, y, x + 37, y + 27), ratio, alpha, false);
			break;
		case SHOW_NORTH_BACK:
		case SHOW_NORTH_SMALL:
			drawPaiImage(canvas, 1, 35, new RectF(x, y, x + 27, y + 37), ratio, alpha, false);
			break;
		case SHOW_WEST_BACK:
		case SHOW_WEST_SMALL:
			drawPaiImage(canvas, 2, 35, new RectF(x, y, x + 37, y + 27), ratio, alpha, false);
			break;
		case SHOW_SOUTH_BACK:
		case SHOW_SOUTH_SMALL:
			drawPaiImage(canvas, 3, 35, new RectF(x, y, x + 27, y + 37), ratio, alpha, false);
			break;
		case SHOW_EAST_SYMBOL:
			drawPaiImage(canvas, 0, 36, new RectF(x, y, x + 65, y + 60), ratio * 0.4f, alpha, false);
			break;
		case SHOW_NORTH_SYMBOL:
			drawPaiImage(canvas, 1, 36, new RectF(x, y, x + 65, y + 60), ratio * 0.4f, alpha, false);
			break;
		case SHOW_WEST_SYMBOL:
			drawPaiImage(canvas, 2, 36, new RectF(x, y, x + 65, y + 60), ratio * 0.4f, alpha, false);
			break;
		case SHOW_SOUTH_SYMBOL:
			drawPaiImage(canvas, 3, 36, new RectF(x, y, x + 65, y + 60), ratio * 0.4f, alpha, false);
			break;
		case SHOW_SOUTH_HAND:
			drawPaiImage(canvas, 4, nCard, new RectF(x, y, x + 27, y + 37), ratio, alpha, bHun);
			break;
		case SHOW_ZHUANG:
			// The marker image is 75 by 40 scaled by 0.31, about 23 by 12 per unit of ratio.
			drawImage(canvas, Client.IMAGE_ZHUANG, new PointF(x, y), new RectF(0, 0, 75, 40), ratio * 0.31f);
			break;
		}
	}

	// pai with the lowest safe number
	public int getDanger(PaiArray pAry)
	{
		// The first pai with the lowest getSafeNumber wins ties; an empty array returns 0.
		int res = 0, old = 32000;
		for (int i = 0; i < pAry.getSize(); i++)
		{
			int count = getSafeNumber(pAry.getAt(i));
			if (count < old)
			{
				res = pAry.getAt(i);
				old = count;
			}
		}
		return res;
	}

	// pai with the highest safe number
	public int getSafe(PaiArray pAry)
	{
		// getSafeNumber is at least 1, so a non-empty array always returns its first pai with the
		// highest score; an empty one returns 0.
		int res = 0, old = -1;
		for (int i = 0; i < pAry.getSize(); i++)
		{
			int count = getSafeNumber(pAry.getAt(i));
			if (count > old)
			{
				res = pAry.getAt(i);
				old = count;
			}
		}
		return res;
	}

	public int exist(PaiArray pAry, int seat)
	{
		// Each listed pai starts at 4 copies and loses those in seat's hand, in every player's
		// discards, 3 per Peng entry and 4 per AnGang or MingGang entry. Returns how many listed
		// pai still have a copy left; duplicates in pAry are counted separately and an empty array
		// gives 0.
		int len = pAry.getSize();
		if (len > 0)
		{
			int i1 = 0;
			PaiArray count = new PaiArray();
			int i, j, k;
			for (i = 0; i < len; i++)
			{
				count.add(4);
			}
			for (i = 0; i < m_Player[seat].InHand.getSize(); i++)
			{
				for (j = 0; j < len; j++)
				{
					if (m_Player[seat].InHand.getAt(i) == pAry.getAt(j))
						count.setAt(j, count.getAt(j) - 1);
				}
			}
			for (k = 0; k < 4; k++)
			{
				// Player k's discards are read as getWaste(k), its own list.
				for (i = 0; i < m_Player[k].getWaste(k).getSize(); i++)
				{
					for (j = 0; j < len; j++)
					{
						if (m_Player[k].getWaste(k).getAt(i) == pAry.getAt(j))
							count.setAt(j, count.getAt(j) - 1);
					}
				}
				for (i = 0; i < m_Player[k].Peng.getSize(); i++)
				{
					for (j = 0; j < len; j++)
					{
						if (m_Player[k].Peng.getAt(i) == pAry.getAt(j))
							count.setAt(j, count.getAt(j) - 3);
					}
				}
				for (i = 0; i < m_Player[k].AnGang.getSize(); i++)
				{
					for (j = 0; j < len; j++)
					{
						if (m_Player[k].AnGang.getAt(i) == pAry.getAt(j))
							count.setAt(j, count.getAt(j) - 4);
					}
				}
				for (i = 0; i < m_Player[k].MingGang.getSize(); i++)
				{
					for (j = 0; j < len; j++)
					{
						if (m_Player[k].MingGang.getAt(i) == pAry.getAt(j))
							count.setAt(j, count.getAt(j) - 4);
					}
				}
				for (i = 0; i < m_Player[k].Eat.getSize(); i++)
				{
					for (j = 0; j < len; j++)
					{
						// Each Eat entry removes one copy of every listed pai whose distance to it
						// is 0 to 2.
						int dis = m_Player[k].distance(pAry.getAt(j), m_Player[k].Eat.getAt(i));
						if (dis >= 0 && dis <= 2)
							count.setAt(j, count.getAt(j) - 1);
					}
				}
			}
			for (i = 0; i < len; i++)
			{
				if (count.getAt(i) > 0)
					i1++;
			}
			return i1;
		}
		return 0;
	}

	public int getSafeNumber(int pai)
	{
		// group is 0 to 2 for pai 1 to 27 and 3 for 28 to 34, and n is the 1 to 9 position inside
		// it; group 3 gets base 10, positions 1 and 9 get 4, positions 2 and 8 get 2, the rest get
		// 1.
		int group = (pai - 1) / 9;
		int n = pai - group * 9;
		int base, num, div, count, dis, p;
		if (group == 3)
			base = 10;
		else if (n == 1 || n == 9)
			base = 4;
		else if (n == 2 || n == 8)
			base = 2;
		else
			base = 1;
		num = base;
		for (int i = 0; i < 4; i++)
		{
			for (int j = 0; j < 4; j++)
			{
				// Each player's own list (j == i) counts in full and the other lists of that
				// player at half, using integer division.
				if (j == i)
					div = 1;
				else
					div = 2;

				count = 0;
				for (int k = 0; k < m_Player[i].getWaste(j).getSize(); k++)
				{
					p = m_Player[i].getWaste(j).getAt(k);
					// Every same-group discard adds 1, plus (3-dis)*base when dis is at most 2,
					// plus 2*base when dis is a multiple of 3, plus its index k; with base 1, a
					// dis-0 discard at index 0 adds 1+3+2 = 6.
					if (group == (p - 1) / 9)
					{
						count++;
						dis = Math.abs(m_Player[i].distance(p, pai));
						if (dis <= 2)
						{
							count += (3 - dis) * base;
						}
						if (dis % 3 == 0)
							count += base * 2;
						count += k;
					}
				}
				num += count / div;
			}
		}
		return num;
	}

	public void setShow(boolean bShow, int nSeat)
	{
		m_Show[nSeat] = bShow;
	}

	public void copy(Table table)
	{
		// A null table is ignored; otherwise table is serialized into memory and read back into
		// this one, so only streamed fields move, and m_GangFei, m_GenZhuang, m_nAskPai, the chi
		// choices, the text fields and m_nAnimation keep this table's values.
		if (table != null)
		{
			FileArchiver ar = new FileArchiver();
			table.serialize(ar);
			FileArchiver arRead = new FileArchiver(ar.getData());
			serialize(arRead);
		}
	}

	public void clearChiType()
	{
		m_nChiTypeCount = 0;
		m_nSelectedChiType = -1;
	}

	public void addChiType(int nType)
	{
		// Fills the next slot and counts it; clearChiType must run before a new set, and at most
		// three fit.
		m_nChiType[m_nChiTypeCount++] = nType;
	}

	public int getChiType()
	{
		// Returns 0 while no choice is selected (index -1), otherwise the stored type.
		return (m_nSelectedChiType < 0 ? 0 : m_nChiType[m_nSelectedChiType]);
	}

	public int getChiTypeCount()
	{
		return m_nChiTypeCount;
	}

	public void selectChiType(int nIndex)
	{
		// No range check; the index must be -1 or below m_nChiTypeCount.
		m_nSelectedChiType = nIndex;
	}
	
	/**
	 * Returns 0 when the wild rule is off. HUNTYPE_UP makes the wild the pai after the indicator,
	 * HUNTYPE_DOWN the pai before it, and any other positive type the indicator itself.
	 */
	public int getWild()
	{
		int nType = m_Rule.getHuValue(0, Rule.HUNTYPE);
		if (nType > 0)
		{
			int nAdd = 0;
			switch (nType)
			{
			case Rule.HUNTYPE_UP:
				nAdd = 1;
				break;
			case Rule.HUNTYPE_DOWN:
				nAdd = -1;
				break;
			default:
				return m_nWild;
			}
			
			// Groups 0 to 2 cycle through nine numbers: with UP, 9 goes to 1 since (8+9+1)%9+1 =
			// 1, and with DOWN, 1 goes to 9.
			int nColor = (m_nWild - 1) / 9;
			if (nColor < 3)
				return (nColor * 9 + (8 + m_nWild + nAdd) % 9 + 1);
			else
			{
				// Group 3 forms a cycle of four for 28 to 31 and a cycle of three for 32 to 34: UP
				// from 31 gives 28, UP from 34 gives 32, and DOWN from 32 gives 34.
				int nNumber = (m_nWild - 1) % 9;
				if (nNumber < 4)
					return (nColor * 9 + ((nNumber + 4 + nAdd) % 4) + 1);
				else
					return (nColor * 9 + (((nNumber - 1 + nAdd) % 3) + 4) + 1);
			}
		}
		return 0;
	}
	
	private void removeCard(Player player)
	{
		// Discards a random pai from the hand and inserts it at a random index before the last 14
		// of the wall; this needs a non-empty hand and more than 14 pai in the wall, or nextInt
		// throws.
		int nIndex = Settings.rand.nextInt(player.InHand.getSize());
		int nPai = player.InHand.getAt(nIndex);
		player.discard(nPai);
		m_Pai.mjpai.insert(nPai, Settings.rand.nextInt(m_Pai.mjpai.getSize() - 14));
	}
	
	private void removeCards(int nLevel, Player player)
	{
		// Removes 4-nLevel pai: 3 at level 1, 1 at level 3 and none from level 4 up, so a higher
		// level leaves more of the rigged hand.
		for (int i = 3; i >= nLevel; i--)
		{
			removeCard(player);
		}
	}

	/**
	 * Moves the pattern named by nPaiType from the wall into the player's hand, then most cases
	 * weaken it through removeCards; QIDUI, LONGQIDUI and SHUANGLONGQIDUI instead set the hand
	 * size through their pair count. The retry loops keep drawing random pai until one has enough
	 * copies left in the wall.
	 */
	private void useItem(int nPaiType, int nLevel, Player player)
	{
		switch (nPaiType)
		{
		// A random color group gets four sets, each a triplet or a run starting at 1 to 7, and
		// then a pair: 14 pai.
		case Rule.QINGYISE:
		{
			int nPai, nColor;
			nColor = Settings.rand.nextInt(3);
			for (int i = 0; i < 4; i++)
			{
				if (Settings.rand.nextInt(2) == 0)
				{
					for (nPai = Settings.rand.nextInt(9) + nColor * 9 + 1; m_Pai.mjpai.getCardCount(nPai) < 3; nPai = Settings.rand.nextInt(9) + nColor * 9 + 1)
						;
					for (int j = 0; j < 3; j++)
					{
						m_Pai.mjpai.remove(nPai);
						player.deal(nPai);
					}
				}
				else
				{
					for (nPai = Settings.rand.nextInt(7) + nColor * 9 + 1; m_Pai.mjpai.getCardCount(nPai) < 1 
						|| m_Pai.mjpai.getCardCount(nPai + 1) < 1 || m_Pai.mjpai.getCardCount(nPai + 2) < 1; 
						nPai = Settings.rand.nextInt(7) + nColor * 9 + 1)
						;
					for (int j = 0; j < 3; j++)
					{
						m_Pai.mjpai.remove(nPai + j);
						player.deal(nPai + j);
					}
				}
			}
			for (nPai = Settings.rand.nextInt(9) + nColor * 9 + 1; m_Pai.mjpai.getCardCount(nPai) < 2; nPai = Settings.rand.nextInt(9) + nColor * 9 + 1)
				;
			for (int j = 0; j < 2; j++)
			{
				m_Pai.mjpai.remove(nPai);
				player.deal(nPai);
			}
			removeCards(nLevel, player);
		}
			break;
		// Takes 1 to 9 of one color group, a pair from the next group and a run from the third, 14
		// pai in all.
		case Rule.ANLONG:
		{
			int nPai;
			int nColor = Settings.rand.nextInt(3);

			for (int i = 0; i < 9; i++)
			{
				nPai = nColor * 9 + i + 1;
				m_Pai.mjpai.remove(nPai);
				player.deal(nPai);
			}
			int nColor2 = (nColor + 1) % 3, nPai2;
			nPai2 = Settings.rand.nextInt(9) + 1 + nColor2 * 9;
			m_Pai.mjpai.remove(nPai2);
			m_Pai.mjpai.remove(nPai2);
			player.deal(nPai2);
			player.deal(nPai2);

			int nColor3 = (nColor2 + 1) % 3;
			nPai2 = Settings.rand.nextInt(7) + 1 + nColor3 * 9;
			m_Pai.mjpai.remove(nPai2);
			player.deal(nPai2);
			m_Pai.mjpai.remove(nPai2 + 1);
			player.deal(nPai2 + 1);
			m_Pai.mjpai.remove(nPai2 + 2);
			player.deal(nPai2 + 2);
			removeCards(nLevel, player);
		}
			break;
		case Rule.QIDUI:
		{
			int nPai;
			// Takes nLevel+3 pairs of pai that still have all four copies in the wall, with no
			// removeCards step; level 2 gives 5 pairs, 10 pai.
			for (int i = 0; i < nLevel + 3; i++)
			{
				for (nPai = Settings.rand.nextInt(34) + 1; m_Pai.mjpai.getCardCount(nPai) < 4; nPai = Settings.rand.nextInt(34) + 1)
					;
				for (int j = 0; j < 2; j++)
				{
					m_Pai.mjpai.remove(nPai);
					player.deal(nPai);
				}
			}
		}
			break;
		case Rule.LONGQIDUI:
		{
			int nPai;
			// One set of four, then pairs for i from 2 up to nLevel+2, which is nLevel+1 pairs;
			// level 3 gives 4+8 = 12 pai.
			for (int i = 0; i < 1; i++)
			{
				for (nPai = Settings.rand.nextInt(34) + 1; m_Pai.mjpai.getCardCount(nPai) < 4; nPai = Settings.rand.nextInt(34) + 1)
					;
				for (int j = 0; j < 4; j++)
				{
					m_Pai.mjpai.remove(nPai);
					player.deal(nPai);
				}
			}
			for (int i = 2; i < nLevel + 3; i++)
			{
				for (nPai = Settings.rand.nextInt(34) + 1; m_Pai.mjpai.getCardCount(nPai) < 4; nPai = Settings.rand.nextInt(34) + 1)
					;
				for (int j = 0; j < 2; j++)
				{
					m_Pai.mjpai.remove(nPai);
					player.deal(nPai);
				}
			}
		}
			break;
		case Rule.SHUANGLONGQIDUI:
		{
			int nPai;
			// Two sets of four, then nLevel-1 pairs; level 3 gives 8+4 = 12 pai, and level 1 adds
			// no pairs.
			for (int i = 0; i < 2; i++)
			{
				for (nPai = Settings.rand.nextInt(34) + 1; m_Pai.mjpai.getCardCount(nPai) < 4; nPai = Settings.rand.nextInt(34) + 1)
					;
				for (int j = 0; j < 4; j++)
				{
					m_Pai.mjpai.remove(nPai);
					player.deal(nPai);
				}
			}
			for (int i = 4; i < nLevel + 3; i++)
			{
				for (nPai = Settings.rand.nextInt(34) + 1; m_Pai.mjpai.getCardCount(nPai) < 4; nPai = Settings.rand.nextInt(34) + 1)
					;
				for (int j = 0; j < 2; j++)
				{
					m_Pai.mjpai.remove(nPai);
					player.deal(nPai);
				}
			}
		}
			break;
		case Rule.SANLONGQIDUI:
		{
			int nPai;
			// Three sets of four plus one pair make 14 before removeCards.
			for (int i = 0; i < 3; i++)
			{
				for (nPai = Settings.rand.nextInt(34) + 1; m_Pai.mjpai.getCardCount(nPai) < 4; nPai = Settings.rand.nextInt(34) + 1)
					;
				for (int j = 0; j < 4; j++)
				{
					m_Pai.mjpai.remove(nPai);
					player.deal(nPai);
				}
			}
			for (int i = 0; i < 1; i++)
			{
				for (nPai = Settings.rand.nextInt(34) + 1; m_Pai.mjpai.getCardCount(nPai) < 4; nPai = Settings.rand.nextInt(34) + 1)
					;
				for (int j = 0; j < 2; j++)
				{
					m_Pai.mjpai.remove(nPai);
					player.deal(nPai);
				}
			}
			removeCards(nLevel, player);
		}
			break;
		case Rule.SHISANBUKAO:
		{
			// Takes pai 28 to 34 and returns two random hand pai to the wall, then color group
			// (nColor+i)%3 gets i+1, i+4 and i+7 for i 0 to 2, adding 9 for 14 in all.
			for (int k = 28; k <= 34; k++)
			{
				m_Pai.mjpai.remove(k);
				player.deal(k);
			}
			removeCard(player);
			removeCard(player);
			int nPai, nColor = Settings.rand.nextInt(3);
			for (int i = 0; i < 3; i++)
			{
				int nCurColor = (nColor + i) % 3;
				for (int j = 0; j < 3; j++)
				{
					nPai = (nCurColor * 9 + i + 1) + j * 3;
					m_Pai.mjpai.remove(nPai);
					player.deal(nPai);
				}
			}
			removeCards(nLevel, player);
		}
			break;
		case Rule.SHISANYAO:
		{
			int nPai = 1;
			// 1 and 9 of each of the three color groups plus 28 to 34 make 13, and a second copy
			// of a random held pai makes 14.
			for (int i = 0; i < 3; i++)
			{
				nPai = i * 9 + 1;
				m_Pai.mjpai.remove(nPai);
				player.deal(nPai);
				nPai = i * 9 + 9;
				m_Pai.mjpai.remove(nPai);
				player.deal(nPai);
			}
			for (int k = 28; k <= 34; k++)
			{
				m_Pai.mjpai.remove(k);
				player.deal(k);
			}
			nPai = player.InHand.getAt(Settings.rand.nextInt(player.InHand.getSize()));
			m_Pai.mjpai.remove(nPai);
			player.deal(nPai);
			removeCards(nLevel, player);
		}
			break;
		case Rule.SIANKE:
		{
			int nPai;
			// Four triplets, then a pair, chosen from all 34 pai.
			for (int i = 0; i < 4; i++)
			{
				for (nPai = Settings.rand.nextInt(34) + 1; m_Pai.mjpai.getCardCount(nPai) < 3; nPai = Settings.rand.nextInt(34) + 1)
					;
				for (int j = 0; j < 3; j++)
				{
					m_Pai.mjpai.remove(nPai);
					player.deal(nPai);
				}
			}
			for (nPai = Settings.rand.nextInt(34) + 1; m_Pai.mjpai.getCardCount(nPai) < 2; nPai = Settings.rand.nextInt(34) + 1)
				;
			for (int j = 0; j < 2; j++)
			{
				m_Pai.mjpai.remove(nPai);
				player.deal(nPai);
			}
			removeCards(nLevel, player);
		}
			break;
		case Rule.ZIYISE:
		{
			int nPai;
			// Four triplets and a pair drawn only from pai 28 to 34.
			for (int i = 0; i < 4; i++)
			{
				for (nPai = Settings.rand.nextInt(7) + 28; m_Pai.mjpai.getCardCount(nPai) < 3; nPai = Settings.rand.nextInt(7) + 28)
					;
				for (int j = 0; j < 3; j++)
				{
					m_Pai.mjpai.remove(nPai);
					player.deal(nPai);
				}
			}
			for (nPai = Settings.rand.nextInt(7) + 28; m_Pai.mjpai.getCardCount(nPai) < 2; nPai = Settings.rand.nextInt(7) + 28)
				;
			for (int j = 0; j < 2; j++)
			{
				m_Pai.mjpai.remove(nPai);
				player.deal(nPai);
			}
			removeCards(nLevel, player);
		}
			break;
		}
	}
}
