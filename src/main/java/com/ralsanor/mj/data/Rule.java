/*
 * Holds the scoring table for one mahjong ruleset. It keeps two arrays of values indexed by the
 * bit position of a hand-type flag (type) or an extra-condition flag (type2), plus speed, level
 * and base settings. getTotal multiplies the values of the flags set in a hand and caps the
 * product by the MAX_HU entry; getHuValue and setHuValue read and write single entries, and
 * increaseValue and decreaseValue keep edited values in range. serialize writes or reads a
 * versioned record, and copy reuses it to clone another Rule. Two lazily created shared instances
 * hold the Beijing and wild defaults, and sharedDefault picks between them by the HUNTYPE entry.
 */
package com.ralsanor.mj.data;

import com.ralsanor.mj.R;
import com.ralsanor.mj.Settings;
import com.ralsanor.mj.common.FileArchiver;

import java.io.IOException;

public class Rule {
	/**
	 * Each flag's bit position selects an entry in the value arrays. huString tests some of these
	 * names (BAOZHUANG, QUANQIUREN, JIEGANG, JIEANGANG, HUNTYPE, ZIMO_ONLY, MAX_HU) against type2
	 * rather than type, so one number can mean different things in the two words: 16 is MINGGANGCI
	 * in type and JIEGANG in type2.
	 */
	public static final int BAOZHUANG = 1;
	public static final int PENGPENGHU = 2;
	public static final int ZHUOWUKUI = 4;
	public static final int QUANQIUREN = 8;
	public static final int JIEGANG = 16;
	public static final int JIEANGANG = 32;
	public static final int MINGGANGCI = 16;
	public static final int ANGANGCI = 32;
	public static final int HUNTYPE = 512;
	public static final int ZIMO_ONLY = 1024;
	
	public static final int PIHU = 1;
	public static final int HAIDI = 0x04;
	
	public static final int SANZUI = 0x40;
	public static final int SANZUIDIANPAO = 0x80;
	public static final int YIPAOSANXIANG = 0x100;
	public static final int QINGYISE = 0x08;
	public static final int QIDUI = 0x100;
	public static final int LONGQIDUI = 0x200;
	public static final int SHUANGLONGQIDUI = 0x400;
	public static final int SANLONGQIDUI = 0x800;
	public static final int ZIYISE = 0x8000;
	
	public static final int SIANKE = 0x4000;
	public static final int SHISANBUKAO = 0x1000;
	public static final int SHISANYAO = 0x2000;
	
	public static final int ANLONG = 0x80;
	public static final int MINGLONG = 0x40;
	
	public static final int TIANHU = 0x10000;
	public static final int MENQING = 0x40000;
	
	public static final int HUNYISE = 0x20000;
	public static final int HUNDIAO = 0x80000;
	public static final int WUHUN  = 0x100000;
	public static final int HUNGANG = 0x200000;
	
	/**
	 * Used as a type2 flag: bit 1, so its value lives in m_nHuType2[1] and caps getTotal, at 20 in
	 * both default tables.
	 */
	public static final int MAX_HU = 2;
	
	/**
	 * These are values stored in the HUNTYPE entry rather than flags; getValueString names them,
	 * and increaseValue caps that entry at HUNTYPE_DOWN.
	 */
	public static final int HUNTYPE_NO = 0;
	public static final int HUNTYPE_SELF = 1;
	public static final int HUNTYPE_UP = 2;
	public static final int HUNTYPE_DOWN = 3;
	
	
	/**
	 * The constructor fills these default tables per instance; initBeijing and initWild clone
	 * them, so edits to the live arrays never reach the defaults.
	 */
	private int [] g_nDefaultHuType;
	private int [] g_nDefaultHuType2;
	private int [] g_nWildHuType;
	private int [] g_nWildHuType2;
	/**
	 * getDefaultHunGang indexes this array directly, so only arguments 0 to 3 are valid.
	 */
	private static int [] g_nDefaultHunGang = new int [] {0, 2, 20, 20};
	
	
	/**
	 * Array lengths of older save versions, used by serialize when reading old data. The current
	 * lengths cover type bits up to HUNGANG (bit 21) and type2 bits up to ZIMO_ONLY (bit 10).
	 */
	public static final int MAX_HU_TYPE_VERSION_4 = 19;
	public static final int MAX_HU_TYPE = 22;
	public static final int MAX_HU_TYPE2_VERSION_4 = 9;
	public static final int MAX_HU_TYPE2_VERSION_5 = 10;
	public static final int MAX_HU_TYPE2 = 11;

	/**
	 * Live values: entry i belongs to flag 1 << i. The constructor replaces these arrays, so their
	 * sizes come from the default tables (22 and 11).
	 */
	private int [] m_nHuType = new int [MAX_HU_TYPE];
	private int [] m_nHuType2 = new int [MAX_HU_TYPE2];
	public int m_nSpeed = 10;	// 打牌速度
	public int m_nLevel = -1;
	public int m_nBase = 10;
	
	
	/**
	 * The table has 33 rows, one for each index that getDetailStringID accepts; a row holding a
	 * single zero has no detail data.
	 */
	private static final int g_nDetailPai [][] = new int [][] {
		new int[1], new int[1], new int[1], new int[]{-3, -4, -5, 99, 	-10, -11, -12, 99, 	-14, -14, -14, 99, 	-32, -32, -32, 99, 	25, 99, 	-25, 0},
		new int[1], new int[1],
		new int[]{-6, -7, -8, 99, 	-13, -14, -15, 99, 	-24, -25, -26, 99, 	2, 2, 11, 12, 	99, 13, 0},
		new int[]{-6, -7, -8, 99, 	-13, -14, -15, 99, 	-24, -25, -26, 99, 	2, 2, 11, 12, 	99, 13, 0},
		new int[1], new int[1], new int[1],
		new int[]{-7, -8, -9, 99, 	-11, -11, -11, 99, 	2, 2, 11, 12, 	13, 30, 30, 99, 	30, 0},
		new int[]{-5, -5, -5, 99, 	-13, -13, -13, 99, 	3, 3, 20, 20, 	20, 31, 31, 99, 	3, 0},
		new int[]{-12, -13, -14, 99, -17, -17, -17, 99, 4, 6, 20, 21, 	22, 31, 31, 99, 	5, 0},
		new int[]{-1, -1, -1, 99, 2, 2, 2, 4, 			5, 6, 7, 8, 	9, 9, 99, 			6, 0},
		new int[1], new int[1],
		new int[]{-1, -2, -3, 99, 4, 5, 6, 7, 8, 9, 20, 21, 	31, 31, 99, 		22, 0},
		new int[]{-11, -12, -13, 99, 1, 2, 3, 4, 5, 6, 7, 8, 	31, 31, 99, 9, 0},
		new int[]{1, 1, 3, 3, 	14, 14, 25, 25, 	27, 31, 31, 33, 33, 99, 27, 0},
		new int[]{3, 3, 3, 3, 	14, 14, 25, 25, 	27, 31, 31, 33, 33, 99, 27, 0},
		new int[]{3, 3, 3, 3, 	14, 14, 27, 27, 	27, 31, 31, 33, 33, 99, 27, 0},
		new int[]{3, 3, 3, 3, 	14, 14, 27, 27, 	27, 31, 31, 31, 31, 99, 27, 0},
		new int[]{1, 4, 7, 11, 	14, 17, 21, 24, 	27, 29, 31, 32, 33, 99, 30, 0},
		new int[]{1, 9, 10, 18, 19, 27, 28, 29, 	30, 31, 32, 33, 34, 99, 9, 0},
		new int[]{1, 1, 1, 5, 	5, 5, 11, 11, 27, 27, 33, 33, 33, 99, 27, 0},
		new int[]{-28, -28, -28, 99, -29, -29, -29, 99, 31, 31, 32,32,32, 34,34, 99, 31, 0},
		new int[1],
		new int[]{-2, -3, -4, 99, -29, -29, -29, 99, 1, 2, 3, 6,6,7, 8, 99, 		9, 0},
		new int[]{1, 2, 2, 3, 3, 4, 16, 16, 16, 17, 18, 33, 33, 99, 33, 0},
		new int[1], new int[1], new int[1]};
	
	/**
	 * Created on first use by sharedBeijing and sharedWild.
	 */
	public static Rule m_Beijing = null;
	public static Rule m_Wild = null;

	public Rule () {
		g_nDefaultHuType = new int [] {1, 2, 2, 5, 3, 4, 2, 4, 3, 6, 12, 20, 8, 20, 20, 20, 20, 0, 2, 0, 0, 0};
		g_nDefaultHuType2 = new int [] {1, 20, 3, 2, 1, 1, 1, 2, 1, 0, 0};
		
		g_nWildHuType = new int [] {1, 0, 0, 3, 3, 4, 2, 3, 3, 6, 12, 20, 8, 20, 0, 20, 20, 0, 2, 2, 2, 3};
		g_nWildHuType2 = new int [] {1, 20, 3, 0, 1, 0, 1, 0, 1, 1, 0};
		
		// Starts from the Beijing table; sharedWild switches to the wild table afterwards.
		initBeijing ();
	}

	public void initBeijing () {
		m_nHuType = g_nDefaultHuType.clone();
		m_nHuType2 = g_nDefaultHuType2.clone();
	}
	public void initWild () {
		m_nHuType = g_nWildHuType.clone();
		m_nHuType2 = g_nWildHuType2.clone();
	}
	/**
	 * A nonzero type answers true only when it equals PIHU exactly, and type2 is then ignored.
	 * Otherwise a nonzero type2 answers false for the five listed flags and true for any other
	 * value, and zero for both gives false.
	 */
	public boolean isBOOL (int type, int type2) {
		if (type > 0) {
			return type == PIHU;
		}
		if (type2 > 0) {
			if (type2 == HAIDI || type2 == SANZUIDIANPAO || type2 == QUANQIUREN || type2 == MAX_HU || type2 == HUNTYPE) {
				return false;
			} else {
				return true;
			}
		}
		return false;
	}
	/**
	 * Walks the bit positions with nCompare doubling each step and multiplies in the entry for
	 * each set flag whose value is above 1, so entries of 0 or 1 leave the product unchanged.
	 * Example with the Beijing table: type = PENGPENGHU | QINGYISE picks entries 1 and 3, giving 2
	 * * 5 = 10, below the cap of 20.
	 */
	public int getTotal (int type, int type2){
		int nRet = 1;
		int nCompare = 1;
		if (type > 0) {
			for (int i = 0; i < MAX_HU_TYPE; i++) {
				if (m_nHuType[i] > 1) {
					if ((type & nCompare) != 0) {
						// When HUNGANG is set and its entry is above 1, that entry replaces
						// everything multiplied so far and is returned at once. This skips both
						// the type2 loop and the cap; its Beijing entry is 0 and its wild entry is
						// 3.
						if (nCompare == HUNGANG){
							nRet = m_nHuType[i];
							return nRet;
						}
						nRet *= m_nHuType[i];
					}
				}
				nCompare *= 2;
			}
		}
		if (type2 > 0) {
			nCompare = 1;
			for (int i = 0; i < MAX_HU_TYPE2; i++) {
				if (m_nHuType2[i] > 1) {
					if ((type2 & nCompare) != 0) {
						nRet *= m_nHuType2[i];
					}
				}
				nCompare *= 2;
			}
		}
		
		// A cap of 0 or less means no cap. With a cap of 20, a product of 40 comes back as 20.
		int nMax = getHuValue (0, MAX_HU);
		if (nMax > 0 && nRet > nMax) {
			nRet = nMax;
		}
		
		return nRet;
	}

	/**
	 * Matches only single-bit arguments: type must equal one flag exactly, so combined flags find
	 * no entry. type is tried before type2, and 0 is returned when neither matches, the same as
	 * for an entry set to 0.
	 */
	public int getHuValue (int type, int type2) {
		int nCompare = 1;
		if (type > 0) {
			for (int i = 0; i < MAX_HU_TYPE; i++) {
				if (type == nCompare)
				{
					return m_nHuType[i];
				}
				nCompare *= 2;
			}
		}
		if (type2 > 0) {
			nCompare = 1;
			for (int i = 0; i < MAX_HU_TYPE2; i++) {
				if (type2 == nCompare)
				{
					return m_nHuType2[i];
				}
				nCompare *= 2;
			}
		}
		return 0;
	}

	/**
	 * Uses the same single-bit lookup as getHuValue; an argument that matches no flag changes
	 * nothing.
	 */
	public void setHuValue (int nValue, int type, int type2) {
		int nCompare = 1;
		if (type > 0) {
			for (int i = 0; i < MAX_HU_TYPE; i++) {
				if (type == nCompare)
				{
					m_nHuType[i] = nValue;
					return;
				}
				nCompare *= 2;
			}
		}
		if (type2 > 0) {
			nCompare = 1;
			for (int i = 0; i < MAX_HU_TYPE2; i++) {
				if (type2 == nCompare)
				{
					m_nHuType2[i] = nValue;
					return;
				}
				nCompare *= 2;
			}
		}
	}
	
	/**
	 * Appends the localized name of each set flag in a fixed order and returns an empty string
	 * when no flag matches; Settings.m_Resources must already be set.
	 */
	public static String huString (int type, int type2)
	{
		String text = "";
		
		if ((type2 & SANZUIDIANPAO) != 0)
			text += Settings.m_Resources.getString(R.string.STRING_SAN_ZUI_DIAN_PAO);
		
		if ((type2 & YIPAOSANXIANG) != 0)
			text += Settings.m_Resources.getString(R.string.STRING_YI_PAO_SAN_XIANG);
		
		if ((type2 & BAOZHUANG) != 0)
			text += Settings.m_Resources.getString(R.string.STRING_DIAN_PAO_BAO_ZHUANG);
		
		if ((type2 & MAX_HU) != 0)
			text += Settings.m_Resources.getString(R.string.STRING_ZUI_DA_BEI_SHU);
		
		if ((type & MENQING) != 0)
			text += Settings.m_Resources.getString(R.string.STRING_MEN_QING);
		
		if ((type & HUNYISE) != 0)
			text += Settings.m_Resources.getString(R.string.STRING_HUN_YI_SE);

		if ((type & TIANHU) != 0)
			text += Settings.m_Resources.getString(R.string.STRING_TIAN_HU);

		if ((type & MINGGANGCI) != 0)
			text += Settings.m_Resources.getString(R.string.STRING_GANG_CI);
		
		if ((type & ANGANGCI) != 0)
			text += Settings.m_Resources.getString(R.string.STRING_ANGANG_CI);

		if ((type2 & HAIDI) != 0)
			text += Settings.m_Resources.getString(R.string.STRING_HAI_DI);

		if ((type2 & JIEGANG) != 0)
			text += Settings.m_Resources.getString(R.string.STRING_JIE_GANG);
		
		if ((type2 & JIEANGANG) != 0)
			text += Settings.m_Resources.getString(R.string.STRING_ANLONG_JIE_ANGANG);
		
		if ((type & HUNDIAO) != 0)
			text += Settings.m_Resources.getString(R.string.STRING_HUNDIAO);

		if ((type & HUNGANG) != 0)
			text += Settings.m_Resources.getString(R.string.STRING_HUNGANG);

		if ((type & WUHUN) != 0)
			text += Settings.m_Resources.getString(R.string.STRING_WUHUN);
		
		if ((type2 & HUNTYPE) != 0)
			text += Settings.m_Resources.getString(R.string.STRING_HUNTYPE);

		if ((type & PENGPENGHU) != 0)
			text += Settings.m_Resources.getString(R.string.STRING_PENG_PENG_HU);
		
		// Unlike the other tests, PIHU is named only when type equals it exactly, not when bit 1
		// is set together with other flags.
		if (type == PIHU)
			text += Settings.m_Resources.getString(R.string.STRING_PI_HU);
		
		if ((type2 & QUANQIUREN) != 0)
			text += Settings.m_Resources.getString(R.string.STRING_QUAN_QIU_REN);
		
		if ((type & ZHUOWUKUI) != 0)
			text += Settings.m_Resources.getString(R.string.STRING_ZHUO_WU_KUI);
		
		if ((type & ZIYISE) != 0)
			text += Settings.m_Resources.getString(R.string.STRING_ZI_YI_SE);

		if ((type & QINGYISE) != 0)
			text += Settings.m_Resources.getString(R.string.STRING_QING_YI_SE);
		
		if ((type & SIANKE) != 0)
			text += Settings.m_Resources.getString(R.string.STRING_SI_AN_KE);
		
		if ((type & SHISANBUKAO) != 0)
			text += Settings.m_Resources.getString(R.string.STRING_SHI_SAN_BU_KAO);
		
		if ((type & SHISANYAO) != 0)
			text += Settings.m_Resources.getString(R.string.STRING_SHI_SAN_YAO);
		
		if ((type & ANLONG) != 0)
			text += Settings.m_Resources.getString(R.string.STRING_ANLONG);
		
		if ((type & MINGLONG) != 0)
			text += Settings.m_Resources.getString(R.string.STRING_MINGLONG);
		
		// The seven-pairs names exclude each other: only the highest set variant is named, so
		// LONGQIDUI | QIDUI yields just the LONGQIDUI string.
		if ((type & SANLONGQIDUI) != 0)
			text += Settings.m_Resources.getString(R.string.STRING_SAN_LONG_QI_DUI);
		else if ((type & SHUANGLONGQIDUI) != 0)
			text += Settings.m_Resources.getString(R.string.STRING_SHUANG_LONG_QI_DUI);
		else if ((type & LONGQIDUI) != 0)
			text += Settings.m_Resources.getString(R.string.STRING_LONG_QI_DUI);
		else if ((type & QIDUI) != 0)
			text += Settings.m_Resources.getString(R.string.STRING_QI_DUI);
		
		if ((type2 & SANZUI) != 0)
			text += Settings.m_Resources.getString(R.string.STRING_SAN_ZUI_BAO_ZHUANG);
		
		if ((type2 & ZIMO_ONLY) != 0)
			text += Settings.m_Resources.getString(R.string.STRING_ZIMO_ONLY);
		
		return text;
	}

	/**
	 * Both directions use the same field order: version, m_nHuType, m_nHuType2, m_nSpeed,
	 * m_nLevel, m_nBase. Storing always returns true, and loading returns false only on
	 * IOException.
	 */
	public boolean serialize (FileArchiver ar) {
		if (ar.isStoring) {
			// Records are written as version 6, which the reader loads at the current array
			// lengths. Version-6 data saved earlier would therefore misalign if MAX_HU_TYPE or
			// MAX_HU_TYPE2 changed.
			ar.writeInt(6);
			int i = 0;
			for (i = 0; i < m_nHuType.length; i++){
				ar.writeInt(m_nHuType[i]);
			}
			for (i = 0; i < m_nHuType2.length; i++){
				ar.writeInt(m_nHuType2[i]);
			}
			ar.writeInt(m_nSpeed);
			ar.writeInt(m_nLevel);
			ar.writeInt(m_nBase);
		} else {
			try {
				int nVersion = ar.readInt();
				int i = 0;
				// Version 4 stored 19 types and 9 type2 values, version 5 10 type2 values; other
				// versions are read at the current lengths, and slots past what was stored keep
				// their values. The version also decides whether m_nBase follows. On IOException,
				// fields read before the failure keep their new values.
				int nType = nVersion == 4 ? MAX_HU_TYPE_VERSION_4 : m_nHuType.length;
				int nType2 = nVersion == 4 ? MAX_HU_TYPE2_VERSION_4 : (nVersion == 5 ? MAX_HU_TYPE2_VERSION_5 : m_nHuType2.length);
				for (i = 0; i < nType; i++){
					m_nHuType[i] = ar.readInt();
				}
				for (i = 0; i < nType2; i++){
					m_nHuType2[i] = ar.readInt();
				}
				m_nSpeed = ar.readInt();
				m_nLevel = ar.readInt();
				// Versions below 4 store no base, so it falls back to 10, the field's initial
				// value.
				if (nVersion < 4) {
					m_nBase = 10;
				} else {
					m_nBase = ar.readInt();
				}
			} catch (IOException e) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Clones another rule by storing it into an in-memory archive and loading that data back, so
	 * the copy carries exactly the fields serialize covers. Both serialize results are ignored.
	 */
	public void copy (Rule rule) {
		FileArchiver ar = new FileArchiver ();
		rule.serialize(ar);
		FileArchiver arRead = new FileArchiver(ar.getData());
		serialize(arRead);
	}
	
	/**
	 * Returns the shared row itself, so a caller that writes into it changes the table for every
	 * later call. An index outside 0 to 32 throws ArrayIndexOutOfBoundsException.
	 */
	public static int [] getDetailPai (int nIndex) {
		return g_nDetailPai[nIndex];
	}
	
	/**
	 * Only the HUNTYPE setting gets words, for values 0 to 3. Any other value or setting is shown
	 * as a decimal number, so 20 becomes "20".
	 */
	public static String getValueString (int nValue, int type, int type2) {
		if (type2 == HUNTYPE) {
			switch (nValue) {
			case HUNTYPE_NO:
				return Settings.m_Resources.getString(R.string.STRING_WILD_NO);
			case HUNTYPE_SELF:
				return Settings.m_Resources.getString(R.string.STRING_WILD_SAME);
			case HUNTYPE_UP:
				return Settings.m_Resources.getString(R.string.STRING_WILD_UP);
			case HUNTYPE_DOWN:
				return Settings.m_Resources.getString(R.string.STRING_WILD_DOWN);
			}
		}
		return Integer.toString(nValue);
	}
	
	/**
	 * Steps the value up by one and clamps it: HUNTYPE stops at HUNTYPE_DOWN (3), MAX_HU at 10000,
	 * and every other setting at 20. For example, a multiplier at 20 stays at 20.
	 */
	public static int increaseValue (int nValue, int type, int type2) {
		nValue++;
		int nMax = 10000;
		if (type2 == HUNTYPE) {
			nMax = HUNTYPE_DOWN;
		} else if (type2 == MAX_HU) {
			nMax = 10000;
		} else {
			nMax = 20;
		}
		if (nValue > nMax)
			nValue = nMax;
		return nValue;
	}

	/**
	 * Steps down by one with a floor of 1 for MAX_HU, so the cap can't be set to 0, which getTotal
	 * would read as no cap. Every other setting has a floor of 0.
	 */
	public static int decreaseValue (int nValue, int type, int type2) {
		nValue--;
		int nMin = 0;
		if (type2 == MAX_HU) {
			nMin = 1;
		} else {
			nMin = 0;
		}
		if (nValue < nMin)
			nValue = nMin;
		return nValue;
	}

	/**
	 * Here type2 is an index from 0 to 3, not a flag; an argument of 1 gives 2.
	 */
	public static int getDefaultHunGang (int type2) {
		return g_nDefaultHunGang[type2];
	}

	/**
	 * Maps index n to STRING_DETAIL_TYPE(n+1) for n from 0 to 32; any other index keeps the
	 * initial STRING_DETAIL_TYPE1.
	 */
	public static int getDetailStringID (int nIndex) {
		int nID = R.string.STRING_DETAIL_TYPE1;
		switch (nIndex) {
		case 0:
			nID = R.string.STRING_DETAIL_TYPE1;
			break;
		case 1:
			nID = R.string.STRING_DETAIL_TYPE2;
			break;
		case 2:
			nID = R.string.STRING_DETAIL_TYPE3;
			break;
		case 3:
			nID = R.string.STRING_DETAIL_TYPE4;
			break;
		case 4:
			nID = R.string.STRING_DETAIL_TYPE5;
			break;
		case 5:
			nID = R.string.STRING_DETAIL_TYPE6;
			break;
		case 6:
			nID = R.string.STRING_DETAIL_TYPE7;
			break;
		case 7:
			nID = R.string.STRING_DETAIL_TYPE8;
			break;
		case 8:
			nID = R.string.STRING_DETAIL_TYPE9;
			break;
		case 9:
			nID = R.string.STRING_DETAIL_TYPE10;
			break;
		case 10:
			nID = R.string.STRING_DETAIL_TYPE11;
			break;
		case 11:
			nID = R.string.STRING_DETAIL_TYPE12;
			break;
		case 12:
			nID = R.string.STRING_DETAIL_TYPE13;
			break;
		case 13:
			nID = R.string.STRING_DETAIL_TYPE14;
			break;
		case 14:
			nID = R.string.STRING_DETAIL_TYPE15;
			break;
		case 15:
			nID = R.string.STRING_DETAIL_TYPE16;
			break;
		case 16:
			nID = R.string.STRING_DETAIL_TYPE17;
			break;
		case 17:
			nID = R.string.STRING_DETAIL_TYPE18;
			break;
		case 18:
			nID = R.string.STRING_DETAIL_TYPE19;
			break;
		case 19:
			nID = R.string.STRING_DETAIL_TYPE20;
			break;
		case 20:
			nID = R.string.STRING_DETAIL_TYPE21;
			break;
		case 21:
			nID = R.string.STRING_DETAIL_TYPE22;
			break;
		case 22:
			nID = R.string.STRING_DETAIL_TYPE23;
			break;
		case 23:
			nID = R.string.STRING_DETAIL_TYPE24;
			break;
		case 24:
			nID = R.string.STRING_DETAIL_TYPE25;
			break;
		case 25:
			nID = R.string.STRING_DETAIL_TYPE26;
			break;
		case 26:
			nID = R.string.STRING_DETAIL_TYPE27;
			break;
		case 27:
			nID = R.string.STRING_DETAIL_TYPE28;
			break;
		case 28:
			nID = R.string.STRING_DETAIL_TYPE29;
			break;
		case 29:
			nID = R.string.STRING_DETAIL_TYPE30;
			break;
		case 30:
			nID = R.string.STRING_DETAIL_TYPE31;
			break;
		case 31:
			nID = R.string.STRING_DETAIL_TYPE32;
			break;
		case 32:
			nID = R.string.STRING_DETAIL_TYPE33;
			break;
		}
		return nID;
	}
	
	/**
	 * Created on first call and reused afterwards, so edits to the returned rule are seen by every
	 * later caller.
	 */
	public static Rule sharedBeijing () {
		if (m_Beijing == null) {
			m_Beijing = new Rule ();
		}
		return m_Beijing;
	}

	/**
	 * The constructor loads the Beijing table first; initWild then replaces both arrays with the
	 * wild defaults.
	 */
	public static Rule sharedWild () {
		if (m_Wild == null) {
			m_Wild = new Rule ();
			m_Wild.initWild();
		}
		return m_Wild;
	}
	
	/**
	 * HUNTYPE is type2 bit 9, whose default is 0 in the Beijing table and 1 in the wild table. A
	 * rule whose HUNTYPE entry is HUNTYPE_NO therefore maps to the Beijing defaults, and any other
	 * value maps to the wild ones.
	 */
	public static Rule sharedDefault (Rule rule) {
		if (rule.getHuValue(0, HUNTYPE) == 0) {
			return sharedBeijing ();
		} else {
			return sharedWild ();
		}
	}
}
