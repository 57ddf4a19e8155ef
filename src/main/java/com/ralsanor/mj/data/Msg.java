/*
 * Carries one network message: text, an operation code, a number, a tile, money, a list of
 * strings, raw bytes and a Table, converted to and from bytes by serialize over a FileArchiver.
 * getData stores the current fields, and msgWithData reads bytes into a new Msg, leaving this one
 * unchanged. MSG_* constants are operation codes.
 */
package com.ralsanor.mj.data;

import com.ralsanor.mj.common.FileArchiver;

import java.io.IOException;
import java.util.ArrayList;

public class Msg {
	public static final String MSG_VERSION="Majiang 7.0";
	public static final int MSG_CHAT=0;
	public static final int MSG_CLOSE=1;
	public static final int MSG_LOGIN=2;
	public static final int MSG_REFUSE_LOGIN=3;
	public static final int MSG_PING=4;
	public static final int MSG_PING_RETURN=5;
	public static final int MSG_UPDATE_TABLE=6;
	public static final int MSG_VIEW_HAND=7;
	public static final int MSG_SIT_DOWN=8;
	public static final int MSG_STAND_UP=9;
	public static final int MSG_UPDATE_SCORE=10;
	public static final int MSG_DISCONNECT=11;
	public static final int MSG_HU_PAI=12;
	public static final int MSG_WAITING=13;
	public static final int MSG_ANGANG=14;
	public static final int MSG_MINGGANG=15;
	public static final int MSG_DISCARD=16;
	public static final int MSG_PENGGANG=18;
	public static final int MSG_PENG=19;
	public static final int MSG_EAT=20;
	public static final int MSG_ANSWER=21;
	public static final int MSG_ZI_MO=22;
	public static final int MSG_UPDATE_MESSAGE=23;
	public static final int MSG_UPDATE_IMAGE=24;
	public static final int MSG_REQUEST_SERVER=25;
	public static final int MSG_ACCEPT_SERVER=26;
	public static final int MSG_REJECT_SERVER=27;
	public static final int MSG_CONFIRM_SERVER=28;
	public static final int MSG_SOUND=29;
	public static final int MSG_GENDER=30;


	public static final int INVALID_VALUE=-1;
//	---------------------------------------------Data
	public ArrayList<String> m_msgList;
	public byte[] m_Data;
	public String m_strText;
	public int m_nOper;
	public int m_nNumber;
	public int m_nPai;
	public long m_nMoney;
	public Table m_pTable;
	
	/**
	 * Each WAITING value is a distinct power of two from 1024 up, so several can be combined into
	 * one mask.
	 */
	public static final int WAITING_EAT=1024;
	public static final int WAITING_PENG=2048;
	public static final int WAITING_GANG=4096;
	public static final int WAITING_HU=8192;
	public static final int WAITING_JIE_MINGGANG=16384;
	public static final int WAITING_JIE_ANGANG=32768;
	public static final int WAITING_ZIMO=65536;
	public static final int WAITING_ANGANG=131072;
	public static final int WAITING_MINGGANG=262144;
	public static final int WAITING_DISCARD=524288;
	
//--------------------------------------------- Methods
	public Msg(){
		m_msgList = new ArrayList<String>();
		m_Data = null;
		m_pTable = new Table();
	}
	
	/**
	 * ar.isStoring picks the direction. Writing always uses version 3; reading accepts 1 to 3,
	 * with money stored as an int up to version 2 and the raw data block present from version 2.
	 * The Table follows in both directions with no version check, and a failed read returns false.
	 */
	public boolean serialize(FileArchiver ar){
		if (!ar.isStoring){
			try {
				int nVersion=ar.readInt();
				if (nVersion<1) return false;
				m_strText = ar.readString();
				m_nOper = ar.readInt();
				m_nNumber = ar.readInt();
				m_nPai = ar.readInt();
				if (nVersion<=2)
					m_nMoney = ar.readInt();
				else
					m_nMoney = ar.readLong();
				int nCount = ar.readInt();
				// Clearing first means reading into a reused Msg replaces the old entries instead
				// of appending to them.
				m_msgList.clear();
				for (int i=0;i<nCount;i++)
					m_msgList.add(ar.readString());
				if (nVersion>=2)
					m_Data = ar.readData();
			} catch (IOException e) {
				return false;
			}
		} else {
			ar.writeInt(3);
			ar.writeString(m_strText);
			ar.writeInt(m_nOper);
			ar.writeInt(m_nNumber);
			ar.writeInt(m_nPai);
			ar.writeLong(m_nMoney);
			ar.writeInt(m_msgList.size());
			for (int i=0;i<m_msgList.size();i++)
				ar.writeString(m_msgList.get(i));
			ar.writeData(m_Data);
		}
		if (!m_pTable.serialize(ar)) return false;
		return true;
	}
	
	/**
	 * Returns null when the bytes cannot be parsed.
	 */
	public Msg msgWithData(byte[] data) {
		FileArchiver arRead = new FileArchiver(data);
		Msg msg = new Msg();
		if (!msg.serialize(arRead)) {
			msg = null;
		}
		return msg;
	}

	public byte[] getData(){
		FileArchiver ar=new FileArchiver();
		serialize(ar);
		return ar.getData();
	}
}
