/*
 * Client-side wrapper that sends messages to and reads replies from one in-process DirectConnect
 * shared with a DirectServer.
 */
package com.ralsanor.mj.common;

import com.ralsanor.mj.data.Msg;

public class DirectClient
{
	public DirectConnect m_Connect = new DirectConnect();
	public DirectClient()
	{
		m_Connect.m_sName = "127.0.0.1";
	}
	
	public void send(Msg msg)
	{
		m_Connect.sendToServer(msg);		
	}
	public Msg read()
	{
		return m_Connect.readFromServer();
	}
	public boolean hasMsg()
	{
		return m_Connect.hasServerMsg();
	}

}
