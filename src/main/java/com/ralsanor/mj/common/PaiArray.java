/*
 * Fixed-capacity ring buffer of ints, where nStart is the first element and nEnd is one past the
 * last; nEnd == nStart means empty, so at most MAX_PAI - 1 = 216 elements fit before add wraps the
 * size to 0. Serialization through FileArchiver writes one count byte, then one byte per element,
 * so only values in -128..127 round-trip.
 */
package com.ralsanor.mj.common;

import java.io.IOException;

public class PaiArray
{
	public static final int MAX_SET = 4;
	public static final int MAX_PAI = 217; // ring buffer capacity
	
	private int[] buffer = new int[MAX_PAI];
	private int nStart = 0;
	private int nEnd = 0;
	
	public int getSize()
	{
		// After a wrap, e.g. nStart 215 and nEnd 3, the size is 3 + 217 - 215 = 5.
		return nEnd >= nStart ? nEnd - nStart : nEnd + MAX_PAI - nStart;
	}
	
	public void removeAt(int nIndex)
	{
		// Removing the head only advances nStart; any other index shifts later elements one slot
		// toward the head, modulo MAX_PAI.
		if (nIndex == 0)
			nStart = (nStart + 1) % MAX_PAI;
		else
		{
			int nReal = (nStart + nIndex) % MAX_PAI;
			while (nReal != nEnd)
			{
				int nNext = (nReal + 1) % MAX_PAI;
				buffer[nReal] = buffer[nNext]; 
				nReal = nNext;
			}
			nEnd = (nEnd - 1 + MAX_PAI) % MAX_PAI;
		}
	}
	public void removeLast()
	{
		if (nStart != nEnd)
			nEnd = (nEnd - 1 + MAX_PAI) % MAX_PAI;
	}
	public void add(int pai)
	{
		buffer[nEnd] = pai;
		nEnd = (nEnd + 1) % MAX_PAI;
	}
	
	public int getAt(int nIndex)
	{
		return buffer[(nStart + nIndex) % MAX_PAI];
	}
	
	public void setAt(int nIndex, int pai)
	{
		int nInsert = (nStart + nIndex) % MAX_PAI;
		buffer[nInsert] = pai;
	}
	
	public void insert(int pai, int nIndex)
	{
		// Advances nEnd first, then moves elements one step right from the end back to the insert
		// slot; inserting x at index 1 of [a,b,c] gives [a,x,b,c].
		int nInsert = (nStart + nIndex) % MAX_PAI;
		nEnd = (nEnd + 1) % MAX_PAI;
		int nReal = nEnd;
		while (nReal != nInsert)
		{
			int nNext = (nReal - 1 + MAX_PAI) % MAX_PAI;
			buffer[nReal] = buffer[nNext];
			nReal = nNext;
		}
		buffer[nInsert] = pai;
	}
	
	public void removeAll()
	{
		nStart = 0;
		nEnd = 0;
	}
	
	public boolean serialize(FileArchiver ar)
	{
		if (ar.isStoring)
		{
			int nCount = getSize();
			ar.writeByte((byte)(nCount));
			for (int i = 0; i < nCount; i++)
				ar.writeByte((byte)(getAt(i)));
		}
		else
		{
			removeAll();
			try
			{
				// The count is masked to 0..255, but element bytes are added sign-extended.
				int nCount = ar.readByte() & 0xFF;
				nStart = 0;
				for (int i = 0; i < nCount; i++)
					add(ar.readByte());
			}
			catch (IOException e)
			{
				return false;
			}
		}
		return true;
	}
	public void copy(PaiArray ary)
	{
		// Takes both indices and copies only the live slots, so the layout matches ary exactly.
		nStart = ary.nStart;
		nEnd = ary.nEnd;
		if (nStart < nEnd)
		{
			for (int i = nStart; i < nEnd; i++)
				buffer[i] = ary.buffer[i];
		}
		else if (nStart > nEnd)
		{
			int i;
			for (i = nStart; i < MAX_PAI; i++)
				buffer[i] = ary.buffer[i];
			for (i = 0; i < nEnd; i++)
				buffer[i] = ary.buffer[i];
		}
	}
	public void append(PaiArray ary)
	{
		for (int i = 0; i < ary.getSize(); i++)
			add(ary.getAt(i));
	}
	
	public int find(int pai)
	{
		int nCount = getSize();
		for (int i = 0; i < nCount; i++)
		{
			if (getAt(i) == pai)
				return i;
		}
		return -1; // can't find
	}
	public int getCardCount(int pai)
	{
		int nRet = 0;
		int nCount = getSize();
		for (int i = 0; i < nCount; i++)
		{
			if (getAt(i) == pai)
				nRet++;
		}
		return nRet;
	}
	byte[] getData() 
	{
		FileArchiver ar = new FileArchiver();
		serialize(ar);
		return ar.getData();
	}
	/**
	 * Returns null if the data ends before the declared number of elements.
	 */
	public static PaiArray paiWithData(byte[] data)
	{
		FileArchiver arRead = new FileArchiver(data);
		PaiArray pAry = new PaiArray();
		if (!pAry.serialize(arRead))
		{
			pAry = null;
		}
		return pAry;
	}	
	public boolean remove(int pai)
	{
		int nIndex = find(pai); // O(n)
		boolean bResult = false;
		if (nIndex >= 0)
		{
			removeAt(nIndex); // O(n)
			bResult = true;
		}
		return bResult;
	}
}
