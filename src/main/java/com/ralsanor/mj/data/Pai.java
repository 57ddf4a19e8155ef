/*
 * Holds a shuffled wall of 136 tiles, codes 1 to 34 four times each. getNext draws from the front
 * and refuses once 14 or fewer remain, while getGang reads up to 14 tiles from the back.
 */
package com.ralsanor.mj.data;

import com.ralsanor.mj.Settings;
import com.ralsanor.mj.common.FileArchiver;
import com.ralsanor.mj.common.PaiArray;

import java.io.IOException;

public class Pai {
	public PaiArray mjpai;
	public int nGangNum;
	
	public Pai(){
		nGangNum=0;
		mjpai = new PaiArray();
	}
	
	public void newGame(){
		nGangNum=0;
		mjpai.removeAll();
		int [] mjsort = new int[136];
		for (int i=1;i<=34;i++)
			for (int j=0;j<4;j++){
				mjsort[i*4+j-4]=i;
			}
		// Each pass picks a random remaining tile and moves the last one into its slot.
		for (int i=136;i>0;i--) {
			int n=Settings.rand.nextInt(i);
			mjpai.add(mjsort[n]);
			mjsort[n]=mjsort[i-1];
		}
	}
	
	public int getNext(){
		if (mjpai.getSize() <=14) return 0;
		int n = mjpai.getAt(0);
		mjpai.removeAt(0);
		return n;
	}
	
	public int getGang(){
		if (nGangNum>=14) return 0;
		nGangNum++;
		return mjpai.getAt(mjpai.getSize()-nGangNum);
	}
	
	public boolean serialize(FileArchiver ar){
		if (!mjpai.serialize(ar)) return false;
		if (ar.isStoring){
			ar.writeInt(nGangNum);
		} else {
			try {
				nGangNum=ar.readInt();
			} catch (IOException e) {
				return false;
			}
		}
		return true;
	}
	
	public int getSize(){
		return mjpai.getSize();
	}
}
