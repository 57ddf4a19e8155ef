/*
 * Server-side view of one player: it uses the shared DirectConnect in the opposite direction to
 * DirectClient and keeps per-player state such as seat, name and a four-entry show flag array.
 */
package com.ralsanor.mj.common;

import com.ralsanor.mj.data.Msg;

public class DirectServer
{
	public int m_nMsgCount = 0;
	public int m_nSeat = -1;
	public String m_sName = "Unknown";
	public boolean[] m_Show = new boolean[4];
	public boolean m_bConnected = true;
	public int m_nGender = 0;
	
	public DirectConnect m_Connect;

	public DirectServer(DirectConnect client, String sPlayer)
	{
		m_Connect = client;
		m_sName = sPlayer;
	}

	public void send(Msg msg)
	{
		m_Connect.sendToClient(msg);
	}
	public Msg read()
	{
		return m_Connect.readFromClient();
	}
	public boolean hasMsg()
	{
		// A disconnected player reports no messages even if the queue still holds some.
		return m_bConnected && m_Connect.hasClientMsg();
	}
	
	public boolean getShow(int nSeat)
	{
		return m_Show[nSeat];
	}
	public void setShow(boolean bShow, int nSeat)
	{
		m_Show[nSeat] = bShow;
	}
}
