/*
 * Runs the host side of a four-seat mahjong table: it owns the shared Table, a chat/event log, and
 * the list of DirectServer connections to clients. serverProcess polls each connection and hands
 * queued messages to processPendingRead, which updates seats, logins, answers and client actions.
 * next() advances the game: it resolves claim answers gathered by createWaiting, draws tiles,
 * settles payments and plays computer seats. Every outgoing message goes through sendTo, which
 * copies the current Table into it, and updateClients then flushes any new log lines to each
 * client.
 */
package com.ralsanor.mj.data;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.ralsanor.mj.R;
import com.ralsanor.mj.Settings;
import com.ralsanor.mj.common.DirectConnect;
import com.ralsanor.mj.common.DirectServer;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

public class Server
{
	/**
	 * Number of oldest log lines dropped at once by updateClients when the log grows past
	 * MAX_MSG_COUNT.
	 */
	public static final int CLEAN_MSG_COUNT = 100;
	public static final int MAX_MSG_COUNT = 1000;
	public Table m_Table;
	/**
	 * Shared log of chat and event lines; each DirectServer's m_nMsgCount is its index of the next
	 * line it has not yet received.
	 */
	ArrayList<String> m_msgList;
	ArrayList<DirectServer> m_connectionList;
	/**
	 * Tile under question in the current waiting round, set by createWaiting and used by next()
	 * and the MSG_WAITING handler.
	 */
	int m_nPai;
	// for the waiting room
	int[] m_Question; // question of waiting to player. (bit flags)
	/**
	 * Both arrays are indexed by seat 0..3; clearWaiting sets every answer to -1 (0xFFFFFFFF),
	 * which marks "not answered yet".
	 */
	int[] m_Answer; // answer of waiting. (bit flags)
	int m_nAccept;
	/**
	 * Set when a client sends MSG_REJECT_SERVER or MSG_CONFIRM_SERVER; selectServer clears it
	 * again.
	 */
	public boolean m_bServerRejected;
	
	public Server()
	{
		m_msgList = new ArrayList<String>();
		m_connectionList = new ArrayList<DirectServer>();
		m_Table = new Table();
		m_Question = new int[4];
		m_Answer = new int[4];
	
		m_bServerRejected = false;
	}
	
	// Message Funtions
	public synchronized void addMessage(String sMessage)
	{
		m_msgList.add(sMessage);
	}
	
	/**
	 * Removes and returns the first connection whose m_Connect matches the given handle by
	 * equal(), or null if none matches.
	 */
	public synchronized DirectServer removeConnect(Object connect)
	{
		DirectServer pSocket = null;
		for (int i = 0; i < m_connectionList.size(); i++)
		{
			DirectServer pOther = m_connectionList.get(i);
			if (pOther.m_Connect.equal(connect))
			{
				pSocket = m_connectionList.remove(i);
				break;
			}
		}
		
		return pSocket;
	}
	
	/**
	 * Same match as removeConnect, but leaves the list unchanged.
	 */
	public synchronized DirectServer getConnect(Object connect)
	{
		DirectServer pSocket = null;
		for (int i = 0; i < m_connectionList.size(); i++)
		{
			DirectServer pOther = m_connectionList.get(i);
			if (pOther.m_Connect.equal(connect))
			{
				pSocket = pOther;
				break;
			}
		}
		
		return pSocket;
	}
	
	/**
	 * Chooses among three texts: "not connected" when the handle matches nothing, "not logged in"
	 * when the name is null or empty, and otherwise the name, with the seat name added only when
	 * the connection holds a seat (m_nSeat >= 0).
	 */
	public String getPlayerString(Object connect)
	{
		DirectServer pSocket = getConnect(connect);
		if (pSocket == null)
			return Settings.m_Resources.getString(R.string.STRING_NOT_CONNECTED);
		else if ((pSocket.m_sName == null) || (pSocket.m_sName.length() == 0))
			return Settings.m_Resources.getString(R.string.STRING_NOT_LOGGED_IN);
		else if (pSocket.m_nSeat < 0) return pSocket.m_sName;
		return String.format("%s %s", pSocket.m_sName, Player.getSeatName(pSocket.m_nSeat));
	}
	
	/**
	 * Returns null once nIndex reaches the list size, which lets callers loop until null.
	 */
	public synchronized DirectServer getSocket(int nIndex)
	{
		DirectServer pSocket = null;
		if (nIndex < m_connectionList.size())
		{
			DirectServer pOther = m_connectionList.get(nIndex);
			pSocket = pOther;
		}
		
		return pSocket;
	}
	
	public synchronized DirectServer removeSocket(int nIndex)
	{
		DirectServer pSocket = null;
		if (nIndex < m_connectionList.size())
		{
			pSocket = m_connectionList.remove(nIndex);
		}
		
		return pSocket;
	}
	
	/**
	 * The closing notice is logged before the loop so that the assembleMsg call for each client
	 * picks it up among its unread lines; that message is then relabelled MSG_CLOSE. Taking index
	 * 0 each time walks the list until removeSocket returns null.
	 */
	public void deleteContents()
	{
		addMessage(Settings.m_Resources.getString(R.string.STRING_SERVER_CLOSED));
		while (true)
		{
			DirectServer pSocket = removeSocket(0);
			if (pSocket == null) break;
			
			Msg pMsg = assembleMsg(pSocket);
			pMsg.m_nOper = Msg.MSG_CLOSE;
			sendTo(pSocket, pMsg);
		}
		m_msgList.clear();
	}
	
	/**
	 * When the log exceeds 1000 lines, the 100 oldest go and every client's counter drops by 100,
	 * so it still points at the same line. Example: 1001 lines with a client at 950 leaves 901
	 * lines and the client at 850. Only clients with unread lines are sent a message.
	 */
	public void updateClients()
	{
		boolean bClean = false;
		if (m_msgList.size() > MAX_MSG_COUNT)
		{
			for (int i = 0; i < CLEAN_MSG_COUNT; i++)
				m_msgList.remove(0);
			bClean = true;
		}
		
		for (int i = 0; i < m_connectionList.size(); i++)
		{
			DirectServer pSocket = getSocket(i);
			if (pSocket != null)
			{
				if (bClean) pSocket.m_nMsgCount -= CLEAN_MSG_COUNT;
				Msg pMsg = assembleMsg(pSocket);
				if ((pMsg != null) && (pMsg.m_msgList.size() > 0)) sendTo(pSocket, pMsg);
			}
		}
	}

	/**
	 * Every accepted connection starts unnamed and unseated; it gets a name only through a
	 * successful MSG_LOGIN. Always returns true.
	 */
	public boolean directConnect(DirectConnect socket, String sPlayer)
	{
		DirectServer pSocket = new DirectServer(socket, sPlayer);
		m_connectionList.add(pSocket);
		return true;
	}
	
	/**
	 * Handles every queued message of one client in turn, stopping early once the connection is
	 * closed. After the loop, updateClients sends out any log lines added while handling.
	 */
	public void processPendingRead(DirectServer pSocket)
	{
		boolean bClose = false;
		while ((!bClose) && pSocket.hasMsg())
		{
			Msg pMsg = readFrom(pSocket);
			if (pMsg.m_nOper == Msg.MSG_CLOSE)
			{
				// the client closes the connection
				int num = pSocket.m_nSeat;
				pMsg.m_strText = pSocket.m_sName;
				closeSocket(pSocket.m_Connect);
				if (num >= 0)
				{
					m_Table.getPlayer(num).setSocket(null);
					// Once the human leaves, the seat takes back the gender held by the local
					// Client.
					m_Table.getPlayer(num).setGender(Settings.m_GameView.m_Client.getGender(num));
					pMsg.m_nNumber = num;
					pMsg.m_nOper = Msg.MSG_STAND_UP;
					sendMsgAll(pMsg);
				}
				bClose = true;
			}
			else if ((pMsg.m_nOper == Msg.MSG_REJECT_SERVER) || (pMsg.m_nOper == Msg.MSG_CONFIRM_SERVER))
			{
				m_bServerRejected = true;
			}
			else if (pMsg.m_nOper == Msg.MSG_STAND_UP)
			{
				// the client leaves its seat
				int num = pSocket.m_nSeat;
				if (num >= 0)
				{
					pSocket.m_nSeat = -1;
					m_Table.getPlayer(num).setSocket(null);
					m_Table.getPlayer(num).setGender(Settings.m_GameView.m_Client.getGender(num));
					pMsg.m_strText = pSocket.m_sName;
					pMsg.m_nNumber = num;
					pMsg.m_nOper = Msg.MSG_STAND_UP;
					sendMsgAll(pMsg);
				}
			}
			else if (pMsg.m_nOper == Msg.MSG_ANSWER)
			{
				int num = pSocket.m_nSeat;
				// An answer is stored only for a seated client that was asked something this round
				// and whose slot still holds the -1 set by clearWaiting, so only the first answer
				// of a round counts.
				if ((num >= 0) && (m_Question[num] != 0) && ((m_Answer[num] & 0xFFFFFFFF) == 0xFFFFFFFF)) m_Answer[num] = pMsg.m_nNumber;
			}
			else if (pMsg.m_nOper == Msg.MSG_UPDATE_SCORE)
			{
				int num = pSocket.m_nSeat;
				if (num >= 0)
				{
					// The score travels in the m_nPai field; the message is then relayed unchanged
					// to every client.
					m_Table.getPlayer(num).Money = pMsg.m_nMoney;
					m_Table.getPlayer(num).m_nScore = pMsg.m_nPai;
					sendMsgAll(pMsg);
				}
			}
			else if (pMsg.m_nOper == Msg.MSG_WAITING)
			{
				// The current human player announces its own action; createWaiting must run first
				// because it sets m_nPai. When neither self-gang flag is set, the message is a
				// discard, so the tile leaves the hand and goes to that player's waste, and
				// m_GangFei records the player's KaiGang value.
				createWaiting(pMsg.m_nNumber, pMsg.m_nPai);
				if ((pMsg.m_nNumber & (Msg.WAITING_JIE_MINGGANG | Msg.WAITING_JIE_ANGANG)) == 0)
				{
					Player cur = m_Table.getPlayer(m_Table.m_CurPlayer);
					m_Table.m_GangFei = cur.KaiGang;
					cur.discard(m_nPai);
					cur.addWaste(m_Table.m_CurPlayer, m_nPai);
				}
			}
			else if (pMsg.m_nOper == Msg.MSG_LOGIN)
			{
				// login request
				String sVersion;
				if (pMsg.m_msgList.size() > 0)
				{
					// The protocol version is expected as the first list entry; a missing entry
					// compares as an empty version.
					sVersion = pMsg.m_msgList.remove(0);
				}
				else
					sVersion = "";
				// Any version mismatch is refused and the connection closed, ending this client's
				// loop.
				if (sVersion.compareTo(Msg.MSG_VERSION) != 0)
				{
					String strText = String.format(Settings.m_Resources.getString(R.string.STRING_IMCOMPATIBLE_VERSION), sVersion, Msg.MSG_VERSION, pMsg.m_strText);
					message(strText);
					pMsg.m_nOper = Msg.MSG_REFUSE_LOGIN;
					pMsg.m_strText = strText;
					sendTo(pSocket, pMsg);
					closeSocket(pSocket.m_Connect);
					bClose = true;
				}
				else
				{
					// check for duplicate playername
					boolean bFind = false;
					// The name is compared against every other connection; this connection's own
					// name is set only after the check passes.
					for (int i = 0; i < m_connectionList.size(); i++)
					{
						DirectServer pOther = getSocket(i);
						if ((pOther != null) && (pOther != pSocket))
						{
							if (pOther.m_sName.compareTo(pMsg.m_strText) == 0)
							{
								bFind = true;
								break;
							}
						}
					}
					if (bFind)
					{
						String strText = String.format(Settings.m_Resources.getString(R.string.STRING_REFUSE_LOGIN), pMsg.m_strText);
						message(strText);
						pMsg.m_nOper = Msg.MSG_REFUSE_LOGIN;
						pMsg.m_strText = strText;
						sendTo(pSocket, pMsg);
						closeSocket(pSocket.m_Connect);
						bClose = true;
					}
					else
					{
						String strText = String.format(Settings.m_Resources.getString(R.string.STRING_USER_LOGIN), pMsg.m_strText);
						addMessage(strText);
						// Replying with MSG_UPDATE_TABLE lets sendTo deliver the whole table
						// snapshot to the newcomer. Each seat portrait is then sent as a separate
						// PNG-encoded message.
						pMsg.m_nOper = Msg.MSG_UPDATE_TABLE;
						sendTo(pSocket, pMsg);
						// send playerimages to the new client.
						for (int i = 0; i < 4; i++)
						{
							Player pp = m_Table.getPlayer(i);
							if (pp.m_Image != null)
							{
								Msg mm = new Msg();
								mm.m_nOper = Msg.MSG_UPDATE_IMAGE;
								mm.m_nNumber = i;
								if (pp.m_Image != null)
								{
									ByteArrayOutputStream stream = new ByteArrayOutputStream();
									pp.m_Image.compress(Bitmap.CompressFormat.PNG, 100, stream);
									mm.m_Data = stream.toByteArray();
								}
								sendTo(pSocket, mm);
							}

						}
						pSocket.m_sName = pMsg.m_strText;
						pSocket.m_nGender = pMsg.m_nNumber;
					}
				}
			}
			else if (pMsg.m_nOper == Msg.MSG_UPDATE_IMAGE)
			{
				sendMsgAll(pMsg);
			}
			else if (pMsg.m_nOper == Msg.MSG_GENDER)
			{
				pSocket.m_nGender = pMsg.m_nNumber;
				if (pSocket.m_nSeat >= 0)
				{
					Player pp = m_Table.getPlayer(pSocket.m_nSeat);
					pp.m_nGender = pMsg.m_nNumber;
					// The score arrives in m_nMoney and the difficulty in m_nPai. Raising the
					// difficulty resets the score to 0, while lowering it keeps the score just
					// received.
					pp.m_nScore = (int) pMsg.m_nMoney;
					if (pp.m_nDifficulty != pMsg.m_nPai)
					{
						if (pp.m_nDifficulty < pMsg.m_nPai) pp.m_nScore = 0;
						pp.m_nDifficulty = pMsg.m_nPai;
					}
					pMsg.m_nOper = Msg.MSG_UPDATE_TABLE;
					sendMsgAll(pMsg);
				}
			}
			else if (pMsg.m_nOper == Msg.MSG_PING)
			{
				// The pinging client's name is put in the text so that whoever answers can address
				// the MSG_PING_RETURN back.
				pMsg.m_strText = pSocket.m_sName;
				for (int i = 0; i < m_connectionList.size(); i++)
				{
					DirectServer pOther = getSocket(i);
					if ((pOther != null) && (pOther != pSocket))
					{
						sendTo(pOther, pMsg);
					}
				}
			}
			else if (pMsg.m_nOper == Msg.MSG_PING_RETURN)
			{
				for (int i = 0; i < m_connectionList.size(); i++)
				{
					DirectServer pOther = getSocket(i);
					// On return, the text holds the name of the original pinger; only that client
					// gets the reply, now carrying the responder's name.
					if ((pOther != null) && (pMsg.m_strText.compareTo(pOther.m_sName) == 0))
					{
						pMsg.m_strText = pSocket.m_sName;
						sendTo(pOther, pMsg);
						break;
					}
				}
			}
			else if (pMsg.m_nOper == Msg.MSG_VIEW_HAND)
			{
				// Only unseated watchers may view hands. A number of 4 or more reveals all four; a
				// number from 0 to 3 reveals that seat and is logged only the first time. The
				// message is echoed back either way.
				if (pSocket.m_nSeat < 0)
				{
					if (pMsg.m_nNumber >= 4)
					{
						for (int j = 0; j < 4; j++)
							pSocket.setShow(true, j);
						addMessage(String.format(Settings.m_Resources.getString(R.string.STRING_VIEW_ALL_HANDS), pSocket.m_sName));
					}
					else if ((pMsg.m_nNumber >= 0) && !pSocket.getShow(pMsg.m_nNumber))
					{
						pSocket.setShow(true, pMsg.m_nNumber);
						addMessage(String.format(Settings.m_Resources.getString(R.string.STRING_VIEW_HAND), pSocket.m_sName, m_Table.getPlayer(pMsg.m_nNumber).Name));
					}
					sendTo(pSocket, pMsg);
				}
			}
			else if (pMsg.m_nOper == Msg.MSG_SIT_DOWN)
			{
				// the client takes a seat
				if (pSocket.m_nSeat < 0)
				{
					int nSeat = pMsg.m_nNumber;
					// An out-of-range seat request falls back to seat 0. If the chosen seat is
					// held by a human (m_bComputer == 0), the first computer seat is taken
					// instead. Example: a request for 7 becomes 0, and with seat 0 human and seat
					// 2 computer the client gets seat 2.
					if ((nSeat >= 4) || (nSeat < 0)) nSeat = 0;
					// if chair is taken, change to any robot.
					if (m_Table.getPlayer(nSeat).m_bComputer == 0)
					{
						for (int i = 0; i < 4; i++)
						{
							if (m_Table.getPlayer(i).m_bComputer != 0)
							{
								nSeat = i;
								break;
							}
						}
					}
					if ((nSeat < 4) && (nSeat >= 0))
					{
						pSocket.m_nSeat = nSeat;
						pMsg.m_strText = pSocket.m_sName;
						pMsg.m_nNumber = nSeat;
						// A newly seated player sees only its own hand.
						for (int i = 0; i < 4; i++)
						{
							if (i != nSeat)
								pSocket.setShow(false, i);
							else
								pSocket.setShow(true, i);
						}
						m_Table.getPlayer(nSeat).setSocket(pSocket);
						// The seat's score comes from m_nPai, and both Money and LastMoney from
						// m_nMoney; an attached image is decoded as the seat portrait.
						m_Table.getPlayer(nSeat).m_nScore = pMsg.m_nPai;
						m_Table.getPlayer(nSeat).Money = pMsg.m_nMoney;
						m_Table.getPlayer(nSeat).LastMoney = pMsg.m_nMoney;
						if (pMsg.m_Data != null)
						{
							m_Table.getPlayer(nSeat).m_Image = BitmapFactory.decodeByteArray(pMsg.m_Data, 0, pMsg.m_Data.length);
						}
						sendMsgAll(pMsg);
					}
				}
			}
			else if (pMsg.m_nOper == Msg.MSG_ZI_MO)
			{
				// the current player declares a self-drawn hu
				Player pp = m_Table.getPlayer(m_Table.m_CurPlayer);
				// getHuType(0) checks the current hand without an added tile; 0 means no winning
				// hand, and the request is then ignored.
				int nHu = pp.getHuType(0);
				if (nHu != 0)
				{
					int nHuFlag = 0;
					// A wall of 14 or fewer tiles counts as a last-tile (HAIDI) win.
					if (m_Table.m_Pai.getSize() <= 14) nHuFlag |= Rule.HAIDI;
					if (!pp.win(nHu, nHuFlag, true))
					{
						// A false result from win() passes the dealer role to the next seat.
						m_Table.m_Zhuang = (m_Table.m_Zhuang + 1) % 4;
					}
					m_Table.m_Status = Table.ST_GAMEOVER;
					// The client's own text is appended to the announcement; the hu flags travel
					// in m_nMoney.
					pMsg.m_strText = String.format(Settings.m_Resources.getString(R.string.STRING_ZIMO), pp.Name, pp.lastPaiName(), pMsg.m_strText);
					pMsg.m_nOper = Msg.MSG_HU_PAI;
					pMsg.m_nPai = nHu;
					pMsg.m_nNumber = m_Table.m_CurPlayer;
					pMsg.m_nMoney = nHuFlag;
					sendMsgAll(pMsg);
					Settings.m_GameView.endGame();
					sendSound(Client.SOUND_ZIMO, pSocket.m_nGender);
				}
			}
		} // while
		updateClients();
	}
	
	/**
	 * Collects every log line from the client's counter onward into one MSG_UPDATE_MESSAGE and
	 * advances the counter past them. Returns null when the client has nothing new.
	 */
	public Msg assembleMsg(DirectServer pSocket)
	{
		Msg pMsg = null;
		for (int i = pSocket.m_nMsgCount; i < m_msgList.size(); i++)
		{
			if (pMsg == null)
			{
				pMsg = new Msg();
				pMsg.m_nOper = Msg.MSG_UPDATE_MESSAGE;
			}
			pMsg.m_msgList.add(m_msgList.get(i));
			pSocket.m_nMsgCount++;
		}
		return pMsg;
	}
	
	public Msg readFrom(DirectServer pSocket)
	{
		Msg pMsg = pSocket.read();
		switch (pMsg.m_nOper)
		{
			case Msg.MSG_CHAT:
			case Msg.MSG_CLOSE:
				// Chat, and close messages with text, are logged with the sender's name so that
				// they reach every client through updateClients.
				if (pMsg.m_strText.length() > 0)
					addMessage(String.format("%s: %s", pSocket.m_sName, pMsg.m_strText));
				break;
			default:
				break;
		}
		return pMsg;
	}
	
	public void sendTo(DirectServer pSocket, Msg pMsg)
	{
		// Each send refreshes the message's table copy, so a Msg shared by sendMsgAll always
		// carries the current table.
		pMsg.m_pTable.copy(m_Table);
		pSocket.send(pMsg);
	}

	/**
	 * For a seated client, the seat is freed and the stand-up is broadcast to the remaining
	 * clients; the departure is then logged and the link cut. Returns false if the handle matches
	 * no connection.
	 */
	public boolean closeSocket(Object connect)
	{
		boolean bResult;
		DirectServer pRemoved = removeConnect(connect);
		if (pRemoved != null)
		{
			final int num = pRemoved.m_nSeat;
			if (num >= 0)
			{
				Msg pMsg = new Msg();
				pMsg.m_strText = pRemoved.m_sName;
				m_Table.getPlayer(num).setSocket(null);
				m_Table.getPlayer(num).setGender(Settings.m_GameView.m_Client.getGender(num));
				pMsg.m_nNumber = num;
				pMsg.m_nOper = Msg.MSG_STAND_UP;
				sendMsgAll(pMsg);
			}
			String strText = String.format(Settings.m_Resources.getString(R.string.STRING_LEFT_ROOM), pRemoved.m_sName);
			addMessage(strText);
			pRemoved.m_Connect.disconnect();
			bResult = true;
		}
		else
		{
			bResult = false;
		}
		return bResult;
	}
	
	/**
	 * Works like closeSocket, but the removed client is first told with a MSG_CLOSE that carries
	 * the kicked-out text. The stand-up broadcast goes out before the message is rewritten for
	 * that notice.
	 */
	public boolean kickSocket(Object connect)
	{
		boolean bResult;
		DirectServer pRemoved = removeConnect(connect);
		if (pRemoved != null)
		{
			final int num = pRemoved.m_nSeat;
			Msg pMsg = new Msg();
			pMsg.m_strText = pRemoved.m_sName;
			if (num >= 0)
			{
				m_Table.getPlayer(num).setSocket(null);
				m_Table.getPlayer(num).setGender(Settings.m_GameView.m_Client.getGender(num));
				pMsg.m_nNumber = num;
				pMsg.m_nOper = Msg.MSG_STAND_UP;
				sendMsgAll(pMsg);
			}
			pMsg.m_strText = String.format(Settings.m_Resources.getString(R.string.STRING_KICKED_OUT), pRemoved.m_sName);
			addMessage(pMsg.m_strText);
			pMsg.m_nOper = Msg.MSG_CLOSE;
			sendTo(pRemoved, pMsg);
			pRemoved.m_Connect.disconnect();
			bResult = true;
		}
		else
		{
			bResult = false;
		}
		return bResult;
	}

	// for Game functions
	public void message(String sMessage)
	{
		Settings.m_GameView.message(sMessage);
	}
	
	public void clearScore()
	{
		Msg pMsg = new Msg();
		pMsg.m_nOper = Msg.MSG_UPDATE_SCORE;
		for (int i = 0; i < 4; i++)
		{
			Player pp = m_Table.getPlayer(i);
			// Every seat restarts with 1000 in both current and last money; the empty
			// MSG_UPDATE_SCORE only serves to carry the table snapshot.
			pp.Money = pp.LastMoney = 1000;
		}
		sendMsgAll(pMsg);
	}
	
	public void startNewGame(int nPaiType, int nLevel, int nSeat)
	{
		sendSound(Client.SOUND_ZHUAMJ, 0);
		
		Msg pMsg = new Msg();
		m_Table.newGame(nPaiType, nLevel, nSeat);
		pMsg.m_nOper = Msg.MSG_UPDATE_TABLE;
		sendMsgAll(pMsg);
		Settings.m_GameView.redraw();
	}
	
	public void skipGame()
	{
		Msg pMsg = new Msg();
		m_Table.m_Status = Table.ST_GAMEOVER;
		pMsg.m_nOper = Msg.MSG_UPDATE_TABLE;
		sendMsgAll(pMsg);
		Settings.m_GameView.updateToolbar();
		Settings.m_GameView.redraw();
	}
	
	/**
	 * Advances the game by one step and does nothing in ST_NEWTABLE. In ST_WAITING it resolves the
	 * claim round; in the play states it acts only when the current seat is a computer. Human
	 * moves arrive instead through MSG_ZI_MO and MSG_WAITING.
	 */
	public void next()
	{
		Msg pMsg;
		if (m_Table.m_Status == Table.ST_NEWTABLE)
		{
		}
		else if (m_Table.m_Status == Table.ST_GAMEOVER)
		{
			Settings.m_GameView.endGame();
		}
		else
		{
			int nHuFlag = 0;
			if (m_Table.m_Pai.getSize() <= 14) nHuFlag |= Rule.HAIDI;
			if (m_Table.m_Status == Table.ST_WAITING)
			{
				// Is all Answer come ?
				for (int i = 0; i < 4; i++)
				{
					// Any seat other than the current one that was asked but still holds -1 either
					// stalls the step (a human: next() returns and is called again later) or is
					// answered now (a computer).
					if ((i != m_Table.m_CurPlayer) && (m_Question[i] != 0) && (m_Answer[i] == 0xFFFFFFFF))
					{
						if (m_Table.getPlayer(i).m_bComputer == 0)
						{
							return;
						}
						else
						{
							m_Answer[i] = m_Table.getPlayer(i).getAnswer(m_Question[i], m_nPai);
						}
					}
				}
				
				int nHuAnswer = 0;
				int nBestPlayer = m_Table.m_CurPlayer;
				int nHuCount = 1;
				// Scans the three other seats in turn order. The highest non-negative answer wins
				// until a hu or robbing-gang answer is held; after that, each later seat with such
				// an answer only raises nHuCount. Example: current 0 with answers 0, HU, HU for
				// seats 1, 2 and 3 makes seat 2 best with nHuCount 2.
				for (int j = 1; j < 4; j++)
				{
					int i = (m_Table.m_CurPlayer + j) % 4;
					if ((nHuAnswer & (Msg.WAITING_HU | Msg.WAITING_JIE_MINGGANG | Msg.WAITING_JIE_ANGANG)) != 0)
					{
						if (((m_Answer[i] & (Msg.WAITING_HU | Msg.WAITING_JIE_MINGGANG | Msg.WAITING_JIE_ANGANG)) != 0)) nHuCount++;
					}
					else if ((nHuAnswer < m_Answer[i]) && (m_Answer[i] != 0xFFFFFFFF))
					{
						nHuAnswer = m_Answer[i];
						nBestPlayer = i;
						nHuCount = 1;
					}
				}
				
				pMsg = new Msg();
				pMsg.m_nPai = m_nPai;
				Player pp = m_Table.getPlayer(m_Table.m_CurPlayer);
				pMsg.m_strText = pp.Name;
				pMsg.m_nNumber = m_Table.m_CurPlayer;
				// When no one claims, the current player's own question shows whether this round
				// was for its concealed or added gang; otherwise it was a plain discard that
				// everyone passed.
				if ((nBestPlayer == m_Table.m_CurPlayer) || (m_Answer[nBestPlayer] == 0))
				{
					// check angang or minggang
					if ((m_Question[m_Table.m_CurPlayer] & Msg.WAITING_JIE_ANGANG) != 0)
					{
						String strText = String.format(Settings.m_Resources.getString(R.string.STRING_ANGANG), pp.Name);
						addMessage(strText);
						pp.doAnGang(m_nPai, m_Table.m_Pai.getGang());
						m_Table.m_Status = Table.ST_GANGCI;
						pMsg.m_nOper = Msg.MSG_ANGANG;
						sendSound(Client.SOUND_ANGANG, pp.m_nGender);
					}
					else if ((m_Question[m_Table.m_CurPlayer] & Msg.WAITING_JIE_MINGGANG) != 0)
					{
						String strText = String.format(Settings.m_Resources.getString(R.string.STRING_MINGGANG), pp.Name, Player.paiName(m_nPai));
						addMessage(strText);
						pp.doMingGang(m_nPai, m_Table.m_Pai.getGang());
						m_Table.m_Status = Table.ST_GANGCI;
						pMsg.m_nOper = Msg.MSG_MINGGANG;
						sendSound(Client.SOUND_GANG, pp.m_nGender);
					}
					else
					// Pass, so get new pai.
					{
						int sNum = -1;
						m_Table.m_CurPlayer++;
						m_Table.m_CurPlayer %= 4;
						pp = m_Table.getPlayer(m_Table.m_CurPlayer);
						// A tile value of 0 means the wall is exhausted.
						int nPai = m_Table.m_Pai.getNext();
						if (nPai == 0)
						{
							// wall exhausted: the dealer pays and the deal passes on
							pp = m_Table.getPlayer(m_Table.m_Zhuang);
							// The dealer pays 8 times the base and each of the four seats, the
							// dealer included, gets 2 times the base. Example: with base 1, the
							// dealer ends at -6 and the others at +2 each.
							pp.Money -= 2 * 4 * m_Table.m_Rule.m_nBase;
							for (int i = 0; i < 4; i++)
							{
								pp = m_Table.getPlayer(i);
								pp.Money += 2 * m_Table.m_Rule.m_nBase;
							}
							
							m_Table.m_Zhuang = (m_Table.m_Zhuang + 1) % 4;
							m_Table.m_Status = Table.ST_GAMEOVER;
							Settings.m_GameView.endGame();
							sNum = Client.SOUND_HUANGZHUANG;
						}
						else
						{
							pp.deal(nPai);
							m_Table.m_Status = Table.ST_ZIMO;
							sendSound(Client.SOUND_ZHUAMJ, 0);
						}
						pMsg.m_nOper = Msg.MSG_DISCARD;
						
						int nGen = m_Table.getPlayer(m_Table.m_Zhuang).m_nGender;
						// check genzhuang
						if ((m_Table.m_GenZhuang != 0) && (m_Table.m_CurPlayer == m_Table.m_Zhuang))
						{
							boolean bGen = true;
							for (int j = 0; j < 4; j++)
							{
								if ((m_Table.getPlayer(j).InHand.getSize() < 13) || (m_Table.getPlayer(j).getWaste(j).getSize() > 3))
								{
									bGen = false;
									m_Table.m_GenZhuang = 0;
									break;
								}
							}
							if (bGen)
							{
								// All four players' latest discards, at the same position, must be
								// the same tile.
								int idx = m_Table.getPlayer(0).getWaste(0).getSize() - 1;
								int nLastPai = m_Table.getPlayer(0).getWaste(0).getAt(idx);
								for (int j = 1; j < 4; j++)
								{
									if (m_Table.getPlayer(j).getWaste(j).getAt(idx) != nLastPai)
									{
										bGen = false;
										break;
									}
								}
								if (bGen)
								{
									sNum = Client.SOUND_GENZHUANG;
									// The sound uses the gender of the seat just before the
									// dealer.
									nGen = m_Table.getPlayer((m_Table.m_Zhuang + 3) % 4).m_nGender;
									pp = m_Table.getPlayer(m_Table.m_Zhuang);
									// The dealer pays m_GenZhuang times 4 times the base and each
									// seat gets m_GenZhuang times the base, after which the stake
									// doubles. Example: with stake 1 and base 2, the dealer nets
									// -6, the others +2 each, and the next stake is 2.
									pp.Money -= m_Table.m_GenZhuang * 4 * m_Table.m_Rule.m_nBase;
									for (int i = 0; i < 4; i++)
									{
										pp = m_Table.getPlayer(i);
										pp.Money += m_Table.m_GenZhuang * m_Table.m_Rule.m_nBase;
									}
									m_Table.m_GenZhuang *= 2;
									
									String strText = String.format(Settings.m_Resources.getString(R.string.STRING_GENZHUANG), m_Table.getPlayer(m_Table.m_Zhuang).Name);
									addMessage(strText);
									Msg mm = new Msg();
									mm.m_nOper = Msg.MSG_UPDATE_SCORE;
									sendMsgAll(mm);
								}
							}
						}
						
						if (sNum >= 0)
						{
							sendSound(sNum, nGen);
						}
					}
				}
				else
				{
					// Three hu claims on one discard add the YIPAOSANXIANG flag.
					if (nHuCount >= 3) nHuFlag |= Rule.YIPAOSANXIANG;
					// check Hu
					if ((m_Answer[nBestPlayer] & (Msg.WAITING_HU | Msg.WAITING_JIE_MINGGANG | Msg.WAITING_JIE_ANGANG)) != 0)
					{
						// A claim that robs a gang adds JIEGANG. For an ordinary discard win, the
						// tile leaves the discarder's own waste and is recorded under the winner's
						// index.
						if ((m_Answer[nBestPlayer] & (Msg.WAITING_JIE_MINGGANG | Msg.WAITING_JIE_ANGANG)) != 0)
							nHuFlag |= Rule.JIEGANG;
						else
							pp.getWaste(m_Table.m_CurPlayer).removeLast();
						pp.addWaste(nBestPlayer, m_nPai);
						m_Table.getPlayer(nBestPlayer).deal(m_nPai);
						int nPai = m_Table.getPlayer(nBestPlayer).getHuType(0);
						String sHu = m_Table.getPlayer(nBestPlayer).huString(nPai, nHuFlag);
						String strText = String.format("%s %s", m_Table.getPlayer(nBestPlayer).Name, sHu);
						
						boolean bZhuang = m_Table.getPlayer(nBestPlayer).win(nPai, nHuFlag, true);
						// three players hu on the same discard: the next two win as well
						if (nHuCount >= 3)
						{
							// The next two seats clockwise from the first winner also take the
							// tile and win. bZhuang becomes true if it already was or if any of
							// their win() calls returns true.
							for (int i = 0; i < 2; i++)
							{
								nBestPlayer = (nBestPlayer + 1) % 4;
								m_Table.getPlayer(nBestPlayer).deal(m_nPai);
								nPai = m_Table.getPlayer(nBestPlayer).getHuType(0);
								sHu = m_Table.getPlayer(nBestPlayer).huString(nPai, nHuFlag);
								strText += String.format(", %s %s", m_Table.getPlayer(nBestPlayer).Name, sHu);
								
								if (!m_Table.getPlayer(nBestPlayer).win(nPai, nHuFlag, false) && !bZhuang)
									bZhuang = false;
								else
									bZhuang = true;
							}
						}
						strText += String.format(Settings.m_Resources.getString(R.string.STRING_DIANPAO), pp.Name, Player.paiName(m_nPai));
						
						if (!bZhuang)
						{
							m_Table.m_Zhuang = (m_Table.m_Zhuang + 1) % 4;
						}
						m_Table.m_Status = Table.ST_GAMEOVER;
						
						pMsg.m_nOper = Msg.MSG_HU_PAI;
						pMsg.m_strText = strText;
						pMsg.m_nPai = nPai;
						pMsg.m_nNumber = nBestPlayer;
						pMsg.m_nMoney = nHuFlag;
						sendMsgAll(pMsg);
						Settings.m_GameView.endGame();
						sendSound(Client.SOUND_HU, m_Table.getPlayer(nBestPlayer).m_nGender);
						// This return skips the shared broadcast and updateClients below, because
						// the hu message was already sent.
						return;
					}
					else if ((m_Answer[nBestPlayer] & Msg.WAITING_GANG) != 0)
					{
						// Gang
						String strText = String.format(Settings.m_Resources.getString(R.string.STRING_GANG), m_Table.getPlayer(nBestPlayer).Name, pp.Name, Player.paiName(m_nPai));
						addMessage(strText);
						m_Table.getPlayer(nBestPlayer).doGang(m_nPai, m_Table.m_Pai.getGang());
						m_Table.m_Status = Table.ST_GANGCI;
						pMsg.m_nOper = Msg.MSG_PENGGANG;
						pMsg.m_nNumber = nBestPlayer;
						sendSound(Client.SOUND_GANG, m_Table.getPlayer(nBestPlayer).m_nGender);
					}
					else if ((m_Answer[nBestPlayer] & Msg.WAITING_PENG) != 0)
					{
						// Peng
						String strText = String.format(Settings.m_Resources.getString(R.string.STRING_PENG), m_Table.getPlayer(nBestPlayer).Name, pp.Name, Player.paiName(m_nPai));
						addMessage(strText);
						m_Table.getPlayer(nBestPlayer).doPeng(m_nPai);
						m_Table.m_Status = Table.ST_PENG;
						pMsg.m_nOper = Msg.MSG_PENG;
						pMsg.m_nNumber = nBestPlayer;
						sendSound(Client.SOUND_PENG, m_Table.getPlayer(nBestPlayer).m_nGender);
					}
					else if ((m_Answer[nBestPlayer] & Msg.WAITING_EAT) != 0)
					{
						// Chi
						String strText = String.format(Settings.m_Resources.getString(R.string.STRING_CHI), m_Table.getPlayer(nBestPlayer).Name, pp.Name, Player.paiName(m_nPai));
						addMessage(strText);
						// The low four bits of the answer select which chi the next player takes;
						// createWaiting ORs canEat's result into those same bits of the question.
						m_Table.getPlayer(nBestPlayer).doEat(m_nPai, m_Answer[nBestPlayer] & 0x0F);
						m_Table.m_Status = Table.ST_EAT;
						pMsg.m_nOper = Msg.MSG_EAT;
						pMsg.m_nNumber = (m_Answer[nBestPlayer] & 0x0F);
						sendSound(Client.SOUND_CHI, m_Table.getPlayer(nBestPlayer).m_nGender);
					}
					// The claimed tile moves from the discarder's own waste to the slot for the
					// claimer's index, and the turn passes to the claimer.
					pp.addWaste(nBestPlayer, m_nPai);
					pp.getWaste(m_Table.m_CurPlayer).removeLast();
					m_Table.m_CurPlayer = nBestPlayer;
					pMsg.m_nPai = m_nPai;
				}
				sendMsgAll(pMsg);
			}
			else
			{
				Player pp = m_Table.getPlayer(m_Table.m_CurPlayer);
				if (pp.m_bComputer != 0)
				{
					// check self-drawn hu
					int nHu = pp.canHu(0);
					if (nHu != 0)
					{
						sendSound(Client.SOUND_ZIMO, pp.m_nGender);
						String strText = String.format(Settings.m_Resources.getString(R.string.STRING_ZIMO), pp.Name, pp.lastPaiName(), pp.huString(nHu, 0));
						// The computer seat wins on its own draw, using the HAIDI flag computed
						// above.
						if (!pp.win(nHu, nHuFlag, true))
						{
							m_Table.m_Zhuang = (m_Table.m_Zhuang + 1) % 4;
						}
						m_Table.m_Status = Table.ST_GAMEOVER;
						pMsg = new Msg();
						pMsg.m_nPai = nHu;
						pMsg.m_nNumber = m_Table.m_CurPlayer;
						pMsg.m_nMoney = nHuFlag;
						pMsg.m_nOper = Msg.MSG_HU_PAI;
						pMsg.m_strText = strText;
						sendMsgAll(pMsg);
						Settings.m_GameView.endGame();
					}
					else
					{
						int nGang = pp.canAnGang(0);
						if (nGang != 0)
						{
							// Ask Wait
							createWaiting(Msg.WAITING_JIE_ANGANG, nGang);
						}
						else
						{
							nGang = pp.canMingGang(0);
							if (nGang != 0)
							{
								// Ask Wait
								createWaiting(Msg.WAITING_JIE_MINGGANG, nGang);
							}
							else
							{
								// The computer picks its discard with feiPai and discards it in
								// the same steps as the MSG_WAITING handler, then opens a round in
								// which the others may chi, peng, gang or hu.
								int nPai = pp.feiPai();
								m_Table.m_GangFei = pp.KaiGang;
								pp.discard(nPai);
								pp.addWaste(m_Table.m_CurPlayer, nPai);
								// Ask Wait
								createWaiting(Msg.WAITING_EAT | Msg.WAITING_PENG | Msg.WAITING_GANG | Msg.WAITING_HU, nPai);
							}
						}
					}
				}
			}
			updateClients();
		}
	}
	
	public void sendMsgAll(Msg pMsg)
	{
		for (int i = 0; i < m_connectionList.size(); i++)
		{
			DirectServer pSocket = getSocket(i);
			if (pSocket != null) sendTo(pSocket, pMsg);
		}
	}
	
	/**
	 * 0 means "no question" and -1 (0xFFFFFFFF) means "no answer yet" for every seat.
	 */
	public void clearWaiting()
	{
		for (int i = 0; i < 4; i++)
		{
			m_Question[i] = 0;
			m_Answer[i] = 0xFFFFFFFF;
		}
	}
	
	/**
	 * Builds the question for each of the other seats. The current seat's question is the action
	 * being offered, which next() reads when no one claims.
	 */
	public void createWaiting(int oper, int pai)
	{
		clearWaiting();
		m_Question[m_Table.m_CurPlayer] = oper;
		m_nPai = pai;
		
		if ((oper & (Msg.WAITING_HU | Msg.WAITING_JIE_MINGGANG | Msg.WAITING_JIE_ANGANG)) != 0)
		{
			boolean bZimoOnly = m_Table.m_Rule.getHuValue(0, Rule.ZIMO_ONLY) != 0;
			for (int i = 1; i <= 3; i++)
			{
				int number = (m_Table.m_CurPlayer + i) % 4;
				int nHu = m_Table.getPlayer(number).canHu(pai);
				// Robbing a concealed gang requires canHu above 1, while robbing an added gang or
				// winning on the discard requires any non-zero value. Winning on a discard is
				// never offered under the self-draw-only rule.
				if (((oper & Msg.WAITING_JIE_ANGANG) != 0) && (nHu > 1)) m_Question[number] |= Msg.WAITING_JIE_ANGANG;
				if (((oper & Msg.WAITING_JIE_MINGGANG) != 0) && (nHu > 0)) m_Question[number] |= Msg.WAITING_JIE_MINGGANG;
				if (((oper & Msg.WAITING_HU) != 0) && (nHu > 0) && (!bZimoOnly)) m_Question[number] |= Msg.WAITING_HU;
			}
		}
		
		if ((oper & Msg.WAITING_GANG) != 0)
		{
			for (int i = 1; i <= 3; i++)
			{
				int number = (m_Table.m_CurPlayer + i) % 4;
				if (m_Table.getPlayer(number).canGang(pai) != 0) m_Question[number] |= Msg.WAITING_GANG;
			}
		}
		
		if ((oper & Msg.WAITING_PENG) != 0)
		{
			for (int i = 1; i <= 3; i++)
			{
				int number = (m_Table.m_CurPlayer + i) % 4;
				if (m_Table.getPlayer(number).canPeng(pai, null) != 0) m_Question[number] |= Msg.WAITING_PENG;
			}
		}
		
		if ((oper & Msg.WAITING_EAT) != 0)
		{
			// Only the next seat in turn order may chi.
			for (int i = 1; i <= 1; i++)
			{
				int number = (m_Table.m_CurPlayer + i) % 4;
				int nChi = m_Table.getPlayer(number).canEat(pai, null);
				if (nChi != 0)
				{
					m_Question[number] |= Msg.WAITING_EAT;
					m_Question[number] |= nChi;
				}
			}
		}
		
		m_Table.m_Status = Table.ST_WAITING;
		// Seated humans with a question get a MSG_WAITING carrying the question bits. Every other
		// seat, computers and seats with no question alike, is answered at once through getAnswer.
		for (int i = 0; i < 4; i++)
		{
			if (i == m_Table.m_CurPlayer) continue;
			if ((m_Table.getPlayer(i).m_pSocket != null) && (m_Question[i] != 0))
			{
				Msg pMsg = new Msg();
				pMsg.m_strText = "";
				pMsg.m_nOper = Msg.MSG_WAITING;
				pMsg.m_nPai = pai;
				pMsg.m_nNumber = m_Question[i];

				sendTo(m_Table.getPlayer(i).m_pSocket, pMsg);
			}
			else
			{
				m_Answer[i] = m_Table.getPlayer(i).getAnswer(m_Question[i], pai);
			}
		}
	}
	
	/**
	 * Polls every connection, processes the ones with queued messages, and calls send(null) on
	 * each one processed. Returns whether any had input.
	 */
	public boolean serverProcess()
	{
		boolean bFound = false;
		for (int i = 0; i < m_connectionList.size(); i++)
		{
			DirectServer pSocket = getSocket(i);
			if ((pSocket != null) && pSocket.hasMsg())
			{
				bFound = true;
				processPendingRead(pSocket);
				pSocket.send(null);
			}
		}
	
		return bFound;
	}
	
	public void selectServer()
	{
		m_bServerRejected = false;
		m_nAccept = 0;
	}
	
	public int getClientCount()
	{
		return m_connectionList.size();
	}
	
	// end game functions
	public void sendSound(final int nSound, final int nGender)
	{
		Msg pMsg = new Msg();
		pMsg.m_nOper = Msg.MSG_SOUND;
		// The sound id travels in m_nPai and the speaker's gender in m_nNumber.
		pMsg.m_nPai = nSound;
		pMsg.m_nNumber = nGender;
		sendMsgAll(pMsg);
	}
}
