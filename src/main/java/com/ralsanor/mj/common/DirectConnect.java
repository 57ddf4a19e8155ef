/*
 * In-process link with two Vector queues: the client adds to the server queue and takes from the
 * client queue, and the server does the reverse, so no sockets are involved.
 */
package com.ralsanor.mj.common;

import com.ralsanor.mj.data.Msg;

import java.util.Vector;

public class DirectConnect
{
	public String m_sName;
	private Vector<Msg> m_ServerQueue = new Vector<Msg>();
	private Vector<Msg> m_ClientQueue = new Vector<Msg>();

	public synchronized void sendToServer(Msg msg)
	{
		if (msg != null) m_ServerQueue.add(msg);
	}
	public Msg readFromServer()
	{
		// Callers check hasServerMsg first, since remove(0) throws on an empty queue.
		return m_ClientQueue.remove(0);
	}
	public boolean hasServerMsg()
	{
		return m_ClientQueue.size() > 0;
	}
	public void sendToClient(Msg msg)
	{
		if (msg != null) m_ClientQueue.add(msg);
	}
	public Msg readFromClient()
	{
		return m_ServerQueue.remove(0);
	}
	public boolean hasClientMsg()
	{
		return m_ServerQueue.size() > 0;
	}
	
	public void disconnect()
	{
		
	}
	public void receiveData(byte[] data)
	{
		
	}
	public boolean equal(Object connect)
	{
		// Identity comparison only.
		return connect != null && connect == this;
	}
}
