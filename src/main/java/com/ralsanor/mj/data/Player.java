/*
 * Holds one seat's mahjong state and logic: the sorted hand, claimed melds in Eat, Peng, MingGang
 * and AnGang, per-seat discards, money and a level score. Tile codes 1 to 27 form three numbered
 * suits (group (code - 1) / 9 is 0, 1 or 2) and 28 to 34 are honors (group 3). Claim checks such
 * as canEat and canPeng feed the do methods, which pull tiles out of InHand through discard and
 * record the meld, while getHuType splits the hand with the recursive seperate to find winning
 * patterns and, on its own turn, stores a discard plan in NoUse, m_Type and m_nGroup that feiPai
 * and getAnswer follow. win and deductMoney move money and score between seats reached through
 * m_Table, and the draw and hitTest methods lay out the hand from
 * Settings.m_GameView.m_TablePosition. m_Table must be set before the game methods run, since they
 * read the wild tile and the rules from it.
 */
package com.ralsanor.mj.data;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;

import com.ralsanor.mj.R;
import com.ralsanor.mj.Settings;
import com.ralsanor.mj.common.DirectServer;
import com.ralsanor.mj.common.FileArchiver;
import com.ralsanor.mj.common.PaiArray;

import java.io.IOException;

/**
 * Fields named m_b of type int hold 0 or 1 as flags; m_bCalculateScore is 1 only for seats whose
 * level score is tracked, as set by newGame and setSocket.
 */
public class Player {
    /**
     * Points per level step: score / LEVEL_SCORE gives the level used by setDifficulty,
     * getSkipScore and the score damping in deductMoney, so 1250 is level 2; getTitle also uses it
     * as its second threshold.
     */
    public static final int LEVEL_SCORE = 500;
    /**
     * Portrait bitmap; set to null when gender, seat control or a load changes, and drawHand
     * reloads it from Settings.getComputerImage by m_nGender while it is null.
     */
    public Bitmap m_Image;
    public int m_Type;
    public PaiArray InUse;
    /**
     * Indexed by seat 0 to 3; drawWaste reads Waste[Seat], and addWaste drops codes of 0 or less,
     * so only real tiles are stored.
     */
    public PaiArray Waste[] = new PaiArray[4]; // 废牌
    /**
     * Kept in ascending tile order through addOrder; findPair, canAnGang, findGang and seperate
     * rely on equal tiles sitting next to each other.
     */
    public PaiArray InHand = new PaiArray(); // 手牌
    /**
     * Each entry is the lowest tile of a claimed run, so the run is Eat[i], Eat[i] + 1 and Eat[i]
     * + 2, which is how drawHand draws it.
     */
    public PaiArray Eat = new PaiArray(); // 吃
    /**
     * Parallel to Eat, one entry per run: 0, 1 or 2 is the claimed tile's offset in that run,
     * which drawHand draws at 0.7 alpha; loads older than version 7 pad -1.
     */
    public PaiArray m_EatCard = new PaiArray(); // 吃进的牌在顺子中的位置
    /**
     * Peng, MingGang and AnGang each hold one tile code per meld; getHuType counts every meld,
     * gangs included, as three tiles of its suit.
     */
    public PaiArray MingGang = new PaiArray(); // 明杠
    public PaiArray Peng = new PaiArray(); // 碰
    public PaiArray AnGang = new PaiArray(); // 暗杠
    /**
     * Tiles the computer plan treats as spare. getHuType refills it when checking its own hand
     * (pai 0), feiPai picks the discard from it, getAnswer tests eats against it, and each discard
     * from InHand drops one copy from it too.
     */
    public PaiArray NoUse = new PaiArray();
    /**
     * Zero makes canAnGang, canMingGang, canGang and findGang report nothing. newGame and every
     * discard from InHand set it to 1, the gang methods set 16 or 32 when the matching rule has a
     * value, and getHuType OR-s the value into the win type.
     */
    public int KaiGang; // 开杠标志
    /**
     * Starting bits of every win type built in getHuType. newGame sets 65536 when TIANHU has a
     * value, and discard from InHand plus doPeng, doGang and doEat set 0.
     */
    public int FirstRound;
    /**
     * Tiles already judged for a win since this player's last deal or claim; getHuType returns 0
     * for a repeat, and deal and every do method clear the list.
     */
    public PaiArray SameRound = new PaiArray();
    public int Seat;
    public String Name; // 姓名
    public long Money; // 现金
    /**
     * Money minus LastMoney is the change in the current hand; newGame copies Money here, and
     * getInfo and drawHand print the difference.
     */
    public long LastMoney; // 起始现金
    public int m_bComputer; // 是否电脑
    /**
     * Level score, changed only in deductMoney while m_bCalculateScore is positive, and turned
     * into a title by getTitle.
     */
    public int m_nScore; // 级位分
    /**
     * Level index (score / LEVEL_SCORE, at least 0) set by setDifficulty for computer seats; canHu
     * adds it to the threshold for keeping a win.
     */
    public int m_nLevelScore;
    public int m_nDifficulty; // 电脑的难度 0简单 1正常 2困难
    public int m_nVersion;
    /**
     * -1 when no drawn tile is tracked. deal sets it from the index addOrder returns, and discard
     * from InHand resets it; canHu rejects a self-draw win while it is negative, and drawHand
     * draws that tile apart.
     */
    public int m_LastPai; // 最后摸的牌在手牌中的位置
    /**
     * -1 when nothing is selected; hitTest and findGang set it, discard from InHand resets it, and
     * drawHand enlarges the tile at this index.
     */
    public int m_SelectPai; // 选中的牌在手牌中的位置
    public boolean m_bSelected;
    /**
     * Non-null marks a remote human seat; setSocket copies the name and gender from it.
     */
    public DirectServer m_pSocket;
    /**
     * Shared table supplying the wild tile, the rules, the other players and drawing; newGame, the
     * claim checks, scoring and drawing all read it.
     */
    public Table m_Table;
    public int m_bCanHu;
    /**
     * Group 0 to 3 chosen together with a QINGYISE, HUNYISE or ZIYISE plan in getHuType; getAnswer
     * compares a claimed tile's group against it.
     */
    public int m_nGroup;
    /**
     * Static, so shared by every Player. seperate returns m_nGang on its success paths and sets it
     * to 0 when fewer than two tiles and wilds remain; serialize writes both, and drawHand picks a
     * text offset from them.
     */
    public static int m_nChi;
    public static int m_nGang;
    public int m_bCalculateScore;
    public int m_nGender;

    /**
     * New players start as easy computer seats with 1000 money and version 1. m_Table and Seat are
     * not set here and must be filled in before the game methods run.
     */
    public Player() {
        for (int i = 0; i < 4; i++)
            Waste[i] = new PaiArray();
        m_bComputer = 1;
        m_nScore = 0;
        m_nLevelScore = 0;
        m_nDifficulty = Client.DIFFICULTY_EASY;
        Money = 1000;
        m_nVersion = 1;
        m_nGender = 0;
    }

    public PaiArray getWaste(int nIndex) {
        return Waste[nIndex];
    }

    public void addWaste(int nIndex, int nPai) {
        if (nPai > 0)
            Waste[nIndex].add(nPai);
    }

    /**
     * Adds a drawn tile only while melds, counted as three tiles each, plus the hand stay under
     * 14. With two Peng (6) and eight hand tiles the sum is 14, so the tile is dropped and
     * m_LastPai keeps its old value. SameRound is cleared in both cases.
     */
    public void deal(int pai) {
        if ((Peng.getSize() + Eat.getSize() + MingGang.getSize() + AnGang
                .getSize()) * 3 + InHand.getSize() < 14)
            m_LastPai = addOrder(InHand, pai);
        SameRound.removeAll();
    }

    /**
     * Inserts pai before the first strictly greater tile, so it lands after equal ones, and
     * returns that index. Adding 5 to [3, 5, 5, 7] stops at i = 3 (7 > 5) and returns 3. pAry must
     * already be ascending for the result to stay sorted.
     */
    public int addOrder(PaiArray pAry, int pai) {
        int i, len = pAry.getSize();
        for (i = 0; i < len; i++)
            if (pAry.getAt(i) > pai)
                break;
        if (i >= len)
            pAry.add(pai);
        else
            pAry.insert(pai, i);
        return i;
    }

    /**
     * Resets the per-hand state. FirstRound changes here only when TIANHU has a value; otherwise
     * the value left by the last discard or claim stays. m_bCalculateScore becomes 1 for a human
     * seat (m_bComputer 0) and 0 for a computer seat.
     */
    public void newGame() {
        m_Type = 0;
        KaiGang = 1;
        if (m_Table.m_Rule.getHuValue(Rule.TIANHU, 0) > 0)
            FirstRound = 65536;
        InHand.removeAll();
        Eat.removeAll();
        m_EatCard.removeAll();
        MingGang.removeAll();
        Peng.removeAll();
        AnGang.removeAll();
        for (int i = 0; i < 4; i++)
            Waste[i].removeAll();
        m_LastPai = -1;
        m_SelectPai = -1;
        SameRound.removeAll();
        LastMoney = Money;
        m_bCalculateScore = 1 - m_bComputer;
    }

    /**
     * Reads and writes the fields in one shared order, so a new field has to go into both branches
     * at the same point. Writing stamps version 11. Reading returns false for versions below 7 or
     * on IOException, and true only when every array after the scalar fields loads.
     */
    public boolean serialize(FileArchiver ar) {
        boolean result = false;
        try {
            if (ar.isStoring) {
                m_nVersion = 11;
                ar.writeInt(m_nVersion);
                ar.writeInt(Seat);
                ar.writeString(Name);
                ar.writeLong(Money);
                ar.writeLong(LastMoney);
                ar.writeInt(KaiGang);
                ar.writeInt(FirstRound);
                ar.writeInt(m_Type);
                ar.writeInt(m_LastPai);
                ar.writeInt(m_SelectPai);

                ar.writeInt(m_bComputer);
                ar.writeInt(m_nScore);
                ar.writeInt(m_bCalculateScore);
                ar.writeInt(m_nDifficulty);
                ar.writeInt(m_nChi);
                ar.writeInt(m_nGang);
                ar.writeInt(m_nGender);
            } else {
                m_nVersion = ar.readInt();

                if (m_nVersion < 7)
                    return result;

                Seat = ar.readInt();
                Name = ar.readString();

                // Versions 7 to 9 stored money as int, later ones as long, so the reader must pick
                // the width by version to stay aligned.
                if (m_nVersion <= 9) {
                    Money = ar.readInt();
                    LastMoney = ar.readInt();
                } else {
                    Money = ar.readLong();
                    LastMoney = ar.readLong();
                }

                KaiGang = ar.readInt();
                FirstRound = ar.readInt();
                m_Type = ar.readInt();
                m_LastPai = ar.readInt();
                m_SelectPai = ar.readInt();
                m_bComputer = ar.readInt();
                m_nScore = ar.readInt();

                if (m_nVersion >= 5)
                    m_bCalculateScore = ar.readInt();

                if (m_nVersion >= 7)
                    m_nDifficulty = ar.readInt();
                else
                    m_nDifficulty = Client.DIFFICULTY_HARD;

                // The two values are read from version 9 on so the stream stays aligned, but only
                // loads of version 11 and later keep them; older loads reset both to 0.
                if (m_nVersion >= 9) {
                    m_nChi = ar.readInt();
                    m_nGang = ar.readInt();
                    if (m_nVersion <= 10)
                        m_nChi = m_nGang = 0;
                } else {
                    m_nChi = m_nGang = 0;
                }

                if (m_nVersion >= 8)
                    m_nGender = ar.readInt();
                else
                    m_nGender = 0;

                // Dropped so drawHand loads the portrait again for the loaded gender.
                m_Image = null;
            }
            // Arrays follow in a fixed order: InHand, Eat, Peng, MingGang, AnGang, the four Waste
            // arrays, NoUse, SameRound and m_EatCard; the first array that fails ends the load
            // with false.
            if (InHand.serialize(ar) && Eat.serialize(ar)
                    && Peng.serialize(ar) && MingGang.serialize(ar)
                    && AnGang.serialize(ar)) {
                for (int i = 0; i < 4; i++)
                    if (!Waste[i].serialize(ar))
                        return result;
                if (NoUse.serialize(ar) && SameRound.serialize(ar)) {
                    // Loads without stored positions give each run -1, which never equals the 0 to
                    // 2 offsets drawHand tests, so no claimed tile is dimmed.
                    if (m_nVersion >= 7) {
                        if (!m_EatCard.serialize(ar))
                            return result;
                    } else
                        for (int i = 0; i < Eat.getSize(); i++)
                            m_EatCard.add(-1);
                    result = true;
                }
                return result;
            }
        } catch (IOException e) {
        }
        return result;
    }

    /**
     * Builds a display name from a tile code: up to 9 uses the STRING_WAN format, 10 has its own
     * string, 11 to 18 and 19 to 27 use their suit formats with number[code - 9] or number[code -
     * 18], 28 to 34 index wind[], and codes above 34 give "XX". Code 23, for example, formats
     * number[5] with STRING_TONG.
     */
    public static String paiName(int pai) {
        String wind[] = { Settings.m_Resources.getString(R.string.STRING_PAI_EAST),
                Settings.m_Resources.getString(R.string.STRING_PAI_SOUTH), Settings.m_Resources.getString(R.string.STRING_PAI_WEST), Settings.m_Resources.getString(R.string.STRING_PAI_NORTH), Settings.m_Resources.getString(R.string.STRING_PAI_MIDDLE),
                Settings.m_Resources.getString(R.string.STRING_PAI_WEALTH), Settings.m_Resources.getString(R.string.STRING_PAI_EMPTY) };
        String number[] = { "", Settings.m_Resources.getString(R.string.STRING_PAI_1), Settings.m_Resources.getString(R.string.STRING_PAI_2), Settings.m_Resources.getString(R.string.STRING_PAI_3), Settings.m_Resources.getString(R.string.STRING_PAI_4),
                Settings.m_Resources.getString(R.string.STRING_PAI_5), Settings.m_Resources.getString(R.string.STRING_PAI_6), Settings.m_Resources.getString(R.string.STRING_PAI_7),
                Settings.m_Resources.getString(R.string.STRING_PAI_8), Settings.m_Resources.getString(R.string.STRING_PAI_9) };
        String str;

        if (pai <= 9)
            str = String.format(Settings.m_Resources.getString(R.string.STRING_WAN), number[pai]);
        else if (pai == 10)
            str = Settings.m_Resources.getString(R.string.STRING_YAO_JI);
        else if (pai <= 18)
            str = String.format(Settings.m_Resources.getString(R.string.STRING_TIAO), number[pai - 9]);
        else if (pai <= 27)
            str = String.format(Settings.m_Resources.getString(R.string.STRING_TONG), number[pai - 18]);
        else if (pai <= 34)
            str = wind[pai - 28];
        else
            str = "XX";
        return str;
    }

    /**
     * Maps a tile code to an image name, a suit and rank part or an honor letter followed by a
     * suffix picked by nImage, which must be 0 to 4. imageName(1, 14) builds "p5t" plus "1",
     * giving "p5t1"; codes 0, 35 and 36 map to fixed names.
     */
    public static String imageName(int nImage, int pai) {
        String wind[] = { "e", "s", "w", "n", "m", "f", "bb" };
        String str;

        if (pai == 0)
            str = "hide";
        else if (pai <= 9)
            str = "p" + Integer.toString(pai) + "w";
        else if (pai <= 18)
            str = "p" + Integer.toString(pai - 9) + "t";
        else if (pai <= 27)
            str = "p" + Integer.toString(pai - 18) + "b";
        else if (pai <= 34)
            str = wind[pai - 28];
        else if (pai == 35)
            str = "back";
        else if (pai == 36)
            str = "symbol";
        else
            str = "";

        String sFormat[] = { "b1", "1", "2", "c", "b0" };
        return str + sFormat[nImage];
    }

    /**
     * Returns a mask of the runs pai can complete with tiles in pAry (InHand when null): 4 when
     * pai-2 and pai-1 are held, 2 for pai-1 and pai+1, 1 for pai+1 and pai+2. Holding 3, 4 and 6
     * with pai 5 sets count 8 | 4 | 2 = 14 and returns 4 | 2 = 6. Honors and the wild tile give 0.
     */
    public int canEat(int pai, PaiArray pAry) {
        int nWild = m_Table.getWild();
        if (pai == nWild)
            return 0;

        PaiArray p;
        if (pAry == null)
            p = InHand;
        else
            p = pAry;

        int i, count = 0, res = 0;
        int nCur;
        int group = (pai - 1) / 9;
        if (group >= 3)
            return 0;
        for (i = 0; i < p.getSize(); i++) {
            nCur = p.getAt(i);
            // Skips wild tiles and any tile outside pai's suit, so 9 and 10 are not treated as
            // neighbors.
            if (nCur == nWild || nCur <= group * 9 || nCur > group * 9 + 9)
                continue;

            // 8: pai-2  4: pai-1  2: pai+1  1: pai+2
            switch (nCur - pai) {
            case -2:
                count |= 8;
                break;
            case -1:
                count |= 4;
                break;
            case 1:
                count |= 2;
                break;
            case 2:
                count |= 1;
                break;
            }
        }
        if ((count & 0xc) == 0xc)
            res |= 4;
        if ((count & 0x6) == 0x6) {
            res |= 2;
        }
        if ((count & 0x3) == 0x3)
            res |= 1;
        return res;
    }

    /**
     * Returns 1 when pAry (InHand when null) holds at least two copies of pai, else 0; the wild
     * tile cannot be claimed. seperate calls it on a copy that already lost one pai, so there a 1
     * means three copies in all.
     */
    public int canPeng(int pai, PaiArray pAry) {
        int i, count;
        int nWild = m_Table.getWild();
        if (pai == nWild)
            return 0;

        PaiArray p;
        if (pAry == null)
            p = InHand;
        else
            p = pAry;
        for (i = count = 0; i < p.getSize(); i++)
            if (p.getAt(i) == pai)
                count++;
        if (count >= 2)
            return 1;
        else
            return 0;
    }

    /**
     * With pai 0 it looks for the first tile that has three more equal copies after it, relying on
     * the sorted hand, and returns that tile; i stops before nSize - 3 because a later start has
     * no room for three copies. With a given pai it needs exactly four copies. Returns 0 when
     * KaiGang is 0, the hand has fewer than four tiles, or nothing matches.
     */
    public int canAnGang(int pai) {
        int i, j, count;
        if (KaiGang == 0)
            return 0;
        int nSize = InHand.getSize();
        if (nSize < 4)
            return 0;
        if (pai == 0) {
            for (i = 0; i < nSize - 3; i++) {
                count = 0;
                for (j = i + 1; j < nSize; j++)
                    if (InHand.getAt(i) == InHand.getAt(j))
                        count++;
                if (count >= 3)
                    return InHand.getAt(i);
            }
        } else {
            for (j = count = 0; j < nSize; j++)
                if (pai == InHand.getAt(j))
                    count++;
            if (count == 4)
                return pai;
        }
        return 0;
    }

    /**
     * Returns a tile that can turn an existing Peng into a gang: with pai 0, the first hand tile
     * that equals a Peng; otherwise pai itself when it is in Peng. 0 when KaiGang is 0 or nothing
     * matches.
     */
    public int canMingGang(int pai) {
        int i, j;
        if (KaiGang == 0)
            return 0;
        int nSize = InHand.getSize();
        if (pai == 0) {
            for (i = 0; i < nSize; i++)
                for (j = 0; j < Peng.getSize(); j++) {
                    if (InHand.getAt(i) == Peng.getAt(j))
                        return InHand.getAt(i);
                }
            return 0;
        } else {
            for (j = 0; j < Peng.getSize(); j++) {
                if (pai == Peng.getAt(j))
                    return pai;
            }
            return 0;
        }
    }

    /**
     * Returns 1 only when the hand holds exactly three copies of the offered tile, so the claim
     * makes four; a hand already holding four copies gives 0.
     */
    public int canGang(int pai) {
        int idx, count;
        if (KaiGang == 0)
            return 0;
        int nWild = m_Table.getWild();
        if (pai == nWild)
            return 0;

        for (count = idx = 0; idx < InHand.getSize(); idx++)
            if (InHand.getAt(idx) == pai)
                count++;
        if (count == 3)
            return 1;
        else
            return 0;
    }

    /**
     * Gets the win type, then zeroes it for a computer seat whose draw from Settings.rand exceeds
     * its threshold, and for a self-draw check (pai 0) with no tracked drawn tile. The threshold
     * is m_nDifficulty * 12 + m_nLevelScore + 6 + m_nWin * 2: an easy seat at level 0 with m_nWin
     * 0 declines on 7 to 29, 23 of 30 values, while a hard seat there reaches 30 and keeps the
     * win. getHuType may already have changed SameRound, NoUse and m_Type.
     */
    public int canHu(int pai) {
        int nType = getHuType(pai);
        if (nType != 0
                && (m_bComputer > 0
                        && Settings.rand.nextInt(30) > m_nDifficulty * 12 + m_nLevelScore
                                + 6 + Settings.m_GameView.m_Client.m_nWin * 2
                        || pai == 0 && m_LastPai < 0))
            nType = 0;
        return nType;
    }

    /**
     * Returns the win bits for the hand plus pai, or 0. pai above 0 is a tile offered by another
     * seat; pai 0 checks the hand as it stands after a draw and, when no win is found, also scores
     * discard plans, keeping the best in NoUse, m_Type and m_nGroup. Wild tiles are taken out and
     * counted so each test can spend them as any tile. The 14-tile shapes are tried first, then
     * the ordinary split into sets and a pair.
     */
    public int getHuType(int pai) {
        int score = 0;
        int i, j, k, group;
        if (pai > 0)
            for (i = 0; i < SameRound.getSize(); i++)
                if (pai == SameRound.getAt(i))
                    return 0;
        PaiArray tmpinuse = new PaiArray();
        PaiArray tmpnouse = new PaiArray();
        PaiArray tmpneed = new PaiArray();

        PaiArray testhand = new PaiArray();
        PaiArray testBefore = new PaiArray();
        int nWild = m_Table.getWild();
        int nWildCount = 0;
        int nWildBefore = 0;
        int nCur;
        // testhand holds the non-wild tiles. testBefore also leaves out the drawn tile at
        // m_LastPai when pai is 0, and never holds the offered pai, so it is the hand before the
        // new tile, used by the spare-wild tests; nWildBefore counts wilds the same way.
        for (i = 0; i < InHand.getSize(); i++) {
            nCur = InHand.getAt(i);
            if (nCur != nWild) {
                testhand.add(nCur);
                if (pai > 0 || m_LastPai != i)
                    testBefore.add(nCur);

            } else {
                nWildCount++;
                if (pai > 0 || m_LastPai != i)
                    nWildBefore++;
            }
        }

        // Set when the hand holds four wilds, or three under HUNTYPE_SELF. Every pattern below
        // must be worth more than nHunGang to win, and a self-draw check that finds no such win
        // returns a fixed constant in place of a plan.
        int nHunGang = 0;
        if (nWildCount == 4
                || (nWildCount == 3 && m_Table.m_Rule.getHuValue(0, Rule.HUNTYPE) == Rule.HUNTYPE_SELF))
            nHunGang = m_Table.m_Rule.getHuValue(Rule.HUNGANG, 0);

        // The offered tile joins SameRound so it is not judged again before the next deal or
        // claim; a self-draw check instead starts NoUse as the whole non-wild hand.
        if (pai != 0) {
            SameRound.add(pai);// 同一轮不再对同一张牌判胡
            addOrder(testhand, pai);
        } else
            NoUse.copy(testhand);

        int num;
        PaiArray pairs = new PaiArray();
        // num counts pairs in the sorted testhand; three equal tiles count once and four count
        // twice.
        num = findPair(testhand, pairs);

        int nDiff, nLast;
        // nDiff counts distinct tile codes in testhand, which the PENGPENGHU and SIANKE checks add
        // to the meld counts.
        for (i = nDiff = 0, nLast = -1; i < testhand.getSize(); i++)
            if (testhand.getAt(i) != nLast) {
                nLast = testhand.getAt(i);
                nDiff++;
            }

        // nTotal counts tiles per group (0 to 2 numbered, 3 honors), hand tiles plus three per
        // meld; nHard counts only meld tiles, which a plan cannot give up; nCards counts each code
        // at index code - 1.
        int nTotal[] = new int[4];
        int nHard[] = new int[4];
        int nCards[] = new int[36];
        for (i = 0; i < 4; i++)
            nHard[i] = nTotal[i] = 0;
        for (i = 0; i < 36; i++)
            nCards[i] = 0;

        for (i = 0; i < testhand.getSize(); i++) {
            nCur = testhand.getAt(i);
            group = (nCur - 1) / 9;
            nTotal[group]++;
            nCards[nCur - 1]++;
        }
        for (i = 0; i < Eat.getSize(); i++) {
            nCur = Eat.getAt(i);
            group = (nCur - 1) / 9;
            nTotal[group] += 3;
            nHard[group] += 3;
        }
        for (i = 0; i < Peng.getSize(); i++) {
            nCur = Peng.getAt(i);
            group = (nCur - 1) / 9;
            nTotal[group] += 3;
            nHard[group] += 3;
        }
        for (i = 0; i < MingGang.getSize(); i++) {
            nCur = MingGang.getAt(i);
            group = (nCur - 1) / 9;
            nTotal[group] += 3;
            nHard[group] += 3;
        }
        for (i = 0; i < AnGang.getSize(); i++) {
            nCur = AnGang.getAt(i);
            group = (nCur - 1) / 9;
            nTotal[group] += 3;
            nHard[group] += 3;
        }

        PaiArray tmpnouse2, tmpinuse2, tmpneed2, pairs2;
        int type, nQingYiSe, nZiYiSe, nHunYiSe;
        // Only a hand with no melds reaches 14 here, since one meld leaves at most 11 tiles plus
        // wilds in testhand.
        if (testhand.getSize() + nWildCount == 14) {
            // 七对
            int nValue = m_Table.m_Rule.getHuValue(Rule.QIDUI, 0);
            // Tried only when QIDUI's rule value exceeds nHunGang. Wilds fill the missing half of
            // pairs, so 5 pairs plus 2 wilds reach 7.
            if (nValue > nHunGang) {
                if (num + nWildCount >= 7) {
                    type = FirstRound;
                    PaiArray gangs = new PaiArray();
                    // Pairs among the pairs are four equal tiles, and ln picks the bit. None, or
                    // more than three, gives QIDUI.
                    int ln = findPair(pairs, gangs);
                    switch (ln) {
                    case 1:
                        type |= Rule.LONGQIDUI;
                        break;
                    case 2:
                        type |= Rule.SHUANGLONGQIDUI;
                        break;
                    case 3:
                        type |= Rule.SANLONGQIDUI;
                        break;
                    default:
                        type |= Rule.QIDUI;
                    }

                    nQingYiSe = m_Table.m_Rule.getHuValue(Rule.QINGYISE, 0);
                    nZiYiSe = m_Table.m_Rule.getHuValue(Rule.ZIYISE, 0);
                    nHunYiSe = m_Table.m_Rule.getHuValue(Rule.HUNYISE, 0);

                    // Wilds count toward every suit. The checks are exclusive and tried in this
                    // order, so an all-honor hand never also gets QINGYISE or HUNYISE.
                    if (nTotal[3] + nWildCount == 14
                            && nZiYiSe > 0)
                        type |= Rule.ZIYISE;
                    else if ((nTotal[0] + nWildCount == 14
                            || nTotal[1] + nWildCount == 14
                            || nTotal[2] + nWildCount == 14 || nTotal[3]
                            + nWildCount == 14)
                            && nQingYiSe > 0)
                        type |= Rule.QINGYISE;
                    else if ((nTotal[0] + nTotal[3] + nWildCount == 14
                            || nTotal[1] + nTotal[3] + nWildCount == 14
                            || nTotal[2] + nTotal[3] + nWildCount == 14 || nTotal[3]
                            + nWildCount == 14)
                            && nHunYiSe > 0)
                        type |= Rule.HUNYISE;

                    // With no wild in hand while a wild code is set, WUHUN applies when the
                    // rule value exceeds 1. With wilds, HUNDIAO applies when the pre-draw hand
                    // already reached 7 pairs.
                    if (nWildCount == 0) {
                        if (nWild > 0
                                && m_Table.m_Rule.getHuValue(Rule.WUHUN, 0) > 1)
                            type |= Rule.WUHUN;
                    } else {
                        if (m_Table.m_Rule.getHuValue(Rule.HUNDIAO, 0) > 1) {
                            int nTotal2 = findPair(testBefore, pairs)
                                    + nWildBefore;
                            if (nTotal2 >= 7)
                                type |= Rule.HUNDIAO;
                        }
                    }
                    // When a tile is offered, a result holding HUNDIAO is not returned. The same
                    // bit zeroes the ordinary result below.
                    if (pai <= 0 || (type & Rule.HUNDIAO) == 0)
                        return type;
                }
                // Self-draw plan with at least four pairs, wilds included: the score is (pairs -
                // 3)^2 * 100 * value, so 5 pairs and no wild at value 1 score 400. NoUse is then
                // the hand minus both tiles of every pair.
                if (pai == 0 && num + nWildCount >= 4) {
                    int tmpscore = (num + nWildCount - 3) * (num + nWildCount - 3)
                            * 100 * nValue;
                    if (tmpscore > score) {
                        NoUse.copy(testhand);
                        for (i = 0; i < pairs.getSize(); i++)
                            discard(pairs.getAt(i), 2, NoUse);
                        score = tmpscore;
                        m_Type = Rule.QIDUI;
                    }
                }
            }

            // 全幺
            nValue = m_Table.m_Rule.getHuValue(Rule.SHISANYAO, 0);
            // Allowed with no wild, or with one wild that is itself an honor or a rank 1 or 9
            // tile.
            if (nValue > nHunGang
                    && (nWildCount == 0 || (nWildCount == 1 && (nWild >= 28
                            || (nWild - 1) % 9 == 0 || (nWild - 1) % 9 == 8)))) {
                int tmppai;
                tmpinuse.removeAll();
                tmpnouse.copy(pairs);
                tmpneed.removeAll();
                // The first pass runs on the pair list to find terminals or honors held twice, and
                // m_Table.getDanger picks one of them as the doubled tile; 0 means none. The
                // second pass takes one of each of the 13 from the whole hand, then the doubled
                // tile is moved from spare to used.
                if (findYaoJiu(tmpnouse, tmpinuse, tmpneed) > 0)
                    tmppai = m_Table.getDanger(tmpinuse);
                else
                    tmppai = 0;

                tmpinuse.removeAll();
                tmpnouse.copy(testhand);
                tmpneed.removeAll();
                findYaoJiu(tmpnouse, tmpinuse, tmpneed);
                if (tmppai > 0) {
                    addOrder(tmpinuse, tmppai);
                    discard(tmppai, tmpnouse);
                }

                // len counts used tiles plus wilds, and 14 completes the hand. The plan needs more
                // than 9 and every missing tile counted by m_Table.exist for this seat; len 11
                // scores (11 - 8)^2 * 100 = 900 * value.
                int len = tmpinuse.getSize() + nWildCount;
                if (len == 14) {
                    type = FirstRound | Rule.SHISANYAO;
                    return type;
                } else if (pai == 0 && len > 9
                        && m_Table.exist(tmpneed, Seat) == tmpneed.getSize()) {
                    int tmpscore = (len - 8) * (len - 8) * 100 * nValue;
                    if (tmpscore > score) {
                        NoUse.copy(tmpnouse);
                        score = tmpscore;
                        m_Type = Rule.SHISANYAO;
                    }
                }
            }

            // 不靠
            nValue = m_Table.m_Rule.getHuValue(Rule.SHISANBUKAO, 0);
            // Only without wilds. findBuKao returns the used count, lists missing numbered tiles
            // in tmpneed and missing honors in pairs; the plan accepts m_Table.exist falling short
            // by at most two on those honors.
            if (nValue > nHunGang && nWildCount == 0) {
                tmpnouse.copy(testhand);
                int len = findBuKao(tmpnouse, tmpinuse, tmpneed, pairs);
                if (len == 14) {
                    type = FirstRound | Rule.SHISANBUKAO;
                    return type;
                } else if (pai == 0 && len > 9
                        && m_Table.exist(tmpneed, Seat) == tmpneed.getSize()
                        && m_Table.exist(pairs, Seat) >= pairs.getSize() - 2) {
                    int tmpscore = (len - 8) * (len - 8) * 100 * nValue;
                    if (tmpscore > score) {
                        NoUse.copy(tmpnouse);
                        score = tmpscore;
                        m_Type = Rule.SHISANBUKAO;
                    }
                }
            }
        }

        // 普通和牌
        int left;
        // seperate returns how many tiles it could not place, so 0 means sets and a pair cover the
        // hand using nWildCount wilds; tmpinuse then holds run starts and tmpneed triplet tiles.
        tmpinuse.removeAll();
        tmpnouse.copy(testhand);
        tmpneed.removeAll();
        pairs.removeAll();
        left = seperate(tmpnouse, tmpinuse, tmpneed, pairs, nWildCount, 14);
        if (left == 0) {
            type = FirstRound;
            tmpnouse2 = new PaiArray();
            tmpinuse2 = new PaiArray();
            tmpneed2 = new PaiArray();
            pairs2 = new PaiArray();
            tmpnouse2.copy(testBefore);

            // bHunDiao is set when the hand before the new tile already splits fully with one wild
            // fewer, meaning a wild is left spare.
            boolean bHunDiao = false;
            if (nWildCount > 0) {
                int sep = seperate(tmpnouse2, tmpinuse2, tmpneed2, pairs2,
                        nWildCount - 1, 14);
                if (sep == 0)
                    bHunDiao = true;
                else
                    bHunDiao = false;
            } else if (nWild > 0)
                type |= Rule.WUHUN;
            // 平胡
            int nValue = m_Table.m_Rule.getHuValue(Rule.PIHU, 0);
            if (nValue > 0)
                type |= Rule.PIHU;

            // MENQING allows concealed gangs but no eat, Peng or open gang.
            if (m_Table.m_Rule.getHuValue(Rule.MENQING, 0) > 0
                    && Eat.getSize() == 0 && Peng.getSize() == 0
                    && MingGang.getSize() == 0)
                type |= Rule.MENQING;

            int[] lf = new int[4];// 4: 123  2: 456  1: 789
            // Each run found marks its start rank in lf, so runs starting at 1, 4 and 7 of one
            // suit make 7, a full 1 to 9.
            if (tmpinuse.getSize() > 0) {
                for (j = 0; j < tmpinuse.getSize(); j++) {
                    group = (tmpinuse.getAt(j) - 1) / 9;
                    switch ((tmpinuse.getAt(j) - 1) % 9) {
                    case 0:
                        lf[group] |= 4;
                        break;
                    case 3:
                        lf[group] |= 2;
                        break;
                    case 6:
                        lf[group] |= 1;
                        break;
                    }
                }
            }

            int nAnlong, nLongCount;
            boolean bLong, bsep;
            int nHunDiao = m_Table.m_Rule.getHuValue(Rule.HUNDIAO, 0);
            nAnlong = m_Table.m_Rule.getHuValue(Rule.ANLONG, 0);
            // A suit counts when its runs start at 1, 4 and 7, or, with wilds, when one each of
            // its nine ranks is removed and wilds fill the gaps. With 7 ranks found and 2 wilds,
            // the rest must split with 2 + 7 - 9 = 0 wilds.
            if (nAnlong > 0) {
                for (j = 0; j < 3; j++) {
                    if (lf[j] == 7)
                        bLong = true;
                    else
                        bLong = false;
                    if (!bLong
                            && nWildCount > 0
                            && testhand.getSize() + nWildCount >= 9) {
                        nLongCount = 0;
                        tmpnouse2.copy(testhand);
                        tmpinuse2.removeAll();
                        tmpneed2.removeAll();
                        pairs2.removeAll();
                        for (k = 0; k < 9; k++) {
                            nCur = k + 1 + j * 9;
                            if (discard(nCur, tmpnouse2))
                                nLongCount++;
                        }
                        if ((nLongCount + nWildCount >= 9)
                                && seperate(tmpnouse2, tmpinuse2, tmpneed2,
                                        pairs2, nWildCount + nLongCount - 9,
                                        14) == 0)
                            bLong = true;
                    }
                    // With bHunDiao, the pre-draw hand is rechecked with one wild fewer (- 10). If
                    // it holds, HUNDIAO is added. If not and nHunDiao is worth more than nAnlong,
                    // the run is dropped so the spare-wild reading stands.
                    if (bLong) {
                        if (bHunDiao) {
                            nLongCount = 0;
                            tmpnouse2.copy(testBefore);
                            tmpinuse2.removeAll();
                            tmpneed2.removeAll();
                            pairs2.removeAll();
                            for (k = 0; k < 9; k++) {
                                nCur = k + 1 + j * 9;
                                if (discard(nCur, tmpnouse2))
                                    nLongCount++;
                            }
                            if (seperate(tmpnouse2, tmpinuse2, tmpneed2, pairs2,
                                    nWildCount + nLongCount - 10,
                                    14) == 0)
                                bsep = true;
                            else
                                bsep = false;

                            if ((nLongCount + nWildCount > 9)
                                    && bsep) {
                                type |= Rule.HUNDIAO;
                            } else if (nHunDiao > nAnlong)
                                break;
                        }
                        // Only the first suit with a full run counts. A single wild of that same
                        // suit adds WUHUN.
                        type |= Rule.ANLONG;
                        if (nWildCount == 1 && (nWild - 1) / 9 == j)
                            type |= Rule.WUHUN;
                        break;
                    }
                }
            }

            int nMingLong, nEat[][];

            // Like ANLONG, but runs already eaten count toward the nine: nEat[group][0..2] flag
            // eaten runs starting at 1, 4 and 7 and nEat[group][3] counts them. Ranks of an eaten
            // run are not removed again, since k / 3 maps rank index k to its run.
            nMingLong = m_Table.m_Rule.getHuValue(Rule.MINGLONG, 0);
            // Skipped when ANLONG and HUNDIAO are both set. It needs at least one eat.
            if (nMingLong > 0 && (type & (Rule.HUNDIAO | Rule.ANLONG)) != (Rule.HUNDIAO | Rule.ANLONG)
                    && Eat.getSize() > 0) {
                nEat = new int[3][4];
                int nNumber;
                for (j = 0; j < 3; j++) {
                    for (k = 0; k < 4; k++)
                        nEat[j][k] = 0;
                }

                for (j = 0; j < Eat.getSize(); j++) {
                    group = (Eat.getAt(j) - 1) / 9;
                    nNumber = (Eat.getAt(j) - 1) % 9;
                    switch (nNumber) {
                    case 0:
                        lf[group] |= 4;
                        if (nEat[group][0] == 0) {
                            nEat[group][3]++;
                            nEat[group][0] = 1;
                        }
                        break;
                    case 3:
                        lf[group] |= 2;
                        if (nEat[group][1] == 0) {
                            nEat[group][3]++;
                            nEat[group][1] = 1;
                        }
                        break;
                    case 6:
                        lf[group] |= 1;
                        if (nEat[group][2] == 0) {
                            nEat[group][3]++;
                            nEat[group][2] = 1;
                        }
                        break;
                    }
                }

                for (j = 0; j < 3; j++) {
                    if (nAnlong > 0 && nEat[j][3] == 0)
                        continue; // 有暗龙时只看吃过的花色
                    if (lf[j] == 7)
                        bLong = true;
                    else
                        bLong = false;
                    if (!bLong
                            && nWildCount > 0
                            && testhand.getSize() + nWildCount + nEat[j][3] * 3 >= 9) {
                        // Each eaten run supplies three of the nine tiles, so one eaten run, five
                        // ranks found in hand and one wild make 9.
                        nLongCount = nEat[j][3] * 3;
                        tmpnouse2.copy(testhand);
                        tmpinuse2.removeAll();
                        tmpneed2.removeAll();
                        pairs2.removeAll();
                        for (k = 0; k < 9; k++) {
                            if (nEat[j][k / 3] > 0)
                                continue;
                            nCur = k + 1 + j * 9;
                            if (discard(nCur, tmpnouse2))
                                nLongCount++;
                        }
                        int countNum;
                        if (seperate(tmpnouse2, tmpinuse2, tmpneed2,
                                pairs2, nWildCount + nLongCount - 9,
                                14) == 0)
                            countNum = 1;
                        else
                            countNum = 0;
                        if (nLongCount + nWildCount >= 9 && countNum == 1)
                            bLong = true;
                    }
                    if (bLong) {
                        bsep = false;
                        if (bHunDiao) {
                            nLongCount = nEat[j][3] * 3;
                            tmpnouse2.copy(testBefore);
                            tmpinuse2.removeAll();
                            tmpneed2.removeAll();
                            pairs2.removeAll();
                            for (k = 0; k < 9; k++) {
                                if (nEat[j][k / 3] > 0)
                                    continue;
                                nCur = k + 1 + j * 9;
                                if (discard(nCur, tmpnouse2))
                                    nLongCount++;
                            }
                            int countNum;
                            if (seperate(tmpnouse2, tmpinuse2, tmpneed2, pairs2,
                                    nWildCount + nLongCount - 10,
                                    14) == 0)
                                countNum = 1;
                            else
                                countNum = 0;

                            if ((nLongCount + nWildCount > 9)
                                    && countNum == 1)
                                bsep = true;
                        }
                        // An earlier ANLONG is replaced only when the spare-wild reading holds and
                        // nMingLong * nHunDiao exceeds nAnlong. Otherwise this suit is passed
                        // over.
                        if ((type & Rule.ANLONG) == Rule.ANLONG) {
                            if (bsep && nMingLong * nHunDiao > nAnlong)
                                type &= ~Rule.ANLONG;
                            else
                                continue;
                        }
                        type |= Rule.MINGLONG;
                        if (nWildCount == 1 && (nWild - 1) / 9 == j)
                            type |= Rule.WUHUN;
                        if (bsep)
                            type |= Rule.HUNDIAO;
                        break;
                    }
                }
            }

            // 碰碰胡
            nValue = m_Table.m_Rule.getHuValue(Rule.PENGPENGHU, 0);
            // Needs no eats and at most five groups counting melds and distinct hand tiles: four
            // triplets and a pair give 5. When ANLONG is set it applies only if this value beats
            // ANLONG's.
            if (nValue > 0
                    && ((type & Rule.ANLONG) == 0 || nValue > nAnlong)
                    && Eat.getSize() == 0
                    && MingGang.getSize() + Peng.getSize() + nDiff
                            + AnGang.getSize() <= 5)
                type |= Rule.PENGPENGHU;

            // 不求人
            nValue = m_Table.m_Rule.getHuValue(Rule.SIANKE, 0);
            if (nValue > 0
                    && nWildCount == 0
                    && ((type & Rule.ANLONG) == 0 || nValue > nAnlong)
                    && Eat.getSize() == 0 && MingGang.getSize() == 0
                    && Peng.getSize() == 0 && AnGang.getSize() + nDiff <= 5) {
                // SIANKE replaces both MENQING and PENGPENGHU.
                type &= ~(Rule.MENQING | Rule.PENGPENGHU);
                type |= Rule.SIANKE;
            }

            // Needs no wilds, a winning 5 (the offered tile, or the drawn tile at m_LastPai) and a
            // run starting at 4, so 4, 5 and 6 of the first suit is part of the split.
            nValue = m_Table.m_Rule.getHuValue(Rule.ZHUOWUKUI, 0);
            if (nValue > 0
                    && nWildCount == 0
                    && (pai == 5 || (pai == 0 && m_LastPai >= 0 && InHand
                            .getAt(m_LastPai) == 5))) {
                for (i = 0; i < tmpinuse.getSize(); i++) {
                    if (tmpinuse.getAt(i) == 4) {
                        type |= Rule.ZHUOWUKUI;
                        break;
                    }
                }
            }

            // The color checks need a pair from the split or a wild, and use the same exclusive
            // order as the seven-pairs branch.
            if (pairs.getSize() > 0 || nWildCount > 0) {
                nQingYiSe = m_Table.m_Rule.getHuValue(Rule.QINGYISE, 0);
                nZiYiSe = m_Table.m_Rule.getHuValue(Rule.ZIYISE, 0);
                nHunYiSe = m_Table.m_Rule.getHuValue(Rule.HUNYISE, 0);

                // 字一色
                if (nTotal[3] + nWildCount == 14
                        && nZiYiSe > 0)
                    type |= Rule.ZIYISE;
                // 清一色
                else if ((nTotal[0] + nWildCount == 14
                        || nTotal[1] + nWildCount == 14
                        || nTotal[2] + nWildCount == 14 || nTotal[3]
                        + nWildCount == 14)
                        && nQingYiSe > 0)
                    type |= Rule.QINGYISE;
                // 混一色
                else if ((nTotal[0] + nTotal[3] + nWildCount == 14
                        || nTotal[1] + nTotal[3] + nWildCount == 14
                        || nTotal[2] + nTotal[3] + nWildCount == 14 || nTotal[3]
                        + nWildCount == 14)
                        && nHunYiSe > 0)
                    type |= Rule.HUNYISE;

            }
            // The spare-wild bit is added only when none of these is set.
            if ((bHunDiao && (type & (Rule.HUNYISE | Rule.ZIYISE | Rule.ANLONG | Rule.MINGLONG | Rule.QINGYISE)) == 0)) {
                type |= Rule.HUNDIAO;
            }

            type |= KaiGang;
            // A KaiGang of 1 lands on PIHU. That bit is dropped when the rule gives it no value.
            if (m_Table.m_Rule.getHuValue(Rule.PIHU, 0) == 0)
                type &= ~Rule.PIHU;
            if (pai > 0 && (type & Rule.HUNDIAO) != 0)
                type = 0;

            // The summed value from m_Table.m_Rule.getTotal must exceed nHunGang; otherwise the
            // search falls through to planning, or to 0 for an offered tile.
            if (type != 0) {
                nValue = m_Table.m_Rule.getTotal(type, 0);
                if (nValue > nHunGang)
                    return type;
            }
        }

        // 计算最佳出牌
        if (pai == 0) {
            // From here on, each plan scores the hand and replaces NoUse, m_Type and m_nGroup when
            // it beats the best score so far; the method still returns 0.
            if (nHunGang > 0)
                return 2097152;

            int nValue;
            // 平胡
            nValue = m_Table.m_Rule.getHuValue(Rule.PIHU, 0);
            if (nValue > 0) {
                // Fewer leftover tiles score higher: left 5 gives (20 - 5) * 2 = 30.
                int tmpscore = (20 - left) * 2;
                if (tmpscore > score) {
                    NoUse.copy(tmpnouse);
                    score = tmpscore;
                    m_Type = Rule.PIHU;
                }
            }
            // 字一色
            nValue = m_Table.m_Rule.getHuValue(Rule.ZIYISE, 0);
            // Needs more than 9 honors counting wilds and no numbered meld; 11 gives 3 * 3 * 50 *
            // value. NoUse becomes every numbered tile, or the split's leftovers when there are
            // none.
            if (nValue > 0
                    && nTotal[3] + nWildCount > 9
                    && nHard[0] == 0 && nHard[1] == 0 && nHard[2] == 0) {
                int tmpscore = (nTotal[3] + nWildCount - 8)
                        * (nTotal[3] + nWildCount - 8)
                        * 50 * nValue;
                if (tmpscore > score) {
                    NoUse.removeAll();
                    for (i = 0; i < testhand.getSize(); i++) {
                        nCur = testhand.getAt(i);
                        group = (nCur - 1) / 9;
                        if (group != 3)
                            NoUse.add(nCur);
                    }
                    if (NoUse.getSize() == 0)
                        NoUse.copy(tmpnouse);
                    score = tmpscore;
                    m_Type = Rule.ZIYISE;
                    m_nGroup = 3;
                }
            }
            // 清一色
            nValue = m_Table.m_Rule.getHuValue(Rule.QINGYISE, 0);
            // For each group holding more than 9 tiles counting wilds with no meld outside it: 12
            // gives 4 * 4 * 20 = 320 * value. NoUse becomes every hand tile outside that group.
            if (nValue > 0) {
                for (j = 0; j < 4; j++) {
                    if (nTotal[j] + nWildCount > 9) {
                        boolean bHard = false;
                        for (k = 0; k < 4; k++) {
                            if (k != j && nHard[k] > 0) {
                                bHard = true;
                                break;
                            }
                        }
                        if (!bHard) {
                            int tmpscore = (nTotal[j] + nWildCount - 8)
                                    * (nTotal[j] + nWildCount - 8)
                                    * 20
                                    * nValue;
                            if (tmpscore > score) {
                                NoUse.removeAll();
                                for (i = 0; i < testhand.getSize(); i++) {
                                    nCur = testhand.getAt(i);
                                    group = (nCur - 1) / 9;
                                    if (group != j)
                                        NoUse.add(nCur);
                                }
                                if (NoUse.getSize() == 0)
                                    NoUse.copy(tmpnouse);
                                score = tmpscore;
                                m_Type = Rule.QINGYISE;
                                m_nGroup = j;
                            }
                        }
                    }
                }
            }
            // 混一色
            nValue = m_Table.m_Rule.getHuValue(Rule.HUNYISE, 0);
            // Counts a numbered suit plus honors plus wilds, or honors alone for j = 3; only melds
            // in other numbered suits block it, since k runs over 0 to 2.
            if (nValue > 0) {
                for (j = 0; j < 4; j++) {
                    int nHun;
                    nHun = nTotal[j] + nWildCount;
                    if (j != 3)
                        nHun += nTotal[3];
                    if (nHun > 9) {
                        boolean bHard = false;
                        for (k = 0; k < 3; k++) {
                            if (k != j && nHard[k] > 0) {
                                bHard = true;
                                break;
                            }
                        }
                        if (!bHard) {
                            int tmpscore = (nHun - 8)
                                    * (nHun - 8) * 20
                                    * nValue;
                            if (tmpscore > score) {
                                NoUse.removeAll();
                                for (i = 0; i < testhand.getSize(); i++) {
                                    nCur = testhand.getAt(i);
                                    group = (nCur - 1) / 9;
                                    if (group != j && group != 3)
                                        NoUse.add(nCur);
                                }
                                if (NoUse.getSize() == 0)
                                    NoUse.copy(tmpnouse);
                                score = tmpscore;
                                m_Type = Rule.HUNYISE;
                                m_nGroup = j;
                            }
                        }
                    }
                }
            }
            // 碰碰胡
            nValue = m_Table.m_Rule.getHuValue(Rule.PENGPENGHU, 0);
            // nKe counts melds plus the split's triplets and nPair the remaining pairs; 3 triplets
            // and 2 pairs score (1 * 10 + 2 * 5) * value = 20 * value. NoUse gets single tiles, or
            // both copies of each pair when there are none, and m_Type is set only when NoUse ends
            // up non-empty.
            if (nValue > 0 && Eat.getSize() == 0) {
                int nKe, nPair;
                nKe = MingGang.getSize() + Peng.getSize() + tmpneed.getSize()
                        + AnGang.getSize();
                nPair = num - tmpneed.getSize();
                if (nKe >= 2) {
                    int tmpscore = ((nKe - 2) * (nKe - 2) * 10 + nPair * 5)
                            * nValue;
                    if (tmpscore > score) {
                        NoUse.removeAll();
                        for (j = 0; j < 36; j++) {
                            if (nCards[j] == 1)
                                NoUse.add(j + 1);
                        }
                        if (NoUse.getSize() == 0) {
                            for (j = 0; j < 36; j++) {
                                if (nCards[j] == 2) {
                                    NoUse.add(j + 1);
                                    NoUse.add(j + 1);
                                }
                            }
                        }
                        if (NoUse.getSize() > 0) {
                            m_Type = Rule.PENGPENGHU;
                        }
                    }
                }
            }
        }
        return 0;
    }

    public boolean discard(int pai) {
        return discard(pai, 1, null);
    }

    public boolean discard(int pai, int nCount) {
        return discard(pai, nCount, null);
    }

    public boolean discard(int pai, PaiArray pAry) {
        return discard(pai, 1, pAry);
    }

    /**
     * Removes up to nCount copies of pai, scanning from the end, and returns false when fewer were
     * found; the ones found stay removed, so discard(5, 3) on [2, 5, 5] leaves [2]. With pAry null
     * it works on InHand as the player's own move: KaiGang back to 1, FirstRound 0, one copy
     * dropped from NoUse, drawn and selected positions reset.
     */
    public boolean discard(int pai, int nCount, PaiArray pAry) {
        int i;
        boolean result = true;

        PaiArray p;
        if (pAry != null) {
            p = pAry;
        } else {
            p = InHand;
            KaiGang = 1;
            FirstRound = 0;
            // Recurses with a non-null array, so NoUse loses one copy without the InHand resets
            // running again.
            discard(pai, NoUse);
            m_LastPai = -1;
            m_SelectPai = -1;
        }

        for (i = p.getSize() - 1; i >= 0 && nCount > 0; i--) {
            if (p.getAt(i) == pai) {
                p.removeAt(i);
                nCount--;
            }
        }
        if (nCount != 0)
            result = false;

        return result;
    }

    /**
     * Picks a discard from NoUse. Each tile is rated by its closest link to another NoUse tile: 3
     * for an equal tile, 2 for a neighbor where neither is rank 1 or 9, 1 for a neighbor involving
     * rank 1 or 9 or a tile one rank apart, 0 for none; count tallies partners at that rating.
     */
    public int feiPai() {
        int i, j, pai, pai2, count;
        int type, type2;
        PaiArray single = new PaiArray();
        PaiArray kan = new PaiArray();
        PaiArray kan2 = new PaiArray();
        PaiArray zui = new PaiArray();
        PaiArray zui2 = new PaiArray();
        PaiArray dui = new PaiArray();

        int nNoUse = NoUse.getSize();
        for (i = 0; i < nNoUse; i++) {
            type = type2 = 0;
            pai = NoUse.getAt(i);
            count = 0;
            for (j = 0; j < nNoUse; j++) {
                if (j == i)
                    continue;
                pai2 = NoUse.getAt(j);
                int dis = distance(pai2, pai);
                switch (Math.abs(dis)) {
                case 0: // 对
                    type2 = 3;
                    break;
                case 1:
                    if (bianZhang(pai) || bianZhang(pai2))
                        type2 = 1;
                    else
                        type2 = 2;
                    break;
                case 2: // 坎张
                    type2 = 1;
                    break;
                default:
                    type2 = 0;
                    break;
                }
                // A better rating restarts count, so count ends as the number of partners at the
                // best rating.
                if (type2 > type) {
                    type = type2;
                    count = 0;
                }
                if (type2 == type)
                    count++;
            }
            switch (type) {
            case 0: // 孤张
                single.add(pai);
                break;
            case 1:
                if (count > 1)
                    kan2.add(pai);
                else
                    kan.add(pai);
                break;
            case 2:
                if (count > 1)
                    zui2.add(pai);
                else
                    zui.add(pai);
                break;
            case 3: // 对
                dui.add(pai);
                break;
            }
        }
        // Weaker groups go to getSafe first: singles, then one-partner and several-partner gapped
        // tiles. One-partner neighbors come next when no several-partner ones exist, or when half
        // of dui plus half of zui exceeds a third of NoUse (with 6 tiles, two dui and two zui give
        // 1 + 1 = 2, not above 2). zui2 is kept when it is one tile beside exactly one pair.
        if (single.getSize() > 0) // 孤张
            pai = getSafe(single);
        else if (kan.getSize() > 0) {
            pai = getSafe(kan);
        } else if (kan2.getSize() > 0) {
            pai = getSafe(kan2);
        }
        else if (zui.getSize() > 0
                && (zui2.getSize() == 0 || dui.getSize() / 2 + zui.getSize() / 2 > (nNoUse / 3) * 1))
            pai = getSafe(zui);
        else if (zui2.getSize() > 0 && !(zui2.getSize() == 1 && dui.getSize() == 2))
            pai = getSafe(zui2);
        else if (dui.getSize() > 0)
            pai = getSafe(dui);
        else if (NoUse.getSize() > 0)
            pai = getSafe(NoUse);
        else
            pai = getSafe(InHand);
        return pai;
    }

    /**
     * True for honors and for ranks 1 and 9 of the numbered suits, such as 10 and 18.
     */
    public boolean bianZhang(int pai) {
        return pai > 27 || (pai - 1) % 9 == 0 || (pai - 1) % 9 == 8;
    }

    /**
     * Moves two hand copies into a Peng; the claimed tile itself does not pass through InHand, and
     * discard(pai, 2) applies the InHand resets.
     */
    public void doPeng(int pai) {
        SameRound.removeAll();
        KaiGang = 0;
        FirstRound = 0;
        discard(pai, 2);
        Peng.add(pai);
    }

    /**
     * Three hand copies and the claimed tile form a MingGang, then the replacement tile gangdi is
     * dealt; MINGGANGCI then sets KaiGang to 16.
     */
    public void doGang(int pai, int gangdi) {
        SameRound.removeAll();
        KaiGang = 0;
        FirstRound = 0;
        discard(pai, 3);
        MingGang.add(pai);
        deal(gangdi);
        int nValue = m_Table.m_Rule.getHuValue(Rule.MINGGANGCI, 0);
        if (nValue > 0)
            KaiGang = 16;
    }

    /**
     * Four hand copies leave before gangdi is dealt: the new meld counts three while four tiles
     * left, so deal's sum drops by one and the replacement is accepted. ANGANGCI then sets KaiGang
     * to 32.
     */
    public void doAnGang(int pai, int gangdi) {
        SameRound.removeAll();
        discard(pai, 4);
        AnGang.add(pai);
        deal(gangdi);
        int nValue = m_Table.m_Rule.getHuValue(Rule.ANGANGCI, 0);
        if (nValue > 0)
            KaiGang = 32;
    }

    /**
     * Upgrades a Peng: the tile leaves Peng and one copy leaves the hand before MingGang gains it
     * and gangdi is dealt.
     */
    public void doMingGang(int pai, int gangdi) {
        SameRound.removeAll();
        discard(pai, Peng);
        discard(pai);
        MingGang.add(pai);
        deal(gangdi);
        int nValue = m_Table.m_Rule.getHuValue(Rule.MINGGANGCI, 0);
        if (nValue > 0)
            KaiGang = 16;
    }

    /**
     * Bit 4 is taken over 1, then 2, matching canEat's mask. pai 6 with type 2 gives base -1: pai
     * is added to the hand, then 5, 6 and 7 are removed, Eat records 5 and m_EatCard 1. Adding pai
     * first lets the three removals find every tile.
     */
    public void doEat(int pai, int type) {
        SameRound.removeAll();
        KaiGang = 0;
        FirstRound = 0;
        int base = 0;
        if ((type & 4) != 0) {
            base = -2;
            m_EatCard.add(2);
        } else if ((type & 1) != 0) {
            base = 0;
            m_EatCard.add(0);
        } else if ((type & 2) != 0) {
            base = -1;
            m_EatCard.add(1);
        }

        addOrder(InHand, pai);
        discard(pai + base);
        discard(pai + base + 1);
        discard(pai + base + 2);
        Eat.add(pai + base);

    }

    /**
     * Clears tgt, then walks the sorted src and records a pair for each two equal neighbors,
     * stepping past both, so [2, 2, 2] gives one pair and [2, 2, 2, 2] two. Returns the pair
     * count, with tgt kept sorted.
     */
    public int findPair(PaiArray src, PaiArray tgt) {
        tgt.removeAll();
        int i;
        for (i = 0; i < src.getSize() - 1; i++) {
            if (src.getAt(i) == src.getAt(i + 1)) {
                addOrder(tgt, src.getAt(i));
                i++;
            }
        }
        return tgt.getSize();
    }

    /**
     * For each of the 13 terminals and honors (1, 9, 10, 18, 19, 27 and 28 to 34) moves one copy
     * from src into tgt1, or lists it in tgt2 when absent, and returns how many were found.
     */
    public int findYaoJiu(PaiArray src, PaiArray tgt1, PaiArray tgt2) {
        int tmppai, i;
        for (i = 0; i < 3; i++) {
            tmppai = i * 9 + 1;
            if (discard(tmppai, src))
                tgt1.add(tmppai);
            else
                tgt2.add(tmppai);
            tmppai = i * 9 + 9;
            if (discard(tmppai, src))
                tgt1.add(tmppai);
            else
                tgt2.add(tmppai);
        }
        for (i = 28; i <= 34; i++) {
            if (discard(i, src))
                tgt1.add(i);
            else
                tgt2.add(i);
        }
        return tgt1.getSize();
    }

    /**
     * Signed rank gap for two tiles of the same numbered suit, 0 for equal tiles, 10 otherwise:
     * distance(5, 3) is 2, while distance(5, 12) and distance(28, 29) are 10.
     */
    public int distance(int pai1, int pai2) {
        if (pai1 == pai2)
            return 0;
        int group1 = (pai1 - 1) / 9;
        int group2 = (pai2 - 1) / 9;
        if (group1 == group2 && group1 < 3)
            return pai1 - pai2;
        return 10;
    }

    /**
     * Recursive search for the split of sorted, wild-free src that leaves the fewest tiles
     * unplaced. Each call takes the lowest tile and tries a triplet, runs or triplets finished
     * with one or two wilds, a pair with a wild, a plain run, or leaving every copy aside. The
     * best branch is copied back into src (leftovers), tgt1 (run starts), tgt2 (triplet tiles) and
     * pair, which starts empty and gains at most one tile. Returns the leftover count.
     */
    public int seperate(PaiArray src, PaiArray tgt1, PaiArray tgt2,
            PaiArray pair, int nWildCount, int nMaxLen) {
        // Draws and drops one value from Settings.rand, so every split advances the shared
        // generator that canHu and getSafe also draw from.
        Settings.rand.nextInt();
        PaiArray newtgt1, newtgt2, newsrc, newpair, tmpsrc, tmptgt1, tmptgt2, tmppair;
        int i;
        int pai, nColor, nNumber, len, newlen, dislen;

        // Base cases: an empty src returns m_nGang; two remaining slots with no pair yet, holding
        // one tile plus a wild or two equal tiles, become the pair; fewer than two slots return
        // the tile count and zero m_nGang, so one tile with no wild returns 1.
        len = src.getSize();
        if (len == 0) {
            return m_nGang;
        } else if (len + nWildCount == 2) {
            if (pair.getSize() == 0
                    && (len == 1 || src.getAt(0) == src.getAt(1))) {
                pair.add(src.getAt(0));
                src.removeAll();
                return m_nGang;
            }
        }
        else if (len + nWildCount < 2) {
            m_nGang = 0;
            return len;
        }
        // nNumber is the rank from 0 and nColor the group; honors have nColor 3 and skip every run
        // branch.
        pai = src.getAt(0);
        nNumber = (pai - 1) % 9;
        nColor = (pai - 1) / 9;

        newpair = new PaiArray();
        newsrc = new PaiArray();
        newtgt1 = new PaiArray();
        newtgt2 = new PaiArray();
        tmppair = new PaiArray();
        tmpsrc = new PaiArray();
        tmptgt1 = new PaiArray();
        tmptgt2 = new PaiArray();
        // The new arrays hold the best split so far, starting from placing nothing; the tmp arrays
        // are rebuilt before each branch. Each recursive call gets the current len as its nMaxLen,
        // so a deeper leave-aside branch cannot drop more tiles than the best result already
        // allows.
        newsrc.copy(src);
        newtgt1.copy(tgt1);
        newtgt2.copy(tgt2);
        newpair.copy(pair);

        tmpsrc.copy(src);
        discard(pai, tmpsrc);
        tmptgt1.copy(tgt1);
        tmptgt2.copy(tgt2);
        tmppair.copy(pair);

        // The do-while(false) lets any branch leave with break once a perfect split, len 0 or
        // less, is found.
        do {
            //碰
            if (canPeng(pai, tmpsrc) > 0) {
                // tmpsrc already lost one pai, so passing canPeng means three copies in all; two
                // more are removed for the triplet.
                discard(pai, 2, tmpsrc);
                tmptgt2.add(pai);
                newlen = seperate(tmpsrc, tmptgt1, tmptgt2, tmppair, nWildCount, len);
                if (newlen < len) {
                    len = newlen;
                    newsrc.copy(tmpsrc);
                    newtgt1.copy(tmptgt1);
                    newtgt2.copy(tmptgt2);
                    newpair.copy(tmppair);
                    if (len <= 0)
                        break;
                }
            }

            // 用一张王补成顺子、刻子或将
            if (nWildCount >= 1) {
                // With pai+1 held, one wild finishes pai, pai+1, pai+2 when the rank is at most 7
                // (nNumber < 7), or pai-1, pai, pai+1 when the rank is at least 2; tgt1 stores the
                // run's start, the wild's slot included.
                if (nColor < 3 && nNumber < 8 && src.find(pai + 1) >= 0) {
                    if (nNumber < 7) {
                        tmpsrc.copy(src);
                        discard(pai, tmpsrc);
                        discard(pai + 1, tmpsrc);
                        tmptgt1.copy(tgt1);
                        tmptgt2.copy(tgt2);
                        tmppair.copy(pair);
                        tmptgt1.add(pai);
                        newlen = seperate(tmpsrc, tmptgt1, tmptgt2, tmppair, nWildCount - 1, len);
                        if (newlen < len) {
                            len = newlen;
                            newsrc.copy(tmpsrc);
                            newtgt1.copy(tmptgt1);
                            newtgt2.copy(tmptgt2);
                            newpair.copy(tmppair);
                            if (len <= 0)
                                break;
                        }
                    }

                    if (nNumber > 0) {
                        tmpsrc.copy(src);
                        discard(pai, tmpsrc);
                        discard(pai + 1, tmpsrc);

                        tmptgt1.copy(tgt1);
                        tmptgt2.copy(tgt2);
                        tmppair.copy(pair);
                        tmptgt1.add(pai - 1);

                        newlen = seperate(tmpsrc, tmptgt1, tmptgt2, tmppair, nWildCount - 1, len);
                        if (newlen < len) {
                            len = newlen;
                            newsrc.copy(tmpsrc);
                            newtgt1.copy(tmptgt1);
                            newtgt2.copy(tmptgt2);
                            newpair.copy(tmppair);
                            if (len <= 0)
                                break;
                        }
                    }
                }
                // With pai+2 held and rank at most 7, the wild stands for pai+1.
                if (nColor < 3 && nNumber < 7 && src.find(pai + 2) >= 0) {
                    tmpsrc.copy(src);
                    discard(pai, tmpsrc);
                    discard(pai + 2, tmpsrc);

                    tmptgt1.copy(tgt1);
                    tmptgt2.copy(tgt2);
                    tmppair.copy(pair);
                    tmptgt1.add(pai);

                    newlen = seperate(tmpsrc, tmptgt1, tmptgt2, tmppair, nWildCount - 1, len);
                    if (newlen < len) {
                        len = newlen;
                        newsrc.copy(tmpsrc);
                        newtgt1.copy(tmptgt1);
                        newtgt2.copy(tmptgt2);
                        newpair.copy(tmppair);
                        if (len <= 0)
                            break;
                    }
                }

                // A second copy of pai makes a triplet with the wild; with a single copy and no
                // pair yet, the wild pairs with it.
                tmpsrc.copy(src);
                discard(pai, tmpsrc);
                // 碰 or 将
                if (discard(pai, tmpsrc)) {
                    tmptgt1.copy(tgt1);
                    tmptgt2.copy(tgt2);
                    tmppair.copy(pair);
                    tmptgt2.add(pai);
                    newlen = seperate(tmpsrc, tmptgt1, tmptgt2, tmppair, nWildCount - 1, len);
                    if (newlen < len) {
                        len = newlen;
                        newsrc.copy(tmpsrc);
                        newtgt1.copy(tmptgt1);
                        newtgt2.copy(tmptgt2);
                        newpair.copy(tmppair);
                        if (len <= 0)
                            break;
                    }
                } else {
                    if (pair.getSize() == 0) {
                        tmptgt1.copy(tgt1);
                        tmptgt2.copy(tgt2);
                        tmppair.copy(pair);
                        tmppair.add(pai);
                        newlen = seperate(tmpsrc, tmptgt1, tmptgt2, tmppair, nWildCount - 1, len);
                        if (newlen < len) {
                            len = newlen;
                            newsrc.copy(tmpsrc);
                            newtgt1.copy(tmptgt1);
                            newtgt2.copy(tmptgt2);
                            newpair.copy(tmppair);
                            if (len <= 0)
                                break;
                        }
                    }

                }
            }

            // 用两张王补成顺子或刻子
            if (nWildCount >= 2) {
                // Two wilds complete a run with pai at the top (rank 3 or more), in the middle
                // (ranks 2 to 8) or at the bottom (rank 7 or less), or a triplet.
                if (nColor < 3 && nNumber >= 2) {
                    tmpsrc.copy(src);
                    discard(pai, tmpsrc);
                    tmptgt1.copy(tgt1);
                    tmptgt2.copy(tgt2);
                    tmppair.copy(pair);
                    tmptgt1.add(pai - 2);
                    newlen = seperate(tmpsrc, tmptgt1, tmptgt2, tmppair, nWildCount - 2, len);
                    if (newlen < len) {
                        len = newlen;
                        newsrc.copy(tmpsrc);
                        newtgt1.copy(tmptgt1);
                        newtgt2.copy(tmptgt2);
                        newpair.copy(tmppair);
                        if (len <= 0)
                            break;
                    }
                }
                if (nColor < 3 && nNumber >= 1 && nNumber <= 7) {
                    tmpsrc.copy(src);
                    discard(pai, tmpsrc);
                    tmptgt1.copy(tgt1);
                    tmptgt2.copy(tgt2);
                    tmppair.copy(pair);
                    tmptgt1.add(pai - 1);

                    newlen = seperate(tmpsrc, tmptgt1, tmptgt2, tmppair, nWildCount - 2, len);
                    if (newlen < len) {
                        len = newlen;
                        newsrc.copy(tmpsrc);
                        newtgt1.copy(tmptgt1);
                        newtgt2.copy(tmptgt2);
                        newpair.copy(tmppair);
                        if (len <= 0)
                            break;
                    }
                }

                if (nColor < 3 && nNumber <= 6) {
                    tmpsrc.copy(src);
                    discard(pai, tmpsrc);
                    tmptgt1.copy(tgt1);
                    tmptgt2.copy(tgt2);
                    tmppair.copy(pair);
                    tmptgt1.add(pai);

                    newlen = seperate(tmpsrc, tmptgt1, tmptgt2, tmppair, nWildCount - 2, len);
                    if (newlen < len) {
                        len = newlen;
                        newsrc.copy(tmpsrc);
                        newtgt1.copy(tmptgt1);
                        newtgt2.copy(tmptgt2);
                        newpair.copy(tmppair);
                        if (len <= 0)
                            break;
                    }
                }

                // 碰
                tmpsrc.copy(src);
                discard(pai, tmpsrc);
                tmptgt1.copy(tgt1);
                tmptgt2.copy(tgt2);
                tmppair.copy(pair);
                tmptgt2.add(pai);
                newlen = seperate(tmpsrc, tmptgt1, tmptgt2, tmppair, nWildCount - 2, len);
                if (newlen < len) {
                    len = newlen;
                    newsrc.copy(tmpsrc);
                    newtgt1.copy(tmptgt1);
                    newtgt2.copy(tmptgt2);
                    newpair.copy(tmppair);
                    if (len <= 0)
                        break;
                }
            }

            tmpsrc.copy(src);
            tmptgt1.copy(tgt1);
            tmptgt2.copy(tgt2);
            tmppair.copy(pair);
            // 吃
            discard(pai, tmpsrc);
            // Since pai is the lowest tile left, canEat can only report the pai+1, pai+2 run here,
            // which the next two removals take out.
            if (canEat(pai, tmpsrc) > 0) {
                discard(pai + 1, tmpsrc);
                discard(pai + 2, tmpsrc);
                tmptgt1.add(pai);

                newlen = seperate(tmpsrc, tmptgt1, tmptgt2, tmppair, nWildCount, len);
                if (newlen < len) {
                    len = newlen;
                    newsrc.copy(tmpsrc);
                    newtgt1.copy(tmptgt1);
                    newtgt2.copy(tmptgt2);
                    newpair.copy(tmppair);
                    if (len <= 0)
                        break;
                }
            }

            // 把这张牌全部当作用不上的牌,能成将的留作将
            tmpsrc.copy(src);
            tmptgt1.copy(tgt1);
            tmptgt2.copy(tgt2);
            tmppair.copy(pair);
            // Sets every copy of pai aside, keeping two as the pair when none is chosen yet,
            // solves the rest under a bound reduced by the copies dropped, then puts them back at
            // the front so src stays sorted.
            dislen = 0;
            while (discard(pai, tmpsrc))
                dislen++;
            if (dislen >= 2 && tmppair.getSize() == 0) {
                dislen -= 2;
                tmppair.add(pai);
            }
            if (dislen <= nMaxLen && dislen < len) {
                newlen = seperate(tmpsrc, tmptgt1, tmptgt2, tmppair, nWildCount, len - dislen);
                for (i = 0; i < dislen; i++)
                    tmpsrc.insert(pai, 0);
                newlen += dislen;
                if (newlen < len) {
                    len = newlen;
                    newsrc.copy(tmpsrc);
                    newtgt1.copy(tmptgt1);
                    newtgt2.copy(tmptgt2);
                    newpair.copy(tmppair);
                }
            }
        } while (false);

        src.copy(newsrc);
        tgt1.copy(newtgt1);
        tgt2.copy(newtgt2);
        pair.copy(newpair);
        return len;
    }

    /**
     * Adds the bits that depend on this seat's melds and on whose turn it is, as win does, before
     * Rule.huString builds the text. QUANQIUREN needs a tile from another seat and exactly four
     * open melds (eats, Peng and MingGang) with at least one eat.
     */
    public String huString(int type, int type2) {
        if (m_Table.m_CurPlayer != Seat && Eat.getSize() > 0
                && Eat.getSize() + MingGang.getSize() + Peng.getSize() == 4)
            type2 |= Rule.QUANQIUREN;
        if (Eat.getSize() >= 3) {
            type2 |= Rule.SANZUI;
            if (m_Table.m_CurPlayer != Seat && (type2 & Rule.JIEGANG) == 0
                    && (Seat + 3) % 4 == m_Table.m_CurPlayer)
                type2 |= Rule.SANZUIDIANPAO;
        }
        return Rule.huString(type, type2);
    }

    /**
     * Settles a win for this seat and returns whether it is the dealer (m_Zhuang). point is the
     * rule total for the win, and nDefault the total under the shared default rules, at least 1,
     * which drives the score change. With bGang set, gang payments between all seats are made in
     * the same loop before this seat collects its own shares.
     */
    public boolean win(int type, int type2, boolean bGang) {
        boolean zimo;
        boolean bSanZui, zhuang;
        int point, nDefault, nRate;
        int nBaoZhuang;

        if (m_Table.m_CurPlayer != Seat && Eat.getSize() > 0
                && Eat.getSize() + MingGang.getSize() + Peng.getSize() == 4)
            type2 |= Rule.QUANQIUREN;

        if (Eat.getSize() >= 3)
            bSanZui = true;
        else
            bSanZui = false;
        if (bSanZui)
            type2 |= Rule.SANZUI;

        // The own turn, or JIEGANG, counts as self-drawn.
        if (m_Table.m_CurPlayer == Seat || (type2 & Rule.JIEGANG) != 0)
            zimo = true;
        else
            zimo = false;

        // SANZUIDIANPAO needs three or more eats and a tile from the seat at (Seat + 3) % 4.
        if (!zimo && bSanZui
                && (Seat + 3) % 4 == m_Table.m_CurPlayer) {
            type2 |= Rule.SANZUIDIANPAO;
        }

        point = m_Table.m_Rule.getTotal(type, type2);
        zhuang = m_Table.m_Zhuang == Seat;

        nBaoZhuang = m_Table.m_Rule.getHuValue(0, Rule.BAOZHUANG);
        nDefault = Rule.sharedDefault(m_Table.m_Rule).getTotal(type, type2);
        if (nDefault == 0)
            nDefault = 1;
        int k;
        for (int j = 0; j < 4; j++) {

            if (bGang) { // 扣杠的钱
                // Each seat j collects 2 per AnGang and 1 per MingGang from every other seat,
                // doubled when either side is the dealer; the current player's amount drops by 1
                // or 2 under m_GangFei bit 0x10 or 0x20. One AnGang and one MingGang give 3, or 6
                // against the dealer.
                int gbase = m_Table.getPlayer(j).AnGang.getSize() * 2
                        + m_Table.getPlayer(j).MingGang.getSize();
                if (j == m_Table.m_CurPlayer) {
                    if ((m_Table.m_GangFei & 0x10) != 0)
                        gbase -= 1;
                    else if ((m_Table.m_GangFei & 0x20) != 0)
                        gbase -= 2;
                }
                if (gbase > 0) {
                    for (k = 0; k < 4; k++) {
                        if (k != j) {
                            if (m_Table.m_Zhuang == k
                                    || m_Table.m_Zhuang == j) {
                                m_Table.getPlayer(j).deductMoney(gbase * 2, k,
                                        gbase * 2);
                            } else {
                                m_Table.getPlayer(j).deductMoney(gbase, k,
                                        gbase);
                            }
                        }
                    }
                }
            }

            if (j == Seat)
                continue;

            int nSeat = j;
            // With three eats, the seat at (Seat + 3) % 4 pays every share. On a discard,
            // nBaoZhuang or YIPAOSANXIANG makes the discarder pay every share.
            if (bSanZui) {
                nSeat = (Seat + 3) % 4;
            } else if (!zimo) {
                if (nBaoZhuang > 0 || (type2 & Rule.YIPAOSANXIANG) != 0)
                    nSeat = m_Table.m_CurPlayer;
            }
            // Self-draw: each seat pays 4 shares when the dealer is involved, else 2. On a
            // discard, 1 share, doubled for the discarder and doubled again when the dealer is
            // involved, so a dealer discarding to a non-dealer pays 4 and the others 1 when no
            // payer redirection applies.
            if (zimo) {
                if (zhuang || j == m_Table.m_Zhuang)
                    nRate = 4;
                else
                    nRate = 2;
            } else {
                nRate = 1;
                if (j == m_Table.m_CurPlayer)
                    nRate *= 2;
                if (zhuang || j == m_Table.m_Zhuang)
                    nRate *= 2;
            }
            int nAmount = point * nRate;
            // Money moves by point * nRate, scaled by m_nBase in deductMoney; the score uses the
            // default-rule total at the same rate.
            deductMoney(nAmount, nSeat, nDefault * nRate);
        }

        return zhuang;
    }

    // 逐个加减其他玩家钱 和 计分
    public void deductMoney(int nAmount, int nSeat, int nDefault) {
        // Moves m_nBase * nAmount from seat nSeat to this player. The payer loses nDefault * 5
        // score, and the winner gains that amount divided by the difficulty ratio once per level
        // it leads by (score gap / LEVEL_SCORE), with 12 steps added per difficulty the payer is
        // below, none when the payer is above, at most 12 steps, and floored at 1.
        Player player = m_Table.getPlayer(nSeat);
        player.Money -= m_Table.m_Rule.m_nBase * nAmount;
        Money += m_Table.m_Rule.m_nBase * nAmount;
        float nScore = nDefault * 5, ratio;
        if (player.m_bCalculateScore > 0)
            player.m_nScore -= nScore;
        if (m_bCalculateScore > 0) {
            int nDiff = (m_nScore - player.m_nScore) / LEVEL_SCORE;
            if (player.m_nDifficulty > m_nDifficulty)
                nDiff = 0;
            else if (player.m_nDifficulty < m_nDifficulty)
                nDiff += (m_nDifficulty - player.m_nDifficulty) * 12;
            if (nDiff > 12)
                nDiff = 12;
            // Difficulty 1 gives 1.03: nDefault 2 makes 10 points, and a 1500 lead (3 steps)
            // leaves 10 / 1.03^3, about 9.15. A negative lead skips the loop, and the compound +=
            // converts the float sum back to int, dropping the fraction.
            ratio = (float) (1.01 + 0.02 * m_nDifficulty);
            for (; nDiff >= 1; nDiff--) {
                nScore /= ratio;
                if (nScore < 1) {
                    nScore = 1;
                    break;
                }
            }
            m_nScore += nScore;
        }
    }

    /**
     * Builds the best 13-unrelated shape: one of each honor goes to tgt1 and each missing honor to
     * tgt3, then a numbered pattern is chosen. src keeps the leftovers and tgt2 the missing
     * numbered tiles; the return value is the tile count in tgt1.
     */
    public int findBuKao(PaiArray src, PaiArray tgt1, PaiArray tgt2,
            PaiArray tgt3) {
        tgt1.removeAll();
        tgt2.removeAll();
        tgt3.removeAll();
        int i, j, k, l, m;
        int pai;
        PaiArray newinuse, newnouse, newneed;
        PaiArray tmpinuse, tmpnouse, tmpneed, need;
        boolean found = false;

        for (i = 0; i < 7; i++) {
            found = false;
            for (j = 0; j < src.getSize(); j++) {
                pai = src.getAt(j);
                if (pai == 28 + i) {
                    src.removeAt(j);
                    tgt1.add(pai);
                    found = true;
                    break;
                }
            }
            if (!found)
                tgt3.add(28 + i);
        }
        // Keeps at most five honors, handing those getSafe picks back to src; five honors and nine
        // numbered tiles make 14. A 0 from getSafe ends the trimming early.
        while (tgt1.getSize() > 5) {
            pai = getSafe(tgt1);
            if (pai == 0)
                break;
            discard(pai, tgt1);
            src.add(pai);
        }

        newinuse = new PaiArray();
        newnouse = new PaiArray();
        newneed = new PaiArray();
        newnouse.copy(src);
        tmpinuse = new PaiArray();
        tmpnouse = new PaiArray();
        tmpneed = new PaiArray();
        need = new PaiArray();

        int nNeed;
        // Tries each assignment of the rank sets 1-4-7, 2-5-8 and 3-6-9 to the three suits: i = 0,
        // j = 1, k = 2 wants 1, 4, 7, then 11, 14, 17, then 21, 24, 27. The first assignment using
        // the most tiles is kept, and its tiles are appended after the honors.
        for (i = 0; i < 3; i++) {
            for (j = 0; j < 3; j++) {
                if (j == i)
                    continue;
                for (k = 0; k < 3; k++) {
                    if (k == j || k == i) {
                        continue;
                    }
                    tmpinuse.removeAll();
                    tmpnouse.copy(src);
                    tmpneed.removeAll();
                    need.removeAll();
                    for (m = 0; m < 3; m++) {
                        nNeed = i + 1 + m * 3;
                        l = tmpnouse.find(nNeed);
                        if (l >= 0) {
                            tmpnouse.removeAt(l);
                            tmpinuse.add(nNeed);
                        } else
                            need.add(nNeed);
                    }

                    for (m = 0; m < 3; m++) {
                        nNeed = j + 10 + m * 3;
                        l = tmpnouse.find(nNeed);
                        if (l >= 0) {
                            tmpnouse.removeAt(l);
                            tmpinuse.add(nNeed);
                        } else
                            need.add(nNeed);
                    }

                    for (m = 0; m < 3; m++) {
                        nNeed = k + 19 + m * 3;
                        l = tmpnouse.find(nNeed);
                        if (l >= 0) {
                            tmpnouse.removeAt(l);
                            tmpinuse.add(nNeed);
                        } else
                            need.add(nNeed);
                    }

                    if (tmpinuse.getSize() > newinuse.getSize()) {
                        newnouse.copy(tmpnouse);
                        newinuse.copy(tmpinuse);
                        newneed.copy(need);
                    }
                }
            }
        }
        src.copy(newnouse);
        tgt1.append(newinuse);
        tgt2.copy(newneed);
        return tgt1.getSize();
    }

    /**
     * A socket makes the seat human and takes its name and gender. Clearing it makes the seat a
     * computer named after its seat; a seat that was human also loses its score, and score
     * tracking stops.
     */
    public void setSocket(DirectServer pSocket) {
        m_pSocket = pSocket;
        if (m_pSocket != null) {
            Name = m_pSocket.m_sName;
            m_bComputer = 0;
            m_Image = null;
            m_nGender = pSocket.m_nGender;
        } else {
            Name = getSeatName(Seat);
            m_nGender = 0;
            if (m_bComputer == 0) {
                m_bComputer = 1;
                m_nScore = 0;
                m_Image = null;
            }
            m_bCalculateScore = 0;
        }
    }

    /**
     * Chooses a computer seat's answer to a claim question, returning the accepted Msg bits, or 0
     * to pass; human seats get 0. Peng, gang and eat are weighed against the plan getHuType stored
     * in m_Type and m_nGroup.
     */
    public int getAnswer(int question, int pai) {
        int answer = 0;
        if(m_bComputer == 0) return answer;
        if(question != 0) {
            // Any WAITING_HU, WAITING_JIE_MINGGANG or WAITING_JIE_ANGANG bit echoes the question and
            // takes priority over the rest.
            if(((Msg.WAITING_HU | Msg.WAITING_JIE_MINGGANG | Msg.WAITING_JIE_ANGANG) & question) != 0)
                answer = question;

            int nGroup = (pai-1)/9;
            boolean bSame = false;
            // bSame means pai's suit matches the planned group; for HUNYISE honors match too.
            if(m_Type == Rule.QINGYISE || m_Type == Rule.ZIYISE) {
                if(nGroup == m_nGroup)
                    bSame = true;
                else
                    bSame = false;
            }
            if(m_Type == Rule.HUNYISE) {
                if(nGroup == m_nGroup || nGroup == 3)
                    bSame = true;
                else
                    bSame = false;
            }

            // Declined while the plan is SHISANYAO or SHISANBUKAO.
            if(answer == 0 && (Msg.WAITING_GANG & question) != 0 && m_Type != Rule.SHISANYAO && m_Type != Rule.SHISANBUKAO) {
                answer = Msg.WAITING_GANG;
            }

            // Peng needs the tile to fit the plan and more than one pair already in hand.
            if(answer == 0 && (Msg.WAITING_PENG & question) != 0) {
                if(bSame || m_Type == Rule.PIHU || m_Type == Rule.PENGPENGHU) {
                    PaiArray pairs = new PaiArray();
                    findPair(InHand, pairs);
                    if(pairs.getSize() > 1)
                        answer = Msg.WAITING_PENG;
                }
            }

            if(answer == 0 && (Msg.WAITING_EAT & question) != 0) {
                if(bSame || m_Type == Rule.PIHU) {
                    // The mask is taken against NoUse, not the whole hand, and OR-ed into WAITING_EAT.
                    int type = canEat(pai, NoUse);
                    if(type > 0)
                        answer = Msg.WAITING_EAT | type;
                }
            }
        }
        return answer;
    }


    /**
     * Titles step every 500 points from 0 to 5000: negative scores get STRING_LEVEL_0, 5000 and up
     * STRING_LEVEL_MAX, and 1250 maps to STRING_LEVEL_3.
     */
    public static String getTitle(int nScore) {
        return nScore >= 5000 ? Settings.m_Resources.getString(R.string.STRING_LEVEL_MAX)
                : nScore >= 4500 ? Settings.m_Resources.getString(R.string.STRING_LEVEL_10)
                : nScore >= 4000 ? Settings.m_Resources.getString(R.string.STRING_LEVEL_9)
                : nScore >= 3500 ? Settings.m_Resources.getString(R.string.STRING_LEVEL_8)
                : nScore >= 3000 ? Settings.m_Resources.getString(R.string.STRING_LEVEL_7)
                : nScore >= 2500 ? Settings.m_Resources.getString(R.string.STRING_LEVEL_6)
                : nScore >= 2000 ? Settings.m_Resources.getString(R.string.STRING_LEVEL_5)
                : nScore >= 1500 ? Settings.m_Resources.getString(R.string.STRING_LEVEL_4)
                : nScore >= 1000 ? Settings.m_Resources.getString(R.string.STRING_LEVEL_3)
                : nScore >= LEVEL_SCORE ? Settings.m_Resources.getString(R.string.STRING_LEVEL_2)
                : nScore >= 0 ? Settings.m_Resources.getString(R.string.STRING_LEVEL_1)
                : Settings.m_Resources.getString(R.string.STRING_LEVEL_0);
    }

    /**
     * Uses the same thresholds and strings as getTitle.
     */
    public static String getTitleDesc(int nScore) {
        return nScore >= 5000 ? Settings.m_Resources.getString(R.string.STRING_LEVEL_MAX)
                : nScore >= 4500 ? Settings.m_Resources.getString(R.string.STRING_LEVEL_10)
                : nScore >= 4000 ? Settings.m_Resources.getString(R.string.STRING_LEVEL_9)
                : nScore >= 3500 ? Settings.m_Resources.getString(R.string.STRING_LEVEL_8)
                : nScore >= 3000 ? Settings.m_Resources.getString(R.string.STRING_LEVEL_7)
                : nScore >= 2500 ? Settings.m_Resources.getString(R.string.STRING_LEVEL_6)
                : nScore >= 2000 ? Settings.m_Resources.getString(R.string.STRING_LEVEL_5)
                : nScore >= 1500 ? Settings.m_Resources.getString(R.string.STRING_LEVEL_4)
                : nScore >= 1000 ? Settings.m_Resources.getString(R.string.STRING_LEVEL_3)
                : nScore >= LEVEL_SCORE ? Settings.m_Resources.getString(R.string.STRING_LEVEL_2)
                : nScore >= 0 ? Settings.m_Resources.getString(R.string.STRING_LEVEL_1)
                : Settings.m_Resources.getString(R.string.STRING_LEVEL_0);
    }

    /**
     * Starts at 50 and divides by 1.17 once per level (score / LEVEL_SCORE), then rounds: 1000 is
     * level 2, and 50 / 1.3689 is about 36.5, giving 37. Levels above 10 count as 0, and negative
     * scores skip the loop, both giving 50.
     */
    public static int getSkipScore(int nScore) {
        int nLevel = nScore / LEVEL_SCORE;
        if (nLevel > 10)
            nLevel = 0;
        float nSkipScore = 50;
        for (; nLevel > 0; nLevel--)
            nSkipScore /= 1.17;
        return (int) Math.floor(nSkipScore + 0.5);
    }

    /**
     * Names the tracked drawn tile, or the last hand tile when none is tracked; an empty hand
     * gives an empty string.
     */
    public String lastPaiName() {
        int nIndex = InHand.getSize() - 1;
        if(m_LastPai >= 0)
            nIndex = m_LastPai;
        return nIndex >= 0 ? paiName(InHand.getAt(nIndex)) : "";
    }

    /**
     * Used by setSocket to name computer seats; seats outside 0 to 3 get an empty name.
     */
    public static String getSeatName(int nSeat) {
        switch (nSeat) {
        case 0:
            return Settings.m_Resources.getString(R.string.STRING_EAST);
        case 1:
            return Settings.m_Resources.getString(R.string.STRING_NORTH);
        case 2:
            return Settings.m_Resources.getString(R.string.STRING_WEST);
        case 3:
            return Settings.m_Resources.getString(R.string.STRING_SOUTH);
        default:
            break;
        }
        return "";
    }

    /**
     * Only computer seats change. A score of 1700 gives m_nLevelScore 3, raising canHu's threshold
     * by 3; negative scores give 0.
     */
    public void setDifficulty(int nDifficulty, int nScore) {
        if (m_bComputer != 0) {
            m_nLevelScore = nScore / LEVEL_SCORE;
            if (m_nLevelScore < 0)
                m_nLevelScore = 0;
            m_nDifficulty = nDifficulty;
        }
    }

    public void setGender(int nGender) {
        if (m_bComputer != 0) {
            m_nGender = nGender;
            // Values of GENDER_MAX and up reset to GENDER_FEMALE.
            if (m_nGender >= Client.GENDER_MAX)
                m_nGender = Client.GENDER_FEMALE;
            // Dropped so drawHand loads the portrait for the new gender.
            m_Image = null;
        }
    }

    /**
     * Chooses how a computer picks a tile from pAry: below 12 it uses m_Table.getDanger, from 24
     * m_Table.getSafe, in between a random entry. With m_nWin 0, normal difficulty gives 12 and
     * the random pick, and six wins raise it to 24. The random branch needs a non-empty pAry,
     * since nextInt requires a positive bound.
     */
    public int getSafe(PaiArray pAry) {
        int nLevel = m_nDifficulty * 12 + Settings.m_GameView.m_Client.m_nWin * 2;
        return nLevel < 12 ? m_Table.getDanger(pAry)
                : nLevel >= 24 ? m_Table.getSafe(pAry) : pAry.getAt(Settings.rand.nextInt(pAry.getSize()));
    }

    public static String getDifficultyName(int nDifficulty) {
        String sDifficulty = "";
        switch (nDifficulty) {
        case Client.DIFFICULTY_EASY:
            sDifficulty = Settings.m_Resources.getString(R.string.STRING_DIFFICULTY_EASY);
            break;
        case Client.DIFFICULTY_NORMAL:
            sDifficulty = Settings.m_Resources.getString(R.string.STRING_DIFFICULTY_NORMAL);
            break;
        case Client.DIFFICULTY_HARD:
            sDifficulty = Settings.m_Resources.getString(R.string.STRING_DIFFICULTY_HARD);
            break;
        }
        return sDifficulty;
    }

    /**
     * Computer seats show difficulty and cash; human seats add title, score and the configured
     * gold. A change since the hand began is shown as LastMoney followed by the signed difference,
     * so 1000 falling to 850 gives "=1000-150".
     */
    public String getInfo() {
        String sDifficulty = getDifficultyName(m_nDifficulty);
        String sInfo;

        if (m_bComputer != 0) {
            sInfo = Name + ": " + sDifficulty + "\n"
                    + Settings.m_Resources.getString(R.string.STRING_CASH)
                    + Long.toString(Money);
        } else {
            sInfo = Name + ": " + sDifficulty + " " + getTitle(m_nScore);
            sInfo += "(" + Integer.toString(m_nScore) + ")";
            sInfo += Settings.m_Resources.getString(R.string.STRING_GOLD)
                    + Integer.toString(Settings.m_GameView.m_Config.m_nGold)
                    + " "
                    + Settings.m_Resources.getString(R.string.STRING_CASH)
                    + Long.toString(Money);
        }
        if (LastMoney != Money) {
            if (Money > LastMoney)
                sInfo += "=" + Long.toString(LastMoney) + "+"
                        + Long.toString(Money - LastMoney);
            else
                sInfo += "=" + Long.toString(LastMoney)
                        + Long.toString(Money - LastMoney);
        }
        return sInfo;
    }

    /**
     * pos maps this seat, seen from seat nSeat, to 1 to 4 with the viewer itself at 4: Seat 3 seen
     * from 2 gives (3 - 2 + 3) % 4 + 1 = 1. Adding 3 keeps the sum non-negative for seats 0 to 3.
     */
    public RectF getHandRect(int nSeat,int basex,int basey,int oper){
        int pos = (Seat-nSeat+3)%4+1;
        return Settings.m_GameView.m_TablePosition.m_HandRect[pos];
    }
    public RectF getWasteRect(int nSeat,int basex,int basey){
        int pos = (Seat-nSeat+3)%4+1;
        return Settings.m_GameView.m_TablePosition.m_WasteRect[pos];
    }

    public RectF getAskPaiRect(){
        int pos = (Seat-m_Table.m_Client.m_nSeat+3)%4+1;
        return Settings.m_GameView.m_TablePosition.m_AskRect[pos];
    }

    /**
     * Draws this seat's discards in rows of eight, stepping m_Wasteddx/ddy per tile and
     * m_Wastedx/dy per row from the position's origin; drawing stops at the first code of 0 or
     * less, and alpha falls to 0.5 while m_ButtonShow[3] is set.
     */
    public void drawWaste(Canvas canvas,int winbasex,int winbasey){
        int pos = (Seat-m_Table.m_Client.m_nSeat+3)%4+1;

        float ratioWaste = Settings.m_GameView.m_TablePosition.m_nWasteRatio;
        // Nothing is drawn at status ST_GAMEOVER unless m_bShowWasteAlways is set, or at status ST_NEWTABLE. Rows hold
        // eight tiles.
        if (m_Table.m_Status != Table.ST_GAMEOVER
                || Settings.m_GameView.m_TablePosition.m_bShowWasteAlways) {
            float wddx = Settings.m_GameView.m_TablePosition.m_Wasteddx[pos];
            float wddy = Settings.m_GameView.m_TablePosition.m_Wasteddy[pos];
            float wx = Settings.m_GameView.m_TablePosition.m_Wastex[pos];
            float wy = Settings.m_GameView.m_TablePosition.m_Wastey[pos];
            float wdx = Settings.m_GameView.m_TablePosition.m_Wastedx[pos];
            float wdy = Settings.m_GameView.m_TablePosition.m_Wastedy[pos];
            wy -= winbasey;
            wx += winbasex;
            int nPai;
            if (m_Table.m_Status != Table.ST_NEWTABLE) {
                float alpha = Settings.m_GameView.m_TablePosition.m_nWasteAlpha;
                if(Settings.m_GameView.m_ButtonShow[3])
                    alpha = 0.5f;
                for (int i = 0; i < Waste[Seat].getSize(); i++) {
                    // 最后打出的牌放大显示
                    if (i == Waste[Seat].getSize() - 1) {
                        // The last tile is drawn 1.5 times larger and shifted by half steps that
                        // depend on pos; when it closes a row of eight it is moved one more tile
                        // step and row step ahead.
                        switch(pos){
                            case 2:
                                wy += wdy/2;
                                break;
                            case 3:
                                wx += wdx/2;
                                wy += wddy / 2;
                                break;
                            case 4:
                                wx += wddx / 2;
                                break;
                        }
                        if ((i + 1) % 8 == 0) {
                            wx += wddx;
                            wy += wddy;
                            wx += wdx;
                            wy += wdy;
                        }
                        ratioWaste*=1.5f;
                    }
                    nPai = Waste[Seat].getAt(i);
                    if (nPai <= 0)
                        break;
                    m_Table.drawCard(canvas, nPai,pos,
                            wx,wy,ratioWaste,alpha);
                    wx += wddx;
                    wy += wddy;
                    if ((i + 1) % 8 == 0) {
                        wx += wdx;
                        wy += wdy;
                    }
                }
            }
        }
    }

    /**
     * Draws the portrait, info text, marks, melds and hand for this seat at pos, its place
     * relative to the client's seat. Meld faces use showPos, which differs from pos only in the
     * game-over layout. The viewer's own hand (pos 4) shows the selected tile raised and enlarged,
     * and the drawn tile apart after a gap.
     */
    public void drawHand(Canvas canvas,int winbasex,int winbasey){
        int pos = (Seat-m_Table.m_Client.m_nSeat+3)%4+1;
        int showPos = pos;
        RectF rectImage = Settings.m_GameView.m_TablePosition.m_ImageRect[pos];
        float ratioHand = Settings.m_GameView.m_TablePosition.m_HandRatio[pos];
        float ratioShow = Settings.m_GameView.m_TablePosition.m_HandShowRatio[pos];
        float symbolx = Settings.m_GameView.m_TablePosition.m_Handsymbolx[pos];
        float symboly = Settings.m_GameView.m_TablePosition.m_Handsymboly[pos];
        float basex = Settings.m_GameView.m_TablePosition.m_Handbasex[pos];
        float basey = Settings.m_GameView.m_TablePosition.m_Handbasey[pos];
        float dx = Settings.m_GameView.m_TablePosition.m_Handdx[pos];
        float dy = Settings.m_GameView.m_TablePosition.m_Handdy[pos];
        float dx1 = Settings.m_GameView.m_TablePosition.m_Handdx1[pos];
        float dy1 = Settings.m_GameView.m_TablePosition.m_Handdy1[pos];
        float dxg = Settings.m_GameView.m_TablePosition.m_Handdxg[pos];
        float dyg = Settings.m_GameView.m_TablePosition.m_Handdyg[pos];
        float basex2 = Settings.m_GameView.m_TablePosition.m_Handbasex2[pos];
        float basey2 = Settings.m_GameView.m_TablePosition.m_Handbasey2[pos];
        float dx2 = Settings.m_GameView.m_TablePosition.m_Handdx2[pos];
        float dy2 = Settings.m_GameView.m_TablePosition.m_Handdy2[pos];

        // At status ST_GAMEOVER with end positions set, the hand lies open using seat 0 spacing and showPos
        // 4.
        if (m_Table.m_Status == Table.ST_GAMEOVER
                && Settings.m_GameView.m_TablePosition.m_HandEndbasex[pos]
                > Settings.m_GameView.m_TablePosition.m_nBaseX){
            basex = Settings.m_GameView.m_TablePosition.m_HandEndbasex[pos];
            basey = Settings.m_GameView.m_TablePosition.m_HandEndbasey[pos];
            dx = Settings.m_GameView.m_TablePosition.m_Handdx[0];
            dy = Settings.m_GameView.m_TablePosition.m_Handdy[0];
            dx1 = Settings.m_GameView.m_TablePosition.m_Handdx1[0];
            dy1 = Settings.m_GameView.m_TablePosition.m_Handdy1[0];
            dxg = Settings.m_GameView.m_TablePosition.m_Handdxg[0];
            dyg = Settings.m_GameView.m_TablePosition.m_Handdyg[0];
            showPos = 4;
            ratioHand = Settings.m_GameView.m_TablePosition.m_HandRatio[pos];
            ratioShow = Settings.m_GameView.m_TablePosition.m_HandShowRatio[pos];
            basex2 = basey2 = dx2 = dy2 = 0;

        }
        basey -= winbasey;
        symboly -= winbasey;
        basex += winbasex;
        symbolx += winbasex;

        if (Settings.m_GameView.m_TablePosition.m_bPhone) {
            // Show user name & gold
            if (pos == 4 ) {
                String sInfo = getInfo();
                // Text offset in ratioHand units: 50 while m_nChi is 0, otherwise 48 when m_nGang
                // is 0 and 53 when not.
                float nIndex = m_nChi == 0 ? 50 : m_nGang == 0 ? 48 : 53;
                m_Table.drawText(canvas, sInfo, symbolx + nIndex * ratioHand,
                        symboly, Color.YELLOW);
            }
            m_Table.drawCard(canvas, 1, Seat + 13,
                    symbolx,symboly,ratioHand);
            if(Seat==m_Table.m_LastZhuang) {
                if(pos==4||pos==2)
                    m_Table.drawCard(canvas,1,22,symbolx+25*ratioHand,symboly+5*ratioHand,ratioHand);
                else
                    m_Table.drawCard(canvas,1,22,symbolx,symboly+25*ratioHand,ratioHand);
            }
        } else {
            float picRatio = Settings.m_GameView.m_TablePosition.m_nPictureRatio;
            m_Table.drawCard(canvas, 1, Seat + 13,
                    symbolx,symboly,picRatio);
            if (pos == 4) {
                String sTitle = getTitle(m_nScore);
                String sScore = String
                        .format("(%d)%s%d", m_nScore,
                                Settings.m_Resources.getString(R.string.STRING_GOLD),
                                Settings.m_GameView.m_Config.m_nGold);
                String sExtraInfo = String.format("$%d", Money);
                String sChange = "", sChange1 = "";
                if (LastMoney != Money) {
                    sChange = String.format("=%d", LastMoney);
                    if (Money > LastMoney)
                        sChange1 = String.format("+%d", Money - LastMoney);
                    else
                        sChange1 = String.format("%d", Money - LastMoney);
                }
                m_Table.drawText(canvas, String.format("%s  %s %s:%s", Name,
                                getDifficultyName(m_nDifficulty), sTitle, sScore),
                        symbolx + 30f * ratioHand,
                        symboly  - 10 *Settings.m_GameView.m_TablePosition.m_nRatio, Color.YELLOW);
                m_Table.drawText(
                        canvas,
                        String.format("%s%s%s%s",Settings.m_Resources.getString(R.string.STRING_CASH), sExtraInfo, sChange,
                                sChange1),
                        symbolx + 50f * ratioHand,
                        symboly +20f*Settings.m_GameView.m_TablePosition.m_nRatio, Color.YELLOW);
            }
            if(Seat==m_Table.m_LastZhuang) {
                m_Table.drawCard(canvas,1,22,symbolx,symboly+30*Settings.m_GameView.m_TablePosition.m_nRatio,picRatio);
            }
        }

        // The portrait is fit to the rectangle's width with its aspect ratio kept and centered
        // vertically: a 100 by 150 bitmap in an 80-wide rectangle gets height 80 * 150 / 100 =
        // 120.
        if(m_Image == null)
            m_Image = Settings.getComputerImage(m_nGender);
        if(m_Image != null && rectImage.height() > 0) {
            float nHeight = rectImage.width() * m_Image.getHeight() / m_Image.getWidth();
            rectImage.top += (rectImage.height() - nHeight) / 2;
            rectImage.bottom = rectImage.top + nHeight;

            RectF src = new RectF(0, 0, m_Image.getWidth(), m_Image.getHeight());
            Matrix matrix = new Matrix();
            matrix.setRectToRect(src, new RectF(rectImage), Matrix.ScaleToFit.FILL);
            canvas.drawBitmap(m_Image, matrix, null);
        }

        // player hand cards
        if(m_Table.m_Status != Table.ST_NEWTABLE) {
            // Melds are drawn first, in the order AnGang, MingGang, Peng, Eat. A gang draws three
            // tiles and a fourth offset by dxg, dyg; concealed gangs draw the first three with
            // style showPos + 8 and only the fourth with the tile code. With a second row set
            // (basex2 beyond m_nBaseX), every two melds restart from the saved base plus dx2, dy2.
            int nCount = 0;
            float basexSave = basex, baseySave = basey;
            float dEatX = 0;
            // On the viewer's side, dEatX shifts each meld tile a little by its position in the
            // meld.
            if(pos == 4) dEatX = dx * 0.08f;

            int i;
            int j;
            for (i = 0; i < AnGang.getSize(); i++) {
                for (j = 0; j < 3; j++) {
                    m_Table.drawCard(canvas, 1,showPos+8,basex+(1-j)*dEatX, basey+dEatX,
                            ratioShow);
                    basex += dx;
                    basey += dy;
                }
                m_Table.drawCard(canvas, AnGang.getAt(i),showPos,basex + dxg, basey + dyg + dEatX,
                        ratioShow);
                nCount++;
                if (nCount >= 2 && basex2 > Settings.m_GameView.m_TablePosition.m_nBaseX) {
                    basex = basexSave + dx2;
                    basey = baseySave + dy2;
                    nCount -= 2;
                }
            }
            // Other seats get an extra dx1, dy1 gap after each meld kind that is not empty.
            if(i > 0 && pos != 4) {
                basex += dx1;
                basey += dy1;
            }

            for (i = 0; i < MingGang.getSize(); i++) {
                for (j = 0; j < 3; j++) {
                    m_Table.drawCard(canvas, MingGang.getAt(i),showPos,
                            basex+(1-j)*dEatX, basey+dEatX, ratioShow);
                    basex += dx;
                    basey += dy;
                }
                m_Table.drawCard(canvas, MingGang.getAt(i),showPos,basex + dxg, basey + dyg + dEatX,
                        ratioShow);
                nCount++;
                if (nCount >= 2 && basex2 > Settings.m_GameView.m_TablePosition.m_nBaseX) {
                    basex = basexSave + dx2;
                    basey = baseySave + dy2;
                    nCount -= 2;
                }
            }
            if(i > 0 && pos != 4) {
                basex += dx1;
                basey += dy1;
            }

            for (i = 0; i < Peng.getSize(); i++) {
                for (j = 0; j < 3; j++) {
                    m_Table.drawCard(canvas, Peng.getAt(i),showPos,
                            basex+(1-j)*dEatX, basey+dEatX, ratioShow);
                    basex += dx;
                    basey += dy;
                }
                nCount++;
                if (nCount >= 2 && basex2 > Settings.m_GameView.m_TablePosition.m_nBaseX) {
                    basex = basexSave + dx2;
                    basey = baseySave + dy2;
                    nCount -= 2;
                }
            }
            if(i > 0 && pos != 4) {
                basex += dx1;
                basey += dy1;
            }

            float alpha;
            for (i = 0; i < Eat.getSize(); i++) {
                for (j = 0; j < 3; j++) {
                    // The claimed tile of each run, at offset m_EatCard[i], is drawn at 0.7 alpha.
                    alpha=1.0f;
                    if(m_EatCard.getAt(i)==j)
                        alpha=0.7f;
                    m_Table.drawCard(canvas, Eat.getAt(i) + j,showPos,
                            basex+(1-j)*dEatX, basey+dEatX,ratioShow,alpha);
                    basex += dx;
                    basey += dy;
                }
                nCount++;
                if (nCount >= 2 && basex2 > Settings.m_GameView.m_TablePosition.m_nBaseX) {
                    basex = basexSave + dx2;
                    basey = baseySave + dy2;
                    nCount -= 2;
                }
            }
            if(i > 0 && pos != 4) {
                basex += dx1;
                basey += dy1;
            }

            // While the viewer is asked about a run for m_nAskPai, the two hand tiles that would
            // join it are hidden, by the same bits as canEat: 1 hides ask+1 and ask+2, 2 hides
            // ask-1 and ask+1, 4 hides ask-2 and ask-1. Each code is hidden once.
            int nSkipCard1 = 0, nSkipCard2 = 0;
            if (pos == 4 && m_Table.m_nAskPai > 0) {
                switch (m_Table.getChiType()) {
                    case 1:
                        nSkipCard1 = m_Table.m_nAskPai + 1;
                        nSkipCard2 = nSkipCard1 + 1;
                        break;
                    case 2:
                        nSkipCard1 = m_Table.m_nAskPai - 1;
                        nSkipCard2 = m_Table.m_nAskPai + 1;
                        break;
                    case 4:
                        nSkipCard1 = m_Table.m_nAskPai - 2;
                        nSkipCard2 = nSkipCard1 + 1;
                        break;
                }
            }
            int nInHand = InHand.getSize();
            // With a second row set, the hand moves to basex2 at half size; except at pos 2, a
            // hand above seven tiles is drawn as count % 3 + 6 tiles, so 13 shows 7.
            if(basex2 > Settings.m_GameView.m_TablePosition.m_nBaseX) {
                basex = basex2;
                basey = basey2;
                if(pos!=2&&nInHand>7)
                    nInHand=nInHand%3+6;
                ratioHand /= 2;
                dx /= 2;
                dy /= 2;
                if(pos!=3){
                    basey -= dy;
                    basex -= dx;
                }
            }
            int nCard;
            float dy11, dx11, ratioCard = 1.0f;
            boolean bShowLast = false;
            for (i = 0; i < nInHand; i++) {
                nCard = InHand.getAt(i);
                // Faces show for the visible own human seat, or for every seat at status ST_GAMEOVER; other
                // hands show backs.
                if ((m_Table.isUserVisible(Seat) && m_bComputer == 0)
                        || m_Table.m_Status == Table.ST_GAMEOVER) {
                    if(i == m_LastPai) {
                        bShowLast = true;
                        continue;
                    } else if(nCard == nSkipCard1) {
                        nSkipCard1 = 0;
                        continue;
                    } else if(nCard == nSkipCard2) {
                        nSkipCard2 = 0;
                        continue;
                    }
                    dy11 = dx11 = 0;
                    ratioCard = ratioHand;
                    // On the viewer's side with a selection, every tile advances 27 * ratioCard in
                    // place of dx, and the selected one grows 1.6 times and rises by 37 times the
                    // growth.
                    if (pos == 4 && m_SelectPai >= 0) {
                        if (i == m_SelectPai) {
                            ratioCard *= 1.6f;
                        }
                        dy11 = 37 * (ratioCard - ratioHand);
                        dx11 = 27 * ratioCard - dx;
                    }
                    m_Table.drawCard(canvas,nCard, pos == 4 ? 21:showPos, basex, basey - dy11,
                            ratioCard * 0.95f);
                    basex += dx11;
                } else {
                    m_Table.drawCard(canvas,nCard, showPos+4, basex, basey, ratioHand);
                }
                basex += dx;
                basey += dy;
            }
            // The drawn tile, skipped in the loop, is drawn last after a dx1, dy1 gap.
            if(bShowLast) {
                basex += dx1;
                basey += dy1;
                dy11 = 0f;
                ratioCard = ratioHand;
                if(pos == 4) {
                    if(m_LastPai == m_SelectPai) {
                        ratioCard *= 1.6f;
                    }
                    dy11 = 37 * (ratioCard - ratioHand);
                }
                m_Table.drawCard( canvas, InHand.getAt(m_LastPai),pos ==4 ?21:showPos, basex, basey - dy11,
                        ratioCard * 0.95f);
            }
        }
    }

    /**
     * Only other seats' portraits respond; true when point lies in that seat's image rectangle.
     */
    public boolean hitTestImage(PointF point) {
        boolean result = false;
        int pos = (Seat-m_Table.m_Client.m_nSeat+3)%4+1;
        if(pos!=4){
            RectF rectImage = Settings.m_GameView.m_TablePosition.m_ImageRect[pos];
            if (rectImage.contains(point.x, point.y))
                result = true;
        }
        return result;
    }

    /**
     * Mirrors the viewer's hand layout in unscaled units: point and base are divided by
     * m_nHandRatio, each tile is 27 wide and 37 tall, and each meld moves the start by 81, three
     * tiles. The selected tile is 0.6 larger and raised, and the drawn tile sits 4 units after the
     * rest. A hit selects the tile, sets m_bSelected and returns its code; a miss returns 0.
     */
    public int hitTest(PointF point, boolean bBegin) {
        float ratio = Settings.m_GameView.m_TablePosition.m_nHandRatio;
        float basey = Settings.m_GameView.m_TablePosition.m_nHitTestBaseY / ratio;
        float basex = Settings.m_GameView.m_TablePosition.m_nHitTestBaseX / ratio;
        float pointx = point.x / ratio;
        float pointy = point.y / ratio;
        int len = MingGang.getSize();
        if (len > 0)
            basex += len * 81;
        len = AnGang.getSize();
        if (len > 0)
            basex += len * 81;
        len = Peng.getSize();
        if (len > 0)
            basex += len * 81;
        len = Eat.getSize();
        if (len > 0)
            basex += len * 81;
        int i;
        boolean bShowLast = false;
        float dx = 27, dy1, dx1, ratioCard;
        for (i = 0; i < InHand.getSize(); i++) {
            if(i == m_LastPai) {
                bShowLast = true;
                continue;
            }
            ratioCard = 0;
            if (m_SelectPai >= 0 && i == m_SelectPai) {
                ratioCard = 0.6f;
            }
            dy1 = 37 * ratioCard;
            dx1 = 27 * ratioCard;
            if (pointy > basey - dy1 && pointy <
                    37 + basey && pointx >= basex
                    && pointx < basex + dx1 + dx) {
                m_bSelected = true;
                m_SelectPai = i;
                return InHand.getAt(i);
            }
            basex += dx1 + dx;
        }
        if(bShowLast) {
            basex += 4;
            ratioCard = 0;
            if (m_LastPai ==  m_SelectPai) {
                ratioCard = 0.6f;
            }
            dy1 = 37 * ratioCard;
            dx1 = 27 * ratioCard;
            if (pointy > basey - dy1 && pointy < 37 +basey
                    && pointx >= basex && pointx < basex + dx1 + dx) {
                m_bSelected = true;
                m_SelectPai = m_LastPai;
                return InHand.getAt(m_LastPai);
            }
        }
        return 0;
    }

    /**
     * Ends a drag begun by hitTest: clears m_bSelected and returns true only when a selection
     * existed and the release point lies above m_nHitTestEndBaseY, screen y growing downward.
     */
    public boolean hitTestEnd(PointF point) {
        boolean result = false;
        if (m_bSelected) {
            m_bSelected = false;
            if (point.y < Settings.m_GameView.m_TablePosition.m_nHitTestEndBaseY) {
                result = true;
            }
        }
        return result;
    }
    /**
     * Walks the sorted hand without wilds and stops at the first position where a tile matching a
     * Peng first appears or a fourth equal copy is reached. That tile is selected and passed to
     * Settings.m_GameView with a type constant that tells the two cases apart. Returns false when
     * KaiGang is 0 or nothing matches.
     */
    public boolean findGang(){
        boolean result = false;
        if(KaiGang!=0){
            int count=0,nLastPai= -1;
            int nWild=m_Table.getWild();
            for(int i=0;i<InHand.getSize();i++){
                int nPai=InHand.getAt(i);
                if(nPai==nWild)
                    continue;
                if(nPai!=nLastPai){
                    count=1;
                    nLastPai=nPai;
                    for(int j=0;j<Peng.getSize();j++){
                        if(nPai == Peng.getAt(j)){
                            m_bSelected=true;
                            m_SelectPai=i;
                            Settings.m_GameView.m_nPai=nPai;
                            Settings.m_GameView.m_nType=262144;
                            return true;
                        }
                    }
                }else{
                    count++;
                    if(count>=4){
                        m_bSelected=true;
                        m_SelectPai=i;
                        Settings.m_GameView.m_nPai=nPai;
                        Settings.m_GameView.m_nType=131072;
                        return true;
                    }
                }
            }
        }
        return result;
    }
}
