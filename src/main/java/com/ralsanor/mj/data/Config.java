/*
 * Keeps the player's gold, a bitmask of bought unlocks, a flag and two timestamps, and runs the
 * in-game shop over ItemList. The fields are stored in an encrypted FileArchiver record named by
 * m_sKeyname. load fills defaults, reads and upgrades older record versions, then calls
 * updateTime, which pays gold for elapsed time and saves. Every shop position passes through
 * getIndex, which hides unlock rows already owned, so getItemCount, names, prices and buyItem
 * agree on which row a position means. All methods reach the UI and the client through
 * Settings.m_GameView, which must be set first.
 */
package com.ralsanor.mj.data;

import android.util.Log;
import android.widget.Toast;

import com.ralsanor.mj.GameActivity;
import com.ralsanor.mj.R;
import com.ralsanor.mj.Settings;
import com.ralsanor.mj.common.FileArchiver;

import java.util.Date;

public class Config {
	/**
	 * Unlock bits for m_nConfig: the three levels use bits 1, 2 and 4, rule uses 8 and gold uses
	 * 16; LEVEL0 is the empty mask.
	 */
	public static final int CONFIG_LEVEL0=0;
	public static final int CONFIG_LEVEL1=1;
	public static final int CONFIG_LEVEL2=2;
	public static final int CONFIG_LEVEL3=4;
	public static final int CONFIG_RULE=8;
	public static final int CONFIG_GOLD=16;
	/**
	 * CONFIG_ALL1 is LEVEL2|LEVEL3. A version-1 record holding exactly this value is widened on
	 * load to CONFIG_ALL, which sets all five bits.
	 */
	public static final int CONFIG_ALL1=6;
	public static final int CONFIG_ALL=31;
	
	public static final int FLAG_MESSAGE=8;
	
	public static final boolean BUY_LEVEL=true;
	
	public int m_nGold;
	public int m_nConfig;
	private String m_sKeyname = "Ralsanor";
	/**
	 * Start of the current five-minute gold period, in epoch milliseconds.
	 */
	public long m_nLastTime=new Date().getTime();
	public long m_nLastAd=-1;
	public int m_nFlag=0;
	
	/**
	 * While the balance is under 50, pays one gold per whole five-minute period since m_nLastTime,
	 * at most 18 per call. Negative elapsed time, as when the clock moves back, pays nothing.
	 */
	public void updateTime(long tNow)
	{
		if (m_nGold<50)
		{
			long t=(tNow-m_nLastTime)/(5*60*1000);
			if (t<0) t=0;
			if (t>18) t=18;
			if (t>0)
			{
				m_nGold+=t;
				// Keeps the unfinished part of a period: with 12 minutes elapsed, t is 2 and
				// m_nLastTime becomes tNow minus 2 minutes. When t was capped at 18, any further
				// periods are dropped.
				m_nLastTime=tNow-(tNow-m_nLastTime)%(5*60*1000);
				Settings.m_GameView.redraw();
				final long tGold=t;
				// The toast is posted to the UI thread and shown only when more than one gold
				// arrived.
				if (t>1)
					Settings.m_GameView.runOnUiThread(() -> Toast.makeText(Settings.m_GameView,
							String.format(Settings.getResourceString(R.string.STRING_EARN_GOLD), tGold), Toast.LENGTH_LONG).show());
			}
		}
		else
		{
			// At 50 or more the period restarts now, so time spent at the cap earns nothing later.
			m_nLastTime=tNow;
		}
		save();
	}

	public Config(GameActivity context)
	{
	}
	
	public void load(){
		// These defaults stay when no record can be read; a version below 1 returns early and also
		// skips updateTime.
		m_nGold=88;m_nConfig=0;m_nFlag=0;
		try {
			FileArchiver ar = new FileArchiver(m_sKeyname, Settings.m_GameView);
			ar.decrypt(Settings.m_GameView);
			int nVersion = ar.readInt();
			if (nVersion < 1) {
				return;
			}
			m_nGold = ar.readInt();
			m_nConfig = ar.readInt();
			if (nVersion==1 && m_nConfig==CONFIG_ALL1)
				m_nConfig=CONFIG_ALL;
			// Newer versions append fields, so each field is read only when the record is new
			// enough. A failed read leaves the remaining fields at their defaults and still
			// reaches updateTime.
			if (nVersion>=2)
				m_nLastTime=ar.readLong();
			if (nVersion>=3)
				m_nFlag=ar.readInt();
			if (nVersion>=4)
			{
				m_nLastAd=ar.readLong();
				Log.d("Config", String.format("LastAd:%d", m_nLastAd));
			}
			// Records older than version 4 get 88 bonus gold on top of the stored balance.
			if (nVersion<4)
				m_nGold+=88;
		} catch (Exception e) {
		}
		updateTime(new Date().getTime());
	}

	/**
	 * Writes version 5 in the field order load reads; any failure is ignored.
	 */
	public void save(){
		try {
			FileArchiver ar = new FileArchiver();
			int nVersion = 5;
			ar.writeInt(nVersion);
			ar.writeInt(m_nGold);
			ar.writeInt(m_nConfig);
			ar.writeLong(m_nLastTime);
			ar.writeInt(m_nFlag);
			ar.writeLong(m_nLastAd);
			ar.encrypt(Settings.m_GameView);
			ar.writeToFile(m_sKeyname, Settings.m_GameView);
		} catch (Exception e) {
		}
	}
	
	/**
	 * A level bit can be bought only if it is not owned yet, and LEVEL3 (4) also needs LEVEL2
	 * while LEVEL2 (2) needs LEVEL1. With m_nConfig 1, canBuy(2) is true and canBuy(4) is false;
	 * other bits have no prerequisite.
	 */
	public boolean canBuy(int nLevel)
	{
		return ((m_nConfig&nLevel)==0 && (nLevel!=4 || (m_nConfig&2)!=0)
				&& (nLevel!=2 || (m_nConfig&1)!=0));
	}
	
	/**
	 * Runs the same test as canBuy; it sets the bit and saves only when the test passes.
	 */
	public void buy(int nLevel)
	{
		if ((m_nConfig&nLevel)==0 && (nLevel!=4 || (m_nConfig&2)!=0)
				 && (nLevel!=2 || (m_nConfig&1)!=0))
		{
			m_nConfig |= nLevel;
			save();
		}
	}
	
	
	/**
	 * SPECIAL_* values are the level column of the nine type-0 rows at the start of ItemList, in
	 * the same order, so each also equals its row index. Later rows have a single-bit type and
	 * levels 1 to 3.
	 */
	public static final int SPECIAL_GOLD1=0;
	public static final int SPECIAL_GOLD2=1;
	public static final int SPECIAL_MONEY1=2;
	public static final int SPECIAL_MONEY2=3;
	public static final int SPECIAL_LEVEL1=4;
	public static final int SPECIAL_LEVEL2=5;
	public static final int SPECIAL_LEVEL3=6;
	public static final int SPECIAL_RULE=7;
	public static final int SPECIAL_GOLD=8;
	
	// {type, level, price}
	public static final int[][] ItemList={
		{0,SPECIAL_GOLD1,100},
		{0,SPECIAL_GOLD2,200},
		{0,SPECIAL_MONEY1,299},
		{0,SPECIAL_MONEY2,999},
		{0,SPECIAL_LEVEL1,88},
		{0,SPECIAL_LEVEL2,588},
		{0,SPECIAL_LEVEL3,688},
		{0,SPECIAL_RULE,399},
		{0,SPECIAL_GOLD,1999},
		{256,1,10},
		{256,2,20},
		{256,3,40},
		{128,1,20},
		{128,2,40},
		{128,3,80},
		{512,1,20},
		{512,2,40},
		{512,3,80},
		{8,1,40},
		{8,2,80},
		{8,3,160},
		{1024,1,40},
		{1024,2,80},
		{1024,3,160},
		{4096,1,50},
		{4096,2,100},
		{4096,3,200},
		{2048,1,80},
		{2048,2,160},
		{2048,3,320},
		{16384,1,100},
		{16384,2,200},
		{16384,3,400},
		{8192,1,100},
		{8192,2,200},
		{8192,3,400},
		{32768,1,100},
		{32768,2,200},
		{32768,3,400},
	};
	
	/**
	 * Positions 0 to 3 map straight to rows 0 to 3. From position 4 on, one slot shows the lowest
	 * unowned level row (4, 5 or 6) and disappears once LEVEL3 is owned; rule (7) and gold (8)
	 * slots appear only while unowned, and the remaining positions continue from row 9. With
	 * m_nConfig 0, positions 4, 5, 6 and 7 give rows 4, 7, 8 and 9; with all bits set, position 4
	 * gives row 9.
	 */
	public int getIndex(int nItem) {
		if (nItem>=4) {
			nItem-=4;
			
			if ((m_nConfig&CONFIG_LEVEL3)==0) {
				if (nItem==0) {
					if ((m_nConfig&CONFIG_LEVEL1)==0) return 4;
					if ((m_nConfig&CONFIG_LEVEL2)==0) return 5;
					return 6;
				} else
					nItem--;
			}
			
			if ((m_nConfig&CONFIG_RULE)==0) {
				if (nItem==0) return 7;
				else nItem--;
			}
			if ((m_nConfig&CONFIG_GOLD)==0) {
				if (nItem==0) return 8;
				else nItem--;
			}
			nItem+=9;
		}
		return nItem;
	}
	
	/**
	 * Type-0 rows take their name from string resources by level. Every SPECIAL value has a case,
	 * so only typed rows reach Rule.huString.
	 */
	public String getItemName(int nItem){
		int nType=getItemType(nItem);
		if (nType==0){
			int nLevel=getItemLevel(nItem);
			switch (nLevel){
			case SPECIAL_GOLD1:return Settings.m_GameView.getResources().getString(R.string.STRING_SPECIAL_GOLD1);
			case SPECIAL_GOLD2:return Settings.m_GameView.getResources().getString(R.string.STRING_SPECIAL_GOLD2);
			case SPECIAL_MONEY1:return Settings.m_GameView.getResources().getString(R.string.STRING_SPECIAL_MONEY1);
			case SPECIAL_MONEY2:return Settings.m_GameView.getResources().getString(R.string.STRING_SPECIAL_MONEY2);
			case SPECIAL_LEVEL1:return Settings.m_GameView.getResources().getString(R.string.STRING_SPECIAL_LEVEL1);
			case SPECIAL_LEVEL2:return Settings.m_GameView.getResources().getString(R.string.STRING_SPECIAL_LEVEL2);
			case SPECIAL_LEVEL3:return Settings.m_GameView.getResources().getString(R.string.STRING_SPECIAL_LEVEL3);
			case SPECIAL_RULE:return Settings.m_GameView.getResources().getString(R.string.STRING_SPECIAL_RULE);
			case SPECIAL_GOLD:return Settings.m_GameView.getResources().getString(R.string.STRING_SPECIAL_GOLD);
			}
		}
		return Rule.huString(ItemList[getIndex(nItem)][0],0);
	}
	
	/**
	 * For typed rows the text depends on the type of m_GameView.m_nSelectedItem, not on nItem.
	 * That type's bit position among the first 22 powers of two, plus 11, picks the Rule detail
	 * ID, so type 256 (bit 8) uses 19. If nothing matches, the result is empty.
	 */
	public String getItemDetailString(int nItem)
	{
		int nType=getItemType(nItem);
		if (nType==0){
			int nLevel=getItemLevel(nItem);
			switch (nLevel){
			case SPECIAL_GOLD1:return Settings.m_GameView.getResources().getString(R.string.STRING_SPECIAL_DETAIL_GOLD1);
			case SPECIAL_GOLD2:return Settings.m_GameView.getResources().getString(R.string.STRING_SPECIAL_DETAIL_GOLD2);
			case SPECIAL_MONEY1:return Settings.m_GameView.getResources().getString(R.string.STRING_SPECIAL_DETAIL_MONEY1);
			case SPECIAL_MONEY2:return Settings.m_GameView.getResources().getString(R.string.STRING_SPECIAL_DETAIL_MONEY2);
			case SPECIAL_LEVEL1:return Settings.m_GameView.getResources().getString(R.string.STRING_SPECIAL_DETAIL_LEVEL1);
			case SPECIAL_LEVEL2:return Settings.m_GameView.getResources().getString(R.string.STRING_SPECIAL_DETAIL_LEVEL2);
			case SPECIAL_LEVEL3:return Settings.m_GameView.getResources().getString(R.string.STRING_SPECIAL_DETAIL_LEVEL3);
			case SPECIAL_RULE:return Settings.m_GameView.getResources().getString(R.string.STRING_SPECIAL_DETAIL_RULE);
			case SPECIAL_GOLD:return Settings.m_GameView.getResources().getString(R.string.STRING_SPECIAL_DETAIL_GOLD);
			}
		}

		int type=1, index=0;
		while (index<22) {
			if (type==Settings.m_GameView.m_Config.getItemType(Settings.m_GameView.m_nSelectedItem))
				return Settings.m_Resources.getString(Rule.getDetailStringID(index+11));
			type*=2;
			index++;
		}
		return "";
		
	}
	
	/**
	 * nLevel holds the row type here, so special rows and levels outside 1 to 3 give an empty
	 * string.
	 */
	public String getItemLevelString(int nItem){
		int nLevel=getItemType(nItem);
		String sName="";
		if (nLevel>0) {
			switch (getItemLevel(nItem)) {
			case 1:
				sName=Settings.m_GameView.getResources().getString(R.string.STRING_ITEMLEVEL1);
				break;
			case 2:
				sName=Settings.m_GameView.getResources().getString(R.string.STRING_ITEMLEVEL2);
				break;
			case 3:
				sName=Settings.m_GameView.getResources().getString(R.string.STRING_ITEMLEVEL3);
				break;
			}
		}
		return sName;
	}
	
	/**
	 * GOLD1 and GOLD2 show a currency price of level+1 (1 and 2) instead of their table price.
	 * SPECIAL_GOLD puts a line break before its gold price, and other rows show the gold label
	 * followed by getItemPrice.
	 */
	public String getItemPriceString(int nItem){
		int nType=getItemType(nItem);
		int nPrice=getItemPrice(nItem);
		if (nType==0){
			int nLevel=getItemLevel(nItem);
			switch (nLevel){
			case SPECIAL_GOLD1:
				return Settings.m_GameView.getResources().getString(R.string.STRING_RMB)+
						Integer.toString(nLevel+1)+
						Settings.m_GameView.getResources().getString(R.string.STRING_YUAN);
			case SPECIAL_GOLD2:
				return Settings.m_GameView.getResources().getString(R.string.STRING_RMB)+
						Integer.toString(nLevel+1)+
						Settings.m_GameView.getResources().getString(R.string.STRING_YUAN);
			case SPECIAL_GOLD:
				return Settings.m_GameView.getResources().getString(R.string.STRING_GOLD)+"\n"+Integer.toString(nPrice);
			}
		}
		return Settings.m_GameView.getResources().getString(R.string.STRING_GOLD)+Integer.toString(nPrice);
	}
	
	public String getItemPriceDetailString(int nItem){
		int nType=getItemType(nItem);
		int nPrice=getItemPrice(nItem);
		if (nType==0){
			int nLevel=getItemLevel(nItem);
			switch (nLevel){
			case SPECIAL_GOLD1:
			case SPECIAL_GOLD2:
				return Settings.m_GameView.getResources().getString(R.string.STRING_RMB)+
						Integer.toString(nLevel+1)+
						Settings.m_GameView.getResources().getString(R.string.STRING_YUAN);
			}
		}
		return Settings.m_GameView.getResources().getString(R.string.STRING_GOLD)+Integer.toString(nPrice);
	}
	
	public void buyItem(int nItem) {
		int nType=getItemType(nItem);
		int nPrice=getItemPrice(nItem);
		m_nGold-=nPrice;
		if (nType==0){
			int nLevel=getItemLevel(nItem);
			switch (nLevel) {
			case SPECIAL_GOLD1:
			case SPECIAL_GOLD2:
				// The net change is plus the price in gold: GOLD1 takes 100 and adds back 200. The
				// client's money also grows by 100, and the client sends and saves it.
				m_nGold+=nPrice*2;
				Settings.m_GameView.m_Client.m_nMoney+=nPrice;
				Settings.m_GameView.m_Client.sendMoney();
				Settings.m_GameView.m_Client.save(true);
				break;
			case SPECIAL_MONEY1:
				Settings.m_GameView.m_Client.m_nMoney+=880;
				Settings.m_GameView.m_Client.sendMoney();
				Settings.m_GameView.m_Client.save(true);
				break;
			case SPECIAL_MONEY2:
				Settings.m_GameView.m_Client.m_nMoney+=5880;
				Settings.m_GameView.m_Client.sendMoney();
				Settings.m_GameView.m_Client.save(true);
				break;
			// Unlock rows set their bit directly. getIndex offers only the lowest unowned level
			// row, so levels arrive in order through the shop.
			case SPECIAL_LEVEL1:
				m_nConfig|=CONFIG_LEVEL1;
				break;
			case SPECIAL_LEVEL2:
				m_nConfig|=CONFIG_LEVEL2;
				break;
			case SPECIAL_LEVEL3:
				m_nConfig|=CONFIG_LEVEL3;
				break;
			case SPECIAL_RULE:
				m_nConfig|=CONFIG_RULE;
				break;
			case SPECIAL_GOLD:
				m_nConfig|=CONFIG_GOLD;
				break;
			}
		}
		save();
	}
	
	public int getItemCount() {
		// 39 rows minus 2, because the three level rows share one slot: 4 fixed + 1 level + rule +
		// gold + 30 typed rows gives 37. Each owned LEVEL3, RULE or GOLD bit removes the slot that
		// getIndex hides.
		int nCount = ItemList.length-2;
		if ((m_nConfig&CONFIG_LEVEL3)!=0) nCount--;
		if ((m_nConfig&CONFIG_RULE)!=0) nCount--;
		if ((m_nConfig&CONFIG_GOLD)!=0) nCount--;
		return nCount;
	}

	public int getItemType(int nItem){
		return ItemList[getIndex(nItem)][0];
	}
	
	public int getItemLevel(int nItem){
		return ItemList[getIndex(nItem)][1];
	}
	
	/**
	 * Surcharge for typed rows: 0 once CONFIG_GOLD is owned, otherwise 5, or 3 at client
	 * difficulty 1 and 2 at difficulty 2.
	 */
	public int getBasePrice() {
		int nBasePrice = 5;
		if ((m_nConfig&CONFIG_GOLD)!=0)
			nBasePrice=0;
		else {
			switch (Settings.m_GameView.m_Client.m_nDifficulty){
			case 1:nBasePrice = 3;break;
			case 2:nBasePrice = 2;break;
			}
		}
		return nBasePrice;
	}
	
	public int getItemPrice(int nItem){
		int nIndex=getIndex(nItem);
		int nPrice = ItemList[nIndex][2];
		// Only rows with a nonzero type get the surcharge; for example {256,1,10} costs 13 at
		// difficulty 1 without the gold unlock.
		if (ItemList[nIndex][0]>0) {
			nPrice+=getBasePrice();
		}
		return nPrice;
	}
	/**
	 * Each 500 points of score is one level, capped at 10, and each level above the client's
	 * m_nLastLevel pays 10 gold. A score of 1700 with last level 1 gives 20 gold and raises the
	 * last level to 3; nothing is saved here.
	 */
	public int rewardLevel(int nScore) {
		int nLastLevel = nScore/500;
		int nReward = 0;
		if (nLastLevel>10) nLastLevel = 10;
	    if (nLastLevel>Settings.m_GameView.m_Client.m_nLastLevel){
	        nReward = (nLastLevel-Settings.m_GameView.m_Client.m_nLastLevel)*10;
	        Settings.m_GameView.m_Client.m_nLastLevel = nLastLevel;
	        m_nGold += nReward;
        }
        return nReward;
	}
}
