/*
 * Keeps the local user's profile (name, score, money, wins, difficulty, voices and sound
 * settings), a mirrored Table of the game, and a small array of connections chosen by
 * m_nConnectID. Incoming messages are drained by processPendingRead into receiveMsg, which
 * switches on m_nOper, updates m_Table, asks Settings.m_GameView to redraw or prompt, may send a
 * reply, and then calls save(false). User input reaches the same outgoing path: hitTest and
 * hitTestEnd choose or discard tiles, onEatOK turns a shown question into an answer, and doAuto
 * answers by itself when m_Auto has bits set, all sending through sendMsg on getClient(). save and
 * load keep the profile and table in m_sFileName, with the score in a "_score" file and the
 * picture in an "_image" file, and both must list the fields in the same order. The constructor
 * must run before any of this, since it links m_Table back to this client and fills the
 * DIRECT_CLIENT connection slot.
 */
package com.ralsanor.mj.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.graphics.RectF;

import com.ralsanor.mj.R;
import com.ralsanor.mj.Settings;
import com.ralsanor.mj.common.DirectClient;
import com.ralsanor.mj.common.DirectConnect;
import com.ralsanor.mj.common.FileArchiver;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

/**
 * Nearly every field is public and is read or written directly by the table, the players and the
 * game view, so a renamed or retyped field affects those callers as well.
 */
public class Client
{

	/**
	 * Base name for every stored file: save writes the profile under it, saveScore adds "_score",
	 * and saveImage and loadImage add "_image", so "default.usr" gives "default.usr_score". save
	 * and saveScore do nothing with files while it is null.
	 */
	public String m_sFileName = "default.usr";
	/**
	 * Indexed by MATCH_CLIENT through DIRECT_CLIENT and sized MAX_CLIENT (4). getClient and
	 * getConnect pick the slot named by m_nConnectID, so that slot must hold a DirectClient before
	 * anything is sent or read.
	 */
	public DirectClient m_RemoteConnect[] = new DirectClient[MAX_CLIENT];

	/**
	 * Sets the defaults of a new profile: hard difficulty, 1000 money, zero score and streaks, the
	 * local connection marked as logged in, sound at 50 and music at 25, and the double-press
	 * discard style. load can replace most of these later.
	 */
	public Client(Context context)
	{
		super();
		int i;
		// Field initializers run before the constructor body, so m_Table already exists here and
		// can receive the back-reference to this client.
		m_Table.m_Client = this;
		// Only the DIRECT_CLIENT slot is filled here, and m_nConnectID is set to the same index
		// below, so getClient() works right after construction.
		m_RemoteConnect[DIRECT_CLIENT] = new DirectClient();
		m_nScore = 0;
		m_nDifficulty = DIFFICULTY_HARD;
		m_nFlag = 0;
		m_nMoney = 1000;
		m_nHuPai = 0;
		m_nWin = 0;
		m_nDianPao = 0;
		m_nConnectID = DIRECT_CLIENT;
		m_bLogin = true;
		m_bDisconnected = false;
		m_nSoundVolume = 50;
		m_nMusicVolume = 25;
		m_nSoundOn = 1;
		m_nMusicOn = 1;
		m_nGender = GENDER_FEMALE;
		// Index 4 is the user's own voice, as used by getGender(4) and setGender; indexes 0 to 3
		// are the seats.
		for (i = 0; i < 5; i++)
			m_nEnglishVoice[i] = GENDER_FEMALE_ENGLISH;
		// Seats 0 to 3 get the default voices; index 4, the user's own entry in this table, is
		// never set here and keeps the zero of a new int array, which equals GENDER_MALE.
		m_nVoice[0] = GENDER_FEMALE_BEIJING;
		m_nVoice[1] = GENDER_MALE_BEIJING;
		m_nVoice[2] = GENDER_FEMALE;
		m_nVoice[3] = GENDER_MALE;
		m_nCode = 0;
		// With THROWTYPE_DOUBLE, hitTest discards a tile when it is pressed again while it stays
		// selected.
		m_nThrowType = THROWTYPE_DOUBLE;
		m_nBattery = 1;
		m_nStartTime = 0;
		m_nLastLevel = 0;
	}

	/**
	 * Announces the close with a localized MSG_CLOSE text on the current connection, then puts
	 * m_nSeat back to 3, the value the field starts with.
	 */
	public void deleteContents()
	{
		Msg msg = new Msg();
		msg.m_nOper = Msg.MSG_CLOSE;
		msg.m_strText = Settings.m_Resources.getString(R.string.STRING_CLOSE);
		sendMsg(msg);
		m_nSeat = 3;
		releaseMsg(msg);
	}

	/**
	 * Reads every queued message on the current connection, in arrival order, before returning.
	 * Each receiveMsg call ends in save(false), so a burst of messages can reach the save check
	 * several times. Returns true when at least one message was handled.
	 */
	public boolean processPendingRead()
	{
		boolean bFound = false;
		while (getClient().hasMsg())
		{
			receiveMsg();
			bFound = true;
		}
		return bFound;
	}

	/**
	 * Sends a chat line holding only the text; unlike sitDown or standUp, m_strText carries the
	 * message, not the user name.
	 */
	public void sendText(String strText)
	{
		Msg msg = new Msg();
		msg.m_strText = strText;
		msg.m_nOper = Msg.MSG_CHAT;
		sendMsg(msg);
		releaseMsg(msg);
	}

	/**
	 * Long, so it can exceed the int range; save and updateAchievement copy it from the seated
	 * player, and sitDown and sendMoney send it out.
	 */
	public long m_nMoney;
	public int m_nScore;
	/**
	 * Count of hu by this user in a row: it goes up on each own win in updateAchievement and back
	 * to 0 whenever another seat wins, and a value above 1 picks a streak message.
	 */
	public int m_nHuPai;
	/**
	 * Raised by one on each own win and lowered by one on each loss, never below 0; a loss on this
	 * user's own turn with money lost lowers it by one more.
	 */
	public int m_nWin;
	public int m_nDifficulty;
	/**
	 * Bit set of FLAG_CHOOSE_DIFFICULTY and FLAG_UPGRADE_DIFFICULTY. The upgrade bit is stored
	 * with the profile, so the difficulty prompt at 5000 score is offered only once.
	 */
	public int m_nFlag;
	/**
	 * Run of losses on this user's own turn with money lost; it resets on an own win, and at 2 or
	 * more it picks a consolation message.
	 */
	public int m_nDianPao;
	/**
	 * Indexes 0 to 3 are the seats and 4 is the user; getGender and setGender pick this table or
	 * m_nEnglishVoice by the language of the resources.
	 */
	public int[] m_nVoice = new int[5];
	public int[] m_nEnglishVoice = new int[5];
	/**
	 * -1 means watching without a seat; every path that reads the user's own player first checks
	 * m_nSeat >= 0.
	 */
	public int m_nSeat = 3;
	/**
	 * Index into m_RemoteConnect; isRemote is true for any value other than DIRECT_CLIENT.
	 */
	public int m_nConnectID;
	public int m_nGender;
	public String m_sUserName = "Player";
	/**
	 * Snapshot of score and money: save moves it forward except while status is ST_GAMEOVER, and
	 * loadScore sets it to the loaded values.
	 */
	public int m_nLastScore;
	public long m_nLastMoney;
	/**
	 * While false, MSG_REQUEST_SERVER is answered with MSG_ACCEPT_SERVER; MSG_CONFIRM_SERVER and
	 * useLocal set it to true.
	 */
	public boolean m_bLogin;
	public int m_nLastLevel;
	/**
	 * Set when MSG_CLOSE arrives; nothing in this class clears it.
	 */
	public boolean m_bDisconnected;
	public int m_nSoundVolume;
	public int m_nMusicVolume;
	public int m_nSoundOn;
	public int m_nMusicOn;
	public Bitmap m_Image;
	/**
	 * The user's picture; it is saved as PNG by saveImage and sent by sitDown and sendImage.
	 */
	public int m_nBitmap = 0;
	/**
	 * Bit set of FLAG_AUTO_* values; 0 means manual play. Any non-zero value makes receiveMsg call
	 * doAuto on this user's turn and blocks tile taps in hitTest.
	 */
	public int m_Auto = 0;
	public Table m_Table = new Table();
	public String m_strServer;
	public int m_nChannel;
	/**
	 * Time of the last profile write, from Date.getTime() narrowed to int by a cast, and stored in
	 * the profile file.
	 */
	public int m_tLastUpdate;
	public int m_nCode;
	public int m_nThrowType;
	public int m_nBattery;
	public long m_nStartTime;

	/**
	 * Slot indexes into m_RemoteConnect; MAX_CLIENT is the array length and must stay one past the
	 * highest slot.
	 */
	public static final int MATCH_CLIENT = 0;
	public static final int SOCKET_CLIENT = 1;// SocketClient
	public static final int PEER_CLIENT = 2;
	public static final int DIRECT_CLIENT = 3;
	public static final int MAX_CLIENT = 4;

	/**
	 * Voice ids for getGender and setGender; each one is one more than the one before, and values
	 * at or above GENDER_MAX are treated as a request for a random voice.
	 */
	public static final int GENDER_MALE = 0;
	public static final int GENDER_FEMALE = GENDER_MALE + 1;
	public static final int GENDER_MALE_BEIJING = GENDER_FEMALE + 1;
	public static final int GENDER_FEMALE_BEIJING = GENDER_MALE_BEIJING + 1;
	public static final int GENDER_MALE_SHANGHAI = GENDER_FEMALE_BEIJING + 1;
	public static final int GENDER_FEMALE_SHANGHAI = GENDER_MALE_SHANGHAI + 1;
	public static final int GENDER_MALE_GUANGDONG = GENDER_FEMALE_SHANGHAI + 1;
	public static final int GENDER_FEMALE_GUANGDONG = GENDER_MALE_GUANGDONG + 1;
	public static final int GENDER_MALE_SICHUAN = GENDER_FEMALE_GUANGDONG + 1;
	public static final int GENDER_FEMALE_SICHUAN = GENDER_MALE_SICHUAN + 1;
	public static final int GENDER_MALE_DONGBEI = GENDER_FEMALE_SICHUAN + 1;
	public static final int GENDER_FEMALE_DONGBEI = GENDER_MALE_DONGBEI + 1;
	public static final int GENDER_MALE_NANJING = GENDER_FEMALE_DONGBEI + 1;
	public static final int GENDER_FEMALE_TIANJIN = GENDER_MALE_NANJING + 1;
	public static final int GENDER_MALE_HUNAN = GENDER_FEMALE_TIANJIN + 1;
	public static final int GENDER_FEMALE_FUZHOU = GENDER_MALE_HUNAN + 1;
	/**
	 * SHANDONG is FUZHOU + 2 so that FEMALE_ENGLISH takes the skipped value. The values run 0 to
	 * 15 through FEMALE_FUZHOU, then ENGLISH 16, SHANDONG 17, FEMALE_HUNAN 18 and GENDER_MAX 19.
	 */
	public static final int GENDER_MALE_SHANDONG = GENDER_FEMALE_FUZHOU + 2;
	public static final int GENDER_FEMALE_ENGLISH = GENDER_FEMALE_FUZHOU + 1;
	public static final int GENDER_FEMALE_HUNAN = GENDER_MALE_SHANDONG + 1;
	public static final int GENDER_MAX = GENDER_FEMALE_HUNAN + 1;

	/**
	 * ANIMATION_MAX is ANIMATION_HU + 8, which is 12.
	 */
	public static final int ANIMATION_HU = 4;
	public static final int ANIMATION_MAX = ANIMATION_HU + 8;

	/**
	 * Sound ids passed as the first argument of playSound; setGender plays SOUND_HU to preview a
	 * voice. SOUND_MAX, 10, is one past the last id.
	 */
	public static final int SOUND_ZHUAMJ = 0;
	public static final int SOUND_COINS = SOUND_ZHUAMJ + 1;
	public static final int SOUND_CHI = SOUND_COINS + 1;
	public static final int SOUND_PENG = SOUND_CHI + 1;
	public static final int SOUND_GANG = SOUND_PENG + 1;
	public static final int SOUND_ANGANG = SOUND_GANG + 1;
	public static final int SOUND_HU = SOUND_ANGANG + 1;
	public static final int SOUND_ZIMO = SOUND_HU + 1;
	public static final int SOUND_GENZHUANG = SOUND_ZIMO + 1;
	public static final int SOUND_HUANGZHUANG = SOUND_GENZHUANG + 1;
	public static final int SOUND_MAX = SOUND_HUANGZHUANG + 1;

	/**
	 * Image ids count up from 0, each one more than the one before, so a constant inserted in the
	 * middle shifts every id after it, and IMAGE_MAX is one past the last.
	 */
	public static final int IMAGE_MENU = 0;
	public static final int IMAGE_CHAT = IMAGE_MENU + 1;
	public static final int IMAGE_NEW = IMAGE_CHAT + 1;
	public static final int IMAGE_CANCEL = IMAGE_NEW + 1;
	public static final int IMAGE_CHI = IMAGE_CANCEL + 1;
	public static final int IMAGE_CHINO = IMAGE_CHI + 1;
	public static final int IMAGE_PENG = IMAGE_CHINO + 1;
	public static final int IMAGE_GANG = IMAGE_PENG + 1;
	public static final int IMAGE_HU = IMAGE_GANG + 1;
	public static final int IMAGE_RENG = IMAGE_HU + 1;
	public static final int IMAGE_ITEM = IMAGE_RENG + 1;
	public static final int IMAGE_CLOUD = IMAGE_ITEM + 1;
	public static final int IMAGE_WILD = IMAGE_CLOUD + 1;
	public static final int IMAGE_ZHUANG = IMAGE_WILD + 1;
	public static final int IMAGE_BATTERY = IMAGE_ZHUANG + 1;
	public static final int IMAGE_BATTERYCHARGE = IMAGE_BATTERY + 1;
	public static final int IMAGE_BLACK = IMAGE_BATTERYCHARGE + 1;
	public static final int IMAGE_HU1 = IMAGE_BLACK + 1;
	public static final int IMAGE_HU2 = IMAGE_HU1 + 1;
	public static final int IMAGE_HU3 = IMAGE_HU2 + 1;
	public static final int IMAGE_HU4 = IMAGE_HU3 + 1;
	public static final int IMAGE_HU5 = IMAGE_HU4 + 1;
	public static final int IMAGE_HU6 = IMAGE_HU5 + 1;
	public static final int IMAGE_HU7 = IMAGE_HU6 + 1;
	public static final int IMAGE_HU8 = IMAGE_HU7 + 1;
	public static final int IMAGE_HU9 = IMAGE_HU8 + 1;
	public static final int IMAGE_HU10 = IMAGE_HU9 + 1;
	public static final int IMAGE_HU11 = IMAGE_HU10 + 1;
	public static final int IMAGE_HU12 = IMAGE_HU11 + 1;
	public static final int IMAGE_HU13 = IMAGE_HU12 + 1;
	public static final int IMAGE_LEVEL = IMAGE_HU13 + 1;
	public static final int IMAGE_STORE = IMAGE_LEVEL + 1;
	public static final int IMAGE_BUTTON_BUY = IMAGE_STORE + 1;
	public static final int IMAGE_BUTTON_CANCEL = IMAGE_BUTTON_BUY + 1;
	public static final int IMAGE_MAGIC_ITEM = IMAGE_BUTTON_CANCEL + 1;
	public static final int IMAGE_SLOT = IMAGE_MAGIC_ITEM + 1;
	public static final int IMAGE_SLOT_DETAIL = IMAGE_SLOT + 1;
	public static final int IMAGE_CAIQUAN = IMAGE_SLOT_DETAIL + 1;
	public static final int IMAGE_SLOT_START = IMAGE_CAIQUAN + 1;
	public static final int IMAGE_SLOT_BACK = IMAGE_SLOT_START + 1;
	public static final int IMAGE_SLOT_WIN = IMAGE_SLOT_BACK + 1;
	public static final int IMAGE_SLOT_DETAIL_BUTTON = IMAGE_SLOT_WIN + 1;
	public static final int IMAGE_GAME1 = IMAGE_SLOT_DETAIL_BUTTON + 1;
	public static final int IMAGE_GAME2 = IMAGE_GAME1 + 1;
	public static final int IMAGE_GAME3 = IMAGE_GAME2 + 1;
	public static final int IMAGE_SHITOU = IMAGE_GAME3 + 1;
	public static final int IMAGE_SHITOU_L = IMAGE_SHITOU + 1;
	public static final int IMAGE_SHITOU_R = IMAGE_SHITOU_L + 1;
	public static final int IMAGE_JIANZI = IMAGE_SHITOU_R + 1;
	public static final int IMAGE_JIANZI_L = IMAGE_JIANZI + 1;
	public static final int IMAGE_JIANZI_R = IMAGE_JIANZI_L + 1;
	public static final int IMAGE_BU = IMAGE_JIANZI_R + 1;
	public static final int IMAGE_BU_L = IMAGE_BU + 1;
	public static final int IMAGE_BU_R = IMAGE_BU_L + 1;
	public static final int IMAGE_GAME_CLOUD = IMAGE_BU_R + 1;
	public static final int IMAGE_CASE_CLOSE = IMAGE_GAME_CLOUD + 1;
	public static final int IMAGE_CASE_GOLD = IMAGE_CASE_CLOSE + 1;
	public static final int IMAGE_CASE_END = IMAGE_CASE_GOLD + 1;
	public static final int IMAGE_CASE_NEXT = IMAGE_CASE_END + 1;
	public static final int IMAGE_SLOT_WINMONEY = IMAGE_CASE_NEXT + 1;
	public static final int IMAGE_SLOT_WINEXP = IMAGE_SLOT_WINMONEY + 1;
	public static final int IMAGE_SLOT_WINNOTHING = IMAGE_SLOT_WINEXP + 1;
	public static final int IMAGE_GOLD3 = IMAGE_SLOT_WINNOTHING + 1;
	public static final int IMAGE_TEACOIN3 = IMAGE_GOLD3 + 1;
	public static final int IMAGE_ITEM_NOTITLE = IMAGE_TEACOIN3 + 1;
	public static final int IMAGE_PLAYAGAIN = IMAGE_ITEM_NOTITLE + 1;
	public static final int IMAGE_STORE_DETAIL = IMAGE_PLAYAGAIN + 1;
	public static final int IMAGE_STORE_BLOCK = IMAGE_STORE_DETAIL + 1;
	public static final int IMAGE_BUTTON_PREV = IMAGE_STORE_BLOCK + 1;
	public static final int IMAGE_BUTTON_NEXT = IMAGE_BUTTON_PREV + 1;
	public static final int IMAGE_BUTTON_BACK = IMAGE_BUTTON_NEXT + 1;
	public static final int IMAGE_GOLD = IMAGE_BUTTON_BACK + 1;
	public static final int IMAGE_MAX = IMAGE_GOLD + 1;

	public static final int COMPUTER_IMAGE_GIRL = 0;
	public static final int COMPUTER_IMAGE_WOMAN = 1;
	public static final int COMPUTER_IMAGE_BOY = 2;
	public static final int COMPUTER_IMAGE_MAN = 3;
	/**
	 * COMPUTER_IMAGE_COUNT is 3 - 0 + 1, which is 4.
	 */
	public static final int COMPUTER_IMAGE_COUNT = COMPUTER_IMAGE_MAN - COMPUTER_IMAGE_GIRL + 1;

	/**
	 * Bits within m_nFlag, not values, so they are tested and set with & and |.
	 */
	public static final int FLAG_CHOOSE_DIFFICULTY = 1;
	public static final int FLAG_UPGRADE_DIFFICULTY = 2;

	/**
	 * The upgrade prompt tests m_nDifficulty < DIFFICULTY_HARD, so these values must keep rising
	 * from easy to hard.
	 */
	public static final int DIFFICULTY_EASY = 0;
	public static final int DIFFICULTY_NORMAL = DIFFICULTY_EASY + 1;
	public static final int DIFFICULTY_HARD = DIFFICULTY_NORMAL + 1;

	/**
	 * Bits within m_Auto; FLAG_AUTO_HU, FLAG_AUTO_GANG, FLAG_AUTO_PENG and FLAG_AUTO_EAT each
	 * allow one kind of automatic answer, and FLAG_AUTO_STOP clears the whole mask at the next
	 * table update.
	 */
	public static final int FLAG_AUTO_PLAY = 0x01;
	public static final int FLAG_AUTO_HU = 0x02;
	public static final int FLAG_AUTO_GANG = 0x04;
	public static final int FLAG_AUTO_EAT = 0x08;
	public static final int FLAG_AUTO_PENG = 0x10;
	public static final int FLAG_AUTO_CHANGE = 0x20;
	public static final int FLAG_AUTO_STOP = 0x40;

	/**
	 * THROWTYPE_DOUBLE discards on a second press in hitTest, THROWTYPE_PUSH discards on release
	 * in hitTestEnd, and THROWTYPE_NONE does neither.
	 */
	public static final int THROWTYPE_NONE = 0;
	public static final int THROWTYPE_DOUBLE = THROWTYPE_NONE + 1;
	public static final int THROWTYPE_PUSH = THROWTYPE_DOUBLE + 1;

	/**
	 * Builds the end-of-round summary after MSG_HU_PAI has copied in the final table.
	 * msg.m_nNumber is the winning seat, and msg.m_nPai and msg.m_nMoney are the two hu types
	 * given to m_Rule.getTotal. It updates the streak counters, picks a remark string, appends any
	 * gold earned, and wraps everything in a win or loss line in m_Table.m_sMessage by comparing
	 * the user's Money with LastMoney. Spectators (m_nSeat < 0) get only the finish text.
	 */
	public void updateAchievement(Msg msg)
	{
        m_Table.m_sFinish = msg.m_strText;
        if (m_nSeat >= 0)
        {
            // save(true) runs first, so the profile and score files hold the final table before
            // the counters below change; it also copies the player's score and money into this
            // client.
            save(true);
            Player player = m_Table.getPlayer(m_nSeat);
            m_nScore = player.m_nScore;
            m_nMoney = player.Money;
            //update chegnjiu;
            int type = msg.m_nPai;
            int type2 = (int)msg.m_nMoney;
            // base drives the remark choice: 3 or more picks the strongest remarks, and 2 or more
            // counts like a self-drawn win.
            int base = m_Table.m_Rule.getTotal(type, type2);
            String sMessage = "";
            // A positive nGold causes a config save and an extra sentence with the amount at the
            // end of the message.
            int nGold = Settings.m_GameView.m_Config.rewardLevel(player.m_nScore);
            if (msg.m_nNumber == m_nSeat)
            {
                Settings.m_GameView.m_nHuType1 = type;  //for hu animation
                Settings.m_GameView.m_nHuType2 = type2;  //for hu animation
                Settings.m_GameView.startAnimation();
                m_nHuPai++;
                m_nDianPao = 0;
                m_nWin++;
                // The checks run in priority order, so a large base wins over a streak, a streak
                // over a self-drawn or base-2 win, and those over the level-based remark; a random
                // coin decides some cases.
                if (base >= 3)
                {
                    int index = Settings.rand.nextInt(4);
                    switch (index)
                    {
                        case 0:
                        	sMessage = Settings.m_Resources.getString(R.string.STRING_CLOUD1);
                            break;
                        case 1:
                        	sMessage = Settings.m_Resources.getString(R.string.STRING_CLOUD2);
                            break;
                        case 2:
                        	sMessage = Settings.m_Resources.getString(R.string.STRING_CLOUD3);
                            break;
                        case 3:
                        	sMessage = Settings.m_Resources.getString(R.string.STRING_CLOUD32);
                            break;
                    }
                }
                else if (m_nHuPai > 1)
                {
                    sMessage = Settings.m_Resources.getString(R.string.STRING_CLOUD2);
                }
                else if (base >= 2 || m_Table.m_CurPlayer == m_nSeat)
                {
                    sMessage = Settings.m_Resources.getString(Settings.rand.nextInt(2) == 0 ? R.string.STRING_CLOUD4 : R.string.STRING_CLOUD42);
                }
                else if (player.Money > player.LastMoney)
                {
                    if (Settings.rand.nextInt(2) == 0)
                    {
                        int nScore = player.m_nScore;
                        // Every 500 score is one level; for example 2100 gives level 4 and
                        // STRING_CLOUD5, 1600 gives level 3, 2600 or more gives level 5 and up,
                        // and below 1500 no remark is chosen here.
                        int nLevel = nScore / 500;
                        if (nLevel >= 5)
                        {
                            sMessage = Settings.m_Resources.getString(Settings.rand.nextInt(2) == 0 ? R.string.STRING_CLOUD3 : R.string.STRING_CLOUD32);
                        }
                        else if (nLevel == 4)
                        {
                            sMessage = Settings.m_Resources.getString(R.string.STRING_CLOUD5);
                        }
                        else if (nLevel == 3)
                        {
                            sMessage = Settings.m_Resources.getString(Settings.rand.nextInt(2) == 0 ? R.string.STRING_CLOUD6 : R.string.STRING_CLOUD62);
                        }
                    }
                }
                // Fallback remark from the money change alone. With m_nBase 10 and LastMoney 1000,
                // Money 990 gives STRING_CLOUD7, 1000 gives STRING_CLOUD8, 1030 (below 1050) a
                // small-win line, and 1060 STRING_CLOUD9 or STRING_CLOUD92.
                if (sMessage.length() == 0)
                {
                    if (player.Money < player.LastMoney)
                    {
                        sMessage = Settings.m_Resources.getString(R.string.STRING_CLOUD7);
                    }
                    else if (player.Money == player.LastMoney)
                    {
                        sMessage = Settings.m_Resources.getString(R.string.STRING_CLOUD8);
                    }
                    else if (player.Money < player.LastMoney + m_Table.m_Rule.m_nBase * 5)
                    {
                        sMessage = Settings.m_Resources.getString(Settings.rand.nextInt(2) == 0 ? R.string.STRING_WIN_SMALL : R.string.STRING_WIN_SMALL2);
                    }
                    else
                    {
                        sMessage = Settings.m_Resources.getString(Settings.rand.nextInt(2) == 0 ? R.string.STRING_CLOUD9 : R.string.STRING_CLOUD92);
                    }
                }
            }
            else
            {
                // Another seat won: the hu streak resets and the win count drops by one, but not
                // below 0.
                m_nHuPai = 0;
                if (m_nWin > 0)
                    m_nWin--;
                // When the current player is this user and money fell, the loss counts toward
                // m_nDianPao; the second such loss in a row selects the massage remark.
                if (m_Table.m_CurPlayer == m_nSeat)
                {
                    if (player.Money < player.LastMoney)
                    {
                        m_nDianPao++;
                        if (m_nWin > 0)
                            m_nWin--;
                        if (m_nDianPao >= 2)
                        {
                            sMessage = Settings.m_Resources.getString(Settings.rand.nextInt(2) == 0 ? R.string.STRING_MASSAGE : R.string.STRING_MASSAGE2);
                        }
                    }
                }
                else if (msg.m_nNumber != m_Table.m_CurPlayer)
                {
                    if (base >= 3)
                    {
                        sMessage = Settings.m_Resources.getString(Settings.rand.nextInt(2) == 0 ? R.string.STRING_CLOUD10 : R.string.STRING_CLOUD102);
                    }
                }
            }
            // Applies to wins and losses alike: a gain of less than m_nBase * 5 that produced no
            // remark so far still gets a small-win line.
            if (sMessage.length() == 0)
            {
                if (player.Money > player.LastMoney && player.Money < player.LastMoney + m_Table.m_Rule.m_nBase * 5)
                {
                	sMessage = Settings.m_Resources.getString(Settings.rand.nextInt(2) == 0 ? R.string.STRING_WIN_SMALL : R.string.STRING_WIN_SMALL2);
                }
            }
            if (nGold > 0)
            {
                Settings.m_GameView.m_Config.save();
                sMessage += String.format(Settings.m_Resources.getString(R.string.STRING_EARN_GOLD), nGold);
            }
            // The first true test decides the format. With m_nBase 10 and LastMoney 1000: 900 or
            // less is a big loss, 950 is a loss of 50, a gain while another seat won and this user
            // holds any MingGang or AnGang is a gang win, 1100 or more is a big win, and 1040 is a
            // win of 40; equal money leaves only the remark.
            if (player.Money <= player.LastMoney - m_Table.m_Rule.m_nBase * 10)
                m_Table.m_sMessage = String.format(Settings.m_Resources.getString(R.string.STRING_LOST_BIG), player.LastMoney - player.Money, sMessage);
            else if (player.Money < player.LastMoney)
                m_Table.m_sMessage = String.format(Settings.m_Resources.getString(R.string.STRING_LOST), player.LastMoney - player.Money, sMessage);
            else if (msg.m_nNumber != m_nSeat && player.Money > player.LastMoney && (m_Table.getPlayer(m_nSeat).MingGang.getSize() > 0 || m_Table.getPlayer(m_nSeat).AnGang.getSize() > 0))
                m_Table.m_sMessage = String.format(Settings.m_Resources.getString(R.string.STRING_WIN_GANG), player.Money - player.LastMoney, sMessage);
            else if (player.Money >= player.LastMoney + m_Table.m_Rule.m_nBase * 10)
                m_Table.m_sMessage = String.format(Settings.m_Resources.getString(R.string.STRING_WIN_BIG), player.Money - player.LastMoney, sMessage);
            else if (player.Money > player.LastMoney)
                m_Table.m_sMessage = String.format(Settings.m_Resources.getString(R.string.STRING_WIN), player.Money - player.LastMoney, sMessage);
            else
                m_Table.m_sMessage = sMessage;
        }
	}
	
	/**
	 * Reads exactly one message from the current connection and shows its attached text lines
	 * before acting on m_nOper. Every case except MSG_CLOSE ends at save(false), which writes
	 * files only when status is ST_GAMEOVER or ST_NEWTABLE. x and y stay 0 and are passed as
	 * offsets to the rectangle helpers, so only the changed areas are redrawn for single moves.
	 */
	public void receiveMsg()
	{
		int i;
		int x = 0, y = 0;
		Msg msg = getClient().read();
		for (i = 0; i < msg.m_msgList.size(); i++)
		{
			String temp = msg.m_msgList.get(i);
			displayMsg(temp);
		}
		switch (msg.m_nOper)
		{
		case Msg.MSG_CLOSE:
			// connection closed
			displayMsg(msg.m_strText);
			// Returning here skips the save(false) at the end, so nothing is written after a
			// close.
			m_bDisconnected = true;
			return;
		case Msg.MSG_PING:
			// ping: answer with a ping return
			msg.m_nOper = Msg.MSG_PING_RETURN;
			getClient().send(msg);
			break;
		case Msg.MSG_PING_RETURN:
			{
				// msg.m_nNumber holds the time sent in the ping, and the difference in
				// milliseconds is shown in whole seconds; for example a gap of 2500 shows 2.
				int newt = (int) (new Date().getTime());
				String temp = String.format(
						Settings.m_Resources.getString(R.string.STRING_PING_RETURN),
						msg.m_strText, (newt - msg.m_nNumber) / 1000);
				displayMsg(temp);
			}
			break;
        case Msg.MSG_UPDATE_TABLE:
            // whole table update
            m_Table.copy(msg.m_pTable);
            Settings.m_GameView.redraw();
            if (m_nSeat >= 0)
            {
                if ((m_Auto & Client.FLAG_AUTO_STOP) != 0)
                {
                    m_Auto = 0;
                }
                if (m_nSeat == m_Table.m_CurPlayer && m_Auto != 0)
                {
                    doAuto();
                }
            }
            Settings.m_GameView.updateToolbar();
            // A pending question (m_nType above 0) is shown again; otherwise the one-time offer to
            // raise difficulty runs. For example with normal difficulty, 5000 score and the
            // upgrade bit clear, the bit is set and stored before the prompt, so later updates
            // skip it.
            if (Settings.m_GameView.m_nType > 0)
            {
                Settings.m_GameView.showQuestion();
            }
            else if (m_nDifficulty < DIFFICULTY_HARD && (m_nFlag & Client.FLAG_UPGRADE_DIFFICULTY) == 0 && m_nScore >= 5000)
            {
                m_nFlag |= Client.FLAG_UPGRADE_DIFFICULTY;
                save(true);
                // changeDifficulty is posted to the UI thread with runOnUiThread instead of being
                // called directly.
                Settings.m_GameView.runOnUiThread(() -> Settings.m_GameView.changeDifficulty());
            }
            break;

        case Msg.MSG_VIEW_HAND:
            // show the hands to a spectator
            m_Table.copy(msg.m_pTable);
            // Only a spectator turns on hand display: a seat number below 4 shows that one hand,
            // and any other number shows all four.
            if (m_nSeat < 0)
            {
                int j;
                if (msg.m_nNumber < 4)
                {
                    m_Table.setShow(true, msg.m_nNumber);
                    RectF rect = m_Table.getPlayer(msg.m_nNumber).getHandRect(m_nSeat, x, y, 14);
                    Settings.m_GameView.redrawRect(rect);
                }
                else
                {
                    for (j = 0; j < 4; j++)
                    {
                        m_Table.setShow(true, j);
                        RectF rect = m_Table.getPlayer(j).getHandRect(m_nSeat, x, y, 14);
                        Settings.m_GameView.redrawRect(rect);
                    }
                }
            }
            break;

        case Msg.MSG_SIT_DOWN:
            // a user sat down
            {
                m_Table.copy(msg.m_pTable);
                if (msg.m_nNumber < 4)
                {
                    // When the name matches this user, the seat is taken and only this user's own
                    // hand is set to show.
                    if (msg.m_strText.compareTo(m_sUserName) == 0)
                    {
                        m_nSeat = msg.m_nNumber;
                        int j;
                        for (j = 0; j < 4; j ++)
                        {
                            if (j != m_nSeat)
                            {
                                m_Table.setShow(false, j);
                            }
                            else
                                m_Table.setShow(true, j);
                        }
                    }
                    if (msg.m_Data != null)
                    {
                        m_Table.getPlayer(msg.m_nNumber).m_Image = BitmapFactory.decodeByteArray(msg.m_Data, 0, msg.m_Data.length);
                    }
                    String strMessage = msg.m_strText;
                    int temp2 = msg.m_nNumber;
                    strMessage = String.format(Settings.m_Resources.getString(R.string.STRING_USER_SIT), strMessage, Player.getSeatName(temp2));
                    displayMsg(strMessage);
                    Settings.m_GameView.redraw();
                    Settings.m_GameView.updateToolbar();
                    // Any non-zero m_nType counts as a pending question here, while
                    // MSG_UPDATE_TABLE tests m_nType > 0.
                    if (Settings.m_GameView.m_nType != 0)
                    {
                        Settings.m_GameView.showQuestion();
                    }
                }
            }			
			break;

		case Msg.MSG_STAND_UP:
            // a user stood up
            m_Table.copy(msg.m_pTable);
            // Only the user named in the message gives up the seat; the picture of the vacated
            // seat is cleared either way.
            if (msg.m_strText.compareTo(m_sUserName) == 0)
            {
                if (m_nSeat >= 0)
                {
                    m_nSeat = -1;
                }
            }
            m_Table.getPlayer(msg.m_nNumber).m_Image = null;
            displayMsg(String.format(Settings.m_Resources.getString(R.string.STRING_USER_STAND_UP), msg.m_strText, Player.getSeatName(msg.m_nNumber)));
            Settings.m_GameView.redraw();
			break;

		case Msg.MSG_UPDATE_SCORE:
            // score and money of every player
            for (i = 0; i < 4; i++)
            {
                Player player1 = m_Table.getPlayer(i);
                Player player2 = msg.m_pTable.getPlayer(i);
                player1.m_nScore = player2.m_nScore;
                player1.Money = player2.Money;
            }
            Settings.m_GameView.redraw();
			break;

		case Msg.MSG_HU_PAI:
            // round finished
            m_Table.copy(msg.m_pTable);
            displayMsg(msg.m_strText);
            updateAchievement(msg);
            Settings.m_GameView.redraw();
            Settings.m_GameView.updateToolbar();
            // The same one-time upgrade offer as in MSG_UPDATE_TABLE, checked after the round's
            // score has been applied.
            if (m_nDifficulty < DIFFICULTY_HARD && (m_nFlag & Client.FLAG_UPGRADE_DIFFICULTY) == 0 && m_nScore >= 5000)
            {
                m_nFlag |= Client.FLAG_UPGRADE_DIFFICULTY;
                save(true);
                Settings.m_GameView.runOnUiThread(() -> Settings.m_GameView.changeDifficulty());
            }
			break;

		case Msg.MSG_WAITING:
            // question to the player, answered automatically when auto play is on
            {
                int newt = 0;
                Settings.m_GameView.m_nPai = msg.m_nPai;
                Settings.m_GameView.m_nType = msg.m_nNumber;
                // With auto play off, the question is shown and the break leaves the switch, so
                // nothing is sent here and the answer goes out later through onEatOK. With auto
                // play on, WAITING_JIE_ANGANG and WAITING_JIE_MINGGANG are taken only under
                // FLAG_AUTO_HU. Otherwise WAITING_HU wins over WAITING_GANG, then WAITING_PENG, then
                // WAITING_EAT. A newt of 0 is still sent as the reply.
                if (m_Auto == 0)
                {
                    Settings.m_GameView.showQuestion();
                    break;
                }
                if ((msg.m_nNumber & Msg.WAITING_JIE_ANGANG) != 0)
                {
                    if ((m_Auto & Client.FLAG_AUTO_HU) != 0)
                    {
                        newt = Msg.WAITING_JIE_ANGANG;
                    }
                }
                else if ((msg.m_nNumber & Msg.WAITING_JIE_MINGGANG) != 0)
                {
                    if ((m_Auto & Client.FLAG_AUTO_HU) != 0)
                    {
                        newt = Msg.WAITING_JIE_MINGGANG;
                    }
                }
                else
                {
                    if ((msg.m_nNumber & Msg.WAITING_HU) != 0 && (m_Auto & Client.FLAG_AUTO_HU) != 0)
                    {
                        newt = Msg.WAITING_HU;
                    }
                    if (newt == 0 && (msg.m_nNumber & Msg.WAITING_GANG) != 0 && (m_Auto & Client.FLAG_AUTO_GANG) != 0)
                    {
                        newt = Msg.WAITING_GANG;
                    }
                    if (newt == 0 && (msg.m_nNumber & Msg.WAITING_PENG) != 0 && (m_Auto & Client.FLAG_AUTO_PENG) != 0)
                    {
                        newt = Msg.WAITING_PENG;
                    }
                    if (newt == 0 && (msg.m_nNumber & Msg.WAITING_EAT) != 0 && (m_Auto & Client.FLAG_AUTO_EAT) != 0)
                    {
                        // getAnswer picks the eat variant from the question bits and the offered
                        // tile, and its result is sent as the answer.
                        newt = m_Table.getPlayer(m_nSeat).getAnswer(msg.m_nNumber, msg.m_nPai);
                    }
                }
                // The incoming msg is reused as the MSG_ANSWER reply, so m_nPai goes back unchanged.
                msg.m_nNumber = newt;
                msg.m_nOper = Msg.MSG_ANSWER;
                sendMsg(msg);
            }
			break;

		case Msg.MSG_ANGANG:
            // an gang
            {
                // The concealed gang uses the gang tile from the wall. Status ST_GANGCI follows every
                // gang, and only then is the owner offered auto play, a self hu, or another gang.
                m_Table.getPlayer(m_Table.m_CurPlayer).doAnGang(msg.m_nPai, m_Table.m_Pai.getGang());
                m_Table.m_Status = Table.ST_GANGCI;
                // For the player whose turn it is, auto play takes over; otherwise a self-hu
                // question comes first and a gang question is shown only when no hu is possible.
                RectF rect = m_Table.getPlayer(m_Table.m_CurPlayer).getHandRect(m_nSeat, x, y, 14);
                Settings.m_GameView.redrawRect(rect);
                if (m_nSeat == m_Table.m_CurPlayer)
                {
                    if (m_Auto != 0)
                    {
                        doAuto();
                    }
                    else if (m_Table.getPlayer(m_nSeat).canHu(0) != 0)
                    {
                        //self hu
                        Settings.m_GameView.m_nPai = m_Table.getPlayer(m_nSeat).InHand.getAt(m_Table.getPlayer(m_nSeat).m_LastPai);
                        // The WAITING_ZIMO bit is read back by onEatOK as the self-hu answer.
                        Settings.m_GameView.m_nType |= Msg.WAITING_ZIMO;
                        Settings.m_GameView.showSelfQuestion(new PointF(rect.centerX(), rect.centerY()));
                    }
                    else if (m_Table.getPlayer(m_nSeat).findGang())
                    {
                        // The gang prompt sits at 1.5 times the hand rectangle's center x, to the
                        // right of where the self-hu prompt appears.
                        Settings.m_GameView.showSelfQuestion(new PointF(rect.centerX() * 1.5f , rect.centerY()));
                    }
                }
            }			
			break;

		case Msg.MSG_MINGGANG:
            // ming gang
            {
                // Same flow as MSG_ANGANG except that doMingGang records the gang and a larger
                // hand area is redrawn.
                m_Table.getPlayer(m_Table.m_CurPlayer).doMingGang(msg.m_nPai, m_Table.m_Pai.getGang());
                m_Table.m_Status = Table.ST_GANGCI;
                RectF rect = m_Table.getPlayer(m_Table.m_CurPlayer).getHandRect(m_nSeat, x, y, 15);
                Settings.m_GameView.redrawRect(rect);
                if (m_nSeat == m_Table.m_CurPlayer)
                {
                    if (m_Auto != 0)
                    {
                        doAuto();
                    }
                    else if (m_Table.getPlayer(m_nSeat).canHu(0) != 0)
                    {
                        //self hu
                        Settings.m_GameView.m_nPai = m_Table.getPlayer(m_nSeat).InHand.getAt(m_Table.getPlayer(m_nSeat).m_LastPai);
                        Settings.m_GameView.m_nType |= Msg.WAITING_ZIMO;
                        Settings.m_GameView.showSelfQuestion(new PointF(rect.centerX(), rect.centerY()));
                    }
                    else if (m_Table.getPlayer(m_nSeat).findGang())
                    {
                        Settings.m_GameView.showSelfQuestion(new PointF(rect.centerX() * 1.5f, rect.centerY()));
                    }
                }
            }
			break;

		case Msg.MSG_DISCARD:
            // discard, then deal to the next player
            {
                // The discarder's tile moves from hand to that same player's waste pile, and the
                // waste area and hand area are each redrawn.
                m_Table.getPlayer(m_Table.m_CurPlayer).discard(msg.m_nPai);
                m_Table.getPlayer(m_Table.m_CurPlayer).addWaste(m_Table.m_CurPlayer, msg.m_nPai);
                RectF rect = m_Table.getPlayer(m_Table.m_CurPlayer).getWasteRect(m_nSeat, x, y);
                Settings.m_GameView.redrawRect(rect);
                rect = m_Table.getPlayer(m_Table.m_CurPlayer).getHandRect(m_nSeat, x, y, 16);
                Settings.m_GameView.redrawRect(rect);

                // The turn passes to the next seat; from seat 3, (3 + 1) % 4 wraps to seat 0.
                m_Table.m_CurPlayer = (m_Table.m_CurPlayer + 1) % 4;
                // A result of 0 means the wall gave no tile, which ends the round as a drawn hand.
                int pai = m_Table.m_Pai.getNext();
                if (pai == 0)
                {
                    //huang zhuang
                    m_Table.getPlayer(m_Table.m_Zhuang).Money -= (m_Table.m_Rule.m_nBase * 8);
                    for (i = 0; i < 4; i++)
                    {
                        m_Table.getPlayer(i).Money += m_Table.m_Rule.m_nBase * 2;
                    }
                    // After a drawn hand the dealer seat moves on by one, wrapping 3 to 0, and
                    // status ST_GAMEOVER marks the round as over.
                    m_Table.m_Zhuang = (m_Table.m_Zhuang + 1) % 4;
                    m_Table.m_Status = Table.ST_GAMEOVER;
                    displayMsg(Settings.m_Resources.getString(R.string.STRING_HUANG_ZHUANG));
                    m_Table.m_sFinish = Settings.m_Resources.getString(R.string.STRING_HUANG_ZHUANG);
                    m_Table.m_sMessage = "";
                    Settings.m_GameView.redraw();
                    Settings.m_GameView.updateToolbar();
                }
                else
                {
                    // The drawn tile goes to the new current player and status becomes ST_ZIMO;
                    // the last text area is redrawn too, then the same auto, self-hu or gang
                    // prompts as after a gang follow.
                    m_Table.getPlayer(m_Table.m_CurPlayer).deal(pai);
                    m_Table.m_Status = Table.ST_ZIMO;
                    rect = Settings.m_GameView.m_TablePosition.m_LastTextRect;
                    Settings.m_GameView.redrawRect(rect);
                    rect = m_Table.getPlayer(m_Table.m_CurPlayer).getHandRect(m_nSeat, x, y, 22);
                    Settings.m_GameView.redrawRect(rect);
                    if (m_nSeat == m_Table.m_CurPlayer)
                    {
                        if (m_Auto != 0)
                        {
                            doAuto();
                        }
                        else if (m_Table.getPlayer(m_nSeat).canHu(0) != 0)
                        {
                            //self hu
                            Settings.m_GameView.m_nPai = m_Table.getPlayer(m_nSeat).InHand.getAt(m_Table.getPlayer(m_nSeat).m_LastPai);
                            Settings.m_GameView.m_nType |= Msg.WAITING_ZIMO;
                            Settings.m_GameView.showSelfQuestion(new PointF(rect.centerX(), rect.centerY()));
                        }
                        else if (m_Table.getPlayer(m_nSeat).findGang())
                        {
                            Settings.m_GameView.showSelfQuestion(new PointF(rect.centerX() * 1.5f, rect.centerY()));
                        }
                    }
                }
            }			
			break;

		case Msg.MSG_PENGGANG:
            // gang on a discarded tile
            {
                // The discarder loses the tile, and its waste entry is recorded with the taker's
                // seat in msg.m_nNumber; the turn then jumps to that taker, who makes the gang
                // with the wall's gang tile.
                m_Table.getPlayer(m_Table.m_CurPlayer).discard(msg.m_nPai);
                RectF rect = m_Table.getPlayer(m_Table.m_CurPlayer).getHandRect(m_nSeat, x, y, 16);
                Settings.m_GameView.redrawRect(rect);
                m_Table.getPlayer(m_Table.m_CurPlayer).addWaste(msg.m_nNumber, msg.m_nPai);
                rect = m_Table.getPlayer(m_Table.m_CurPlayer).getWasteRect(m_nSeat, x, y);
                Settings.m_GameView.redrawRect(rect);

                m_Table.m_CurPlayer = msg.m_nNumber;
                m_Table.getPlayer(m_Table.m_CurPlayer).doGang(msg.m_nPai, m_Table.m_Pai.getGang());
                m_Table.m_Status = Table.ST_GANGCI;
                rect = m_Table.getPlayer(m_Table.m_CurPlayer).getHandRect(m_nSeat, x, y, 15);
                Settings.m_GameView.redrawRect(rect);
                if (m_nSeat == m_Table.m_CurPlayer)
                {
                    if (m_Auto != 0)
                    {
                        doAuto();
                    }
                    else if (m_Table.getPlayer(m_nSeat).canHu(0) != 0)
                    {
                        //self hu
                        Settings.m_GameView.m_nPai = m_Table.getPlayer(m_nSeat).InHand.getAt(m_Table.getPlayer(m_nSeat).m_LastPai);
                        Settings.m_GameView.m_nType |= Msg.WAITING_ZIMO;
                        Settings.m_GameView.showSelfQuestion(new PointF(rect.centerX(), rect.centerY()));
                    }
                    else if (m_Table.getPlayer(m_nSeat).findGang())
                    {
                        Settings.m_GameView.showSelfQuestion(new PointF(rect.centerX() * 1.5f, rect.centerY()));
                    }
                }
            }
			break;

		case Msg.MSG_PENG:
            // peng
            {
                // Same handover as MSG_PENGGANG, but status becomes ST_PENG and no self-hu or gang
                // question is offered; only auto play acts.
                m_Table.getPlayer(m_Table.m_CurPlayer).discard(msg.m_nPai);
                RectF rect = m_Table.getPlayer(m_Table.m_CurPlayer).getHandRect(m_nSeat, x, y, 16);
                Settings.m_GameView.redrawRect(rect);
                m_Table.getPlayer(m_Table.m_CurPlayer).addWaste(msg.m_nNumber, msg.m_nPai);
                rect = m_Table.getPlayer(m_Table.m_CurPlayer).getWasteRect(m_nSeat, x, y);
                Settings.m_GameView.redrawRect(rect);

                m_Table.m_CurPlayer = msg.m_nNumber;
                m_Table.getPlayer(m_Table.m_CurPlayer).doPeng(msg.m_nPai);
                m_Table.m_Status = Table.ST_PENG;
                rect = m_Table.getPlayer(m_Table.m_CurPlayer).getHandRect(m_nSeat, x, y, 19);
                Settings.m_GameView.redrawRect(rect);
                if (m_nSeat == m_Table.m_CurPlayer)
                {
                    if (m_Auto != 0)
                    {
                        doAuto();
                    }
                }
            }			
			break;

		case Msg.MSG_EAT:
            // eat, always by the next player
            {
                // The taker is fixed as the seat after the current player, so msg.m_nNumber is
                // free to carry the eat choice passed to doEat.
                int fNextPlayer = (m_Table.m_CurPlayer + 1) % 4;

                m_Table.getPlayer(m_Table.m_CurPlayer).discard(msg.m_nPai);
                RectF rect = m_Table.getPlayer(m_Table.m_CurPlayer).getHandRect(m_nSeat, x, y, 16);
                Settings.m_GameView.redrawRect(rect);
                m_Table.getPlayer(m_Table.m_CurPlayer).addWaste(fNextPlayer, msg.m_nPai);
                rect = m_Table.getPlayer(m_Table.m_CurPlayer).getWasteRect(m_nSeat, x, y);
                Settings.m_GameView.redrawRect(rect);

                m_Table.m_CurPlayer = fNextPlayer;
                m_Table.getPlayer(m_Table.m_CurPlayer).doEat(msg.m_nPai, msg.m_nNumber);
                m_Table.m_Status = Table.ST_EAT;
                rect = m_Table.getPlayer(m_Table.m_CurPlayer).getHandRect(m_nSeat, x, y, 20);
                Settings.m_GameView.redrawRect(rect);
                if (m_nSeat == m_Table.m_CurPlayer)
                {
                    if (m_Auto != 0)
                    {
                        doAuto();
                    }
                }
            }			
			break;

		case Msg.MSG_UPDATE_MESSAGE:
            // A table copy is accepted only while status is ST_NEWTABLE and is otherwise dropped.
            if (m_Table.m_Status == Table.ST_NEWTABLE)
            {
                m_Table.copy(msg.m_pTable);
            }
			break;

		case Msg.MSG_UPDATE_IMAGE:
            // player image
            if (msg.m_nNumber < 4)
            {
                if (msg.m_Data != null)
                {
                    m_Table.getPlayer(msg.m_nNumber).m_Image = BitmapFactory.decodeByteArray(msg.m_Data, 0, msg.m_Data.length);
                }
                Settings.m_GameView.redraw();
            }
			break;

		case Msg.MSG_REQUEST_SERVER:
            // The server name from the request is stored on the current connection before the
            // acceptance is sent back.
            if (!m_bLogin)
            {
                getConnect().m_sName = msg.m_strText;
                msg.m_nOper = Msg.MSG_ACCEPT_SERVER;
                sendMsg(msg);
            }
			break;

		case Msg.MSG_CONFIRM_SERVER:
            // logged in to a remote server
            if (isRemote())
            {
                m_bLogin = true;
                getConnect().m_sName = msg.m_strText;
                login();
                if (m_nSeat >= 0)
                {
                    sitDown(m_nSeat);
                }
            }
			break;

		case Msg.MSG_SOUND:
			// m_nPai carries the sound id and m_nNumber the voice.
			Settings.m_GameView.playSound(msg.m_nPai, msg.m_nNumber);
			break;
		}
		save(false);
	}	
	
	/**
	 * Every status line from this class goes through here to the game view.
	 */
	public void displayMsg(String sText)
	{
		Settings.m_GameView.message(sText);
	}	
	
	/**
	 * Sends a message carrying the user name and one number, with the operation chosen by the
	 * caller.
	 */
	public void sendNum(int num, int nMsg)
	{
	    Msg msg = new Msg();
	    msg.m_strText = m_sUserName;
	    msg.m_nNumber = num;
	    msg.m_nOper = nMsg;
	    sendMsg(msg);
	    releaseMsg(msg);
	}	
	
	/**
	 * Turns the question bits in m_nType into one reply; the order of the tests sets priority, so
	 * the two JIE gang answers beat a self hu, which beats an own gang, then a discarded-tile hu,
	 * gang, peng, eat, and finally a plain discard. Own gangs and discards switch status to
	 * ST_WAITING and send MSG_WAITING offering the tile to the others; a self hu sends MSG_ZI_MO
	 * with its description. When no bit matches, a MSG_ANSWER of 0 goes out. m_nType is cleared
	 * afterward so the question is not shown again.
	 */
	public void onEatOK()
	{
		Msg msg = new Msg();
	    msg.m_nOper = Msg.MSG_ANSWER;
	    msg.m_nPai = Settings.m_GameView.m_nPai;
	    int newt = 0;
	    if ((Settings.m_GameView.m_nType & Msg.WAITING_JIE_ANGANG) != 0)
	    {
	    	newt = Msg.WAITING_JIE_ANGANG;
	    }
	    else if ((Settings.m_GameView.m_nType & Msg.WAITING_JIE_MINGGANG) != 0)
	    {
	    	newt = Msg.WAITING_JIE_MINGGANG;
	    }
	    else if ((Settings.m_GameView.m_nType & Msg.WAITING_ZIMO) != 0)
	    {
	        int type = m_Table.getPlayer(m_nSeat).canHu(0);
	    	msg.m_nOper = Msg.MSG_ZI_MO;
	        msg.m_strText = m_Table.getPlayer(m_nSeat).huString(type, 0);
	    }
	    else if ((Settings.m_GameView.m_nType & Msg.WAITING_ANGANG) != 0)
	    {
	    	m_Table.m_Status = Table.ST_WAITING;
	    	msg.m_nOper = Msg.MSG_WAITING;
	    	newt = Msg.WAITING_JIE_ANGANG;
	    }
	    else if ((Settings.m_GameView.m_nType & Msg.WAITING_MINGGANG) != 0)
	    {
	    	m_Table.m_Status = Table.ST_WAITING;
	    	msg.m_nOper = Msg.MSG_WAITING;
	    	newt = Msg.WAITING_JIE_MINGGANG;
	    }
	    else if ((Settings.m_GameView.m_nType & Msg.WAITING_HU) != 0)
	    {
	    	newt = Msg.WAITING_HU;
	    }
	    else if ((Settings.m_GameView.m_nType & Msg.WAITING_GANG) != 0)
	    {
	    	newt = Msg.WAITING_GANG;
	    }
	    else if ((Settings.m_GameView.m_nType & Msg.WAITING_PENG) != 0)
	    {
	    	newt = Msg.WAITING_PENG;
	    }
	    else if ((Settings.m_GameView.m_nType & Msg.WAITING_EAT) != 0)
	    {
	    	// The low three bits of m_nType ride along with WAITING_EAT, e.g. an m_nType of 0x405
	    	// sends 0x405.
	    	newt = Msg.WAITING_EAT | (Settings.m_GameView.m_nType & 7);
	    }
	    else if ((Settings.m_GameView.m_nType & Msg.WAITING_DISCARD) != 0)
	    {
	    	m_Table.m_Status = Table.ST_WAITING;
	    	msg.m_nOper = Msg.MSG_WAITING;
	    	// A plain discard offers every claim type to the other seats at once.
	    	newt = Msg.WAITING_EAT | Msg.WAITING_PENG | Msg.WAITING_GANG | Msg.WAITING_HU;
	    }	    	 
        msg.m_nNumber = newt;
        sendMsg(msg);
        releaseMsg(msg);
        Settings.m_GameView.m_nType = 0;
        // hide Chi Pai Bar
        double ratio = Settings.m_GameView.m_TablePosition.m_nHandRatio;
        RectF rect = new RectF(Settings.m_GameView.m_TablePosition.m_HandRect[4]);
        rect.offset(0, (float)(-40.0 * ratio));
        Settings.m_GameView.redrawRect(rect);
	}
	
	/**
	 * Plays this user's turn without input, in fixed priority: self hu if FLAG_AUTO_HU allows and
	 * a hu exists, then a concealed gang, then an open gang when FLAG_AUTO_GANG allows, and
	 * otherwise the tile chosen by feiPai is discarded. Every branch except the hu sets
	 * ST_WAITING, which blocks saving and tile taps until the next update.
	 */
	public void doAuto()
	{
	    Msg msg = new Msg();
	    int pai, type;
		if ((m_Auto & Client.FLAG_AUTO_HU) != 0 //hu
			&& (type = m_Table.getPlayer(m_Table.m_CurPlayer).canHu(0)) != 0)
        {
            msg.m_nOper = Msg.MSG_ZI_MO;
            msg.m_strText = m_Table.getPlayer(m_nSeat).huString(type, 0);
        }
		else if ((m_Auto & Client.FLAG_AUTO_GANG) != 0 //an gang
			&& (pai = m_Table.getPlayer(m_Table.m_CurPlayer).canAnGang(0)) != 0)
        {
            // Status ST_WAITING stops file saves in save and tile taps in hitTest and hitTestEnd until a
            // later update changes the status.
            m_Table.m_Status = Table.ST_WAITING;
            msg.m_nPai = pai;
            msg.m_nOper = Msg.MSG_WAITING;
            msg.m_nNumber = Msg.WAITING_JIE_ANGANG;
        }
		else if ((m_Auto & Client.FLAG_AUTO_GANG) != 0 //ming gang
			&& (pai = m_Table.getPlayer(m_Table.m_CurPlayer).canMingGang(0)) != 0)
        {
            m_Table.m_Status = Table.ST_WAITING;
            msg.m_nPai = pai;
            msg.m_nOper = Msg.MSG_WAITING;
            msg.m_nNumber = Msg.WAITING_JIE_MINGGANG;
        }
        else
        {
        	// feiPai chooses the tile to give up, and the message offers it to the other seats for
        	// eat, peng, gang or hu.
        	pai = m_Table.getPlayer(m_Table.m_CurPlayer).feiPai();
            msg.m_nPai = pai;
            m_Table.m_Status = Table.ST_WAITING;
            msg.m_nOper = Msg.MSG_WAITING;
            msg.m_nNumber = Msg.WAITING_EAT | Msg.WAITING_PENG | Msg.WAITING_GANG | Msg.WAITING_HU;
        }
		sendMsg(msg);
		releaseMsg(msg);
	}
	
	/**
	 * Copies the seated player's score and money into the profile, then writes the profile and
	 * score files if the status allows it. bForce writes at any status except ST_WAITING; without
	 * it, only ST_GAMEOVER and ST_NEWTABLE write.
	 */
	public void save(boolean bForce)
    {
        int i;
        if (m_nSeat >= 0)
        {
            m_nScore = m_Table.getPlayer(m_nSeat).m_nScore;
            m_nMoney = m_Table.getPlayer(m_nSeat).Money;
            // Last score and money follow the current ones except while status is ST_GAMEOVER, when they
            // keep their earlier values.
            if (m_Table.m_Status != Table.ST_GAMEOVER)
            {
                m_nLastScore = m_nScore;
                m_nLastMoney = m_nMoney;
            }
        }
        // The profile file is written only when forced or when status is ST_GAMEOVER or ST_NEWTABLE. It is never
        // written while status is ST_WAITING or over a remote connection. saveScore still runs for remote
        // connections.
        if (bForce || m_Table.m_Status == Table.ST_GAMEOVER || m_Table.m_Status == Table.ST_NEWTABLE)
        {
            if (m_sFileName != null && m_Table.m_Status != Table.ST_WAITING)
            {
                if (!isRemote())
                {
                    m_tLastUpdate = (int)(new Date().getTime());
                    try
					{
                        FileArchiver ar = new FileArchiver();
                        // Version 13 layout; load reads the same fields in the same order and uses
                        // the version to skip m_nLastLevel (13 and up) and m_nStartTime (12 and
                        // up) in older files. A new field needs a higher version here and a
                        // matching guarded read at the same position in load.
                        int nVersion = 13;
                        ar.writeInt(nVersion);
                        ar.writeString(m_sUserName);
                        ar.writeString(m_strServer);
                        ar.writeInt(m_nChannel);
                        ar.writeInt(m_nSeat);
                        ar.writeInt(m_tLastUpdate);
                        ar.writeInt(m_nSoundVolume);
                        ar.writeInt(m_nMusicVolume);
                        ar.writeInt(m_nGender);
                        ar.writeInt(m_nSoundOn);
                        ar.writeInt(m_nMusicOn);
                        ar.writeInt(m_nDifficulty);
                        ar.writeInt(m_nFlag);
                        // Both voice arrays are written at their full length, 5 entries each, and
                        // load reads back the same count.
                        for (i = 0; i < m_nVoice.length; i++)
                            ar.writeInt(m_nVoice[i]);
                        for (i = 0; i < m_nEnglishVoice.length; i++)
                            ar.writeInt(m_nEnglishVoice[i]);
                        ar.writeInt(m_nThrowType);
                        ar.writeInt(m_nBattery);
                        ar.writeInt(m_nLastLevel);
                        ar.writeLong(m_nStartTime);
                        // The table comes after all fixed fields, so load can read it only once
                        // every earlier field has been read in order.
                        m_Table.serialize(ar);
                        ar.writeToFile(m_sFileName, Settings.m_MainMenu);
                    }
					catch (Exception ex)
					{
					}
                }
                // Runs even for remote connections, so score, money and wins are stored locally in
                // both cases.
                saveScore();
            }
        }
    }	
	
	/**
	 * Copies only the play and sound preferences (speed, volumes, toggles, discard style, battery
	 * setting and both voice tables); name, score, money, seat, difficulty and m_nGender stay as
	 * they are.
	 */
	public void copySettings(Client client)
    {
        m_Table.m_Rule.m_nSpeed = client.m_Table.m_Rule.m_nSpeed;
        m_nSoundVolume = client.m_nSoundVolume;
        m_nMusicVolume = client.m_nMusicVolume;
        m_nSoundOn = client.m_nSoundOn;
        m_nMusicOn = client.m_nMusicOn;
        m_nThrowType = client.m_nThrowType;
        m_nBattery = client.m_nBattery;
        for (int i = 0; i < 5; i++)
        {
        	m_nVoice[i] = client.m_nVoice[i];
        	m_nEnglishVoice[i] = client.m_nEnglishVoice[i];
        }
    }
		
	/**
	 * Reads the profile in save's order and then the table. An IOException or a version below 1
	 * returns false at once, after any fields read so far have been set. Score and picture are
	 * loaded only for versions above 1 with a table that loaded; the score result is and-ed into
	 * the result while the picture result is not.
	 */
	public boolean load()
    {
        int i;
        int nVersion = 0;
        boolean bOK = false;
        m_tLastUpdate = 0;
        try
		{
            FileArchiver ar = new FileArchiver(m_sFileName, Settings.m_MainMenu);
            nVersion = ar.readInt();
            if (nVersion < 1)
                return false;
            m_sUserName = ar.readString();
            m_strServer = ar.readString();
            // A server equal to the user name and holding no '.' after its first character is
            // cleared; for example both "Player" gives "", while "a.b" as both is kept.
            if (m_strServer.compareTo(m_sUserName) == 0 && m_strServer.indexOf('.') <= 0)
                m_strServer = "";
            m_nChannel = ar.readInt();
            m_nSeat = ar.readInt();
            m_tLastUpdate = ar.readInt();
            m_nSoundVolume = ar.readInt();
            m_nMusicVolume = ar.readInt();
            m_nGender = ar.readInt();
            m_nSoundOn = ar.readInt();
            m_nMusicOn = ar.readInt();
            m_nDifficulty = ar.readInt();
            m_nFlag = ar.readInt();
            for (i = 0; i < m_nVoice.length; i++)
				m_nVoice[i] = ar.readInt();
            for (i = 0; i < m_nEnglishVoice.length; i++)
                m_nEnglishVoice[i] = ar.readInt();
            m_nThrowType = ar.readInt();
            m_nBattery = ar.readInt();
            if (nVersion >= 13)
                m_nLastLevel = ar.readInt();
            if (nVersion >= 12)
                m_nStartTime = ar.readLong();

            bOK = m_Table.serialize(ar);
        }
		catch (IOException ex)
		{
			return false;
        }
        if (nVersion > 1 && bOK)
        {
            bOK &= loadScore();
            loadImage();
        }
        return bOK;
    }	

    public void saveScore()
    {
        if (m_sFileName != null)
        {
            // Version 3 layout: version, int score, long money, int wins; loadScore reads older
            // layouts by version.
            int nVersion = 3;

            FileArchiver ar = new FileArchiver();
            ar.writeInt(nVersion);
            ar.writeInt(m_nScore);
            ar.writeLong(m_nMoney);
            ar.writeInt(m_nWin);
            ar.writeToFile(String.format("%s_score", m_sFileName), Settings.m_MainMenu);
        }
    }    
	
    /**
     * Reads the "_score" file. Version 1 stores money as an int and versions up to 2 have no win
     * count, which then becomes 0. The last-score snapshot is zeroed first, so a failed read
     * leaves it at 0, and on success it equals the loaded values.
     */
    public boolean loadScore()
    {
        FileArchiver ar = new FileArchiver(String.format("%s_score", m_sFileName), Settings.m_MainMenu);
        boolean bOK = false;
        m_nLastScore = 0;
        m_nLastMoney = 0;
        try
		{
            int nVersion = ar.readInt();
            if (nVersion < 1)
                return false;
            m_nScore = ar.readInt();
            if (nVersion <= 1)
                m_nMoney = ar.readInt();
            else
                m_nMoney = ar.readLong();
            if (nVersion <= 2)
                m_nWin = 0;
            else
                m_nWin = ar.readInt();
            m_nLastScore = m_nScore;
            m_nLastMoney = m_nMoney;
            bOK = true;
        }
		catch (IOException ex)
		{
			
		}
        return bOK;
    }	
	
	/**
	 * Writes m_Image as PNG to the app's private file "<name>_image"; a null file name or picture
	 * writes nothing, and I/O errors are dropped.
	 */
	public void saveImage()
    {
		try
		{
            if (m_sFileName != null && m_Image != null)
            {
            	FileOutputStream fos = Settings.m_MainMenu.openFileOutput(String.format("%s_image", m_sFileName), Context.MODE_PRIVATE);
            	m_Image.compress(Bitmap.CompressFormat.PNG, 100, fos);
            	fos.close();
            }
		}
		catch (IOException ex)
		{
			
		}
    }
	
	/**
	 * If the file cannot be opened, m_Image keeps its earlier value, so the result reports whether
	 * any picture is held, not whether this read worked.
	 */
	public boolean loadImage()
    {
        try
		{
        	FileInputStream fos = Settings.m_MainMenu.openFileInput(String.format("%s_image", m_sFileName));
         	m_Image = BitmapFactory.decodeStream(fos);
         	fos.close();
		}
		catch (Exception ex)
		{

		}
		return m_Image != null;
    }	
	
	/**
	 * Gives name, title for the score, the score in parentheses, difficulty name, and the cash
	 * label with money, for example "Player  <title>(5000)<difficulty>  <cash>1000".
	 */
	public String getUserInfo()
	{
		String sRet;
		sRet = String.format("%s  %s(%d)%s  %s%d", m_sUserName, Player.getTitle(m_nScore),
			m_nScore, Player.getDifficultyName(m_nDifficulty), Settings.m_Resources.getString(R.string.STRING_CASH), m_nMoney);
		return sRet;
	}    
	
	/**
	 * Only sends the request; m_nSeat changes when a MSG_STAND_UP naming this user comes through
	 * receiveMsg.
	 */
	public void standUp()
    {
        Msg msg = new Msg();
        msg.m_strText = m_sUserName;
        msg.m_nOper = Msg.MSG_STAND_UP;
        sendMsg(msg);
        releaseMsg(msg);
    }	
	
	/**
	 * Uses the English table when the STRING_OK resource is exactly "OK", otherwise m_nVoice;
	 * nSeat runs from 0 to 4, with 4 the user.
	 */
	public int getGender(int nSeat)
	{
		if (Settings.m_Resources.getString(R.string.STRING_OK).compareTo("OK") == 0)
			return m_nEnglishVoice[nSeat];
		else
			return m_nVoice[nSeat];
	}
	
	/**
	 * Stores nGender in the table for the current language. For seat 4 it also sets m_nGender and
	 * announces it with sendGender, which reads the stored value back and draws a random voice
	 * when it is GENDER_MAX or more; the preview sound plays only for a real voice id.
	 */
	public void setGender(int nGender, int nSeat)
	{
		if (Settings.m_Resources.getString(R.string.STRING_OK).compareTo("OK") == 0)
			m_nEnglishVoice[nSeat] = nGender;
		else
			m_nVoice[nSeat] = nGender;
        if (nSeat == 4)
        {
            m_nGender = nGender;
            if (m_nGender >= GENDER_MAX)
            {
            	m_nGender = Settings.rand.nextInt(GENDER_MAX);
            }
            sendGender();
        }
        if (nGender < GENDER_MAX)
        	Settings.m_GameView.playSound(SOUND_HU, nGender);
	}	
	
	/**
	 * Sends the name and a concrete voice, drawn at random when the stored choice is GENDER_MAX or
	 * more, and attaches MSG_VERSION in m_msgList.
	 */
	public void login()
    {
        Msg msg = new Msg();
        msg.m_strText = m_sUserName;
        msg.m_nOper = Msg.MSG_LOGIN;
        m_nGender = getGender(4);
        if (m_nGender >= GENDER_MAX)
		{
        	m_nGender = Settings.rand.nextInt(GENDER_MAX);
		}
        msg.m_nNumber = m_nGender;
        msg.m_msgList.add(Msg.MSG_VERSION);
        sendMsg(msg);
        releaseMsg(msg);
    }	
	
	/**
	 * Sends the resolved voice in m_nNumber, the difficulty in m_nPai and the score in m_nMoney.
	 */
	public void sendGender()
    {
        Msg msg = new Msg();
        msg.m_nOper = Msg.MSG_GENDER;
        m_nGender = getGender(4);
        if (m_nGender >= GENDER_MAX)
		{
        	m_nGender = Settings.rand.nextInt(GENDER_MAX);
		}
        msg.m_nNumber = m_nGender;
        msg.m_nPai = m_nDifficulty;
        msg.m_nMoney = m_nScore;
        sendMsg(msg);
        releaseMsg(msg);
    }	
	
	/**
	 * Every outgoing message goes through the connection chosen by m_nConnectID.
	 */
	public void sendMsg(Msg pMsg)
	{
		getClient().send(pMsg);
	}
	
	/**
	 * Sends the picture as PNG bytes only while seated; any failure while compressing or sending
	 * is ignored.
	 */
	public void sendImage()
    {
        if (m_Image != null && m_nSeat >= 0)
        {
            try
			{
                Msg msg = new Msg();
                msg.m_nOper = Msg.MSG_UPDATE_IMAGE;
                msg.m_nNumber = m_nSeat;
                ByteArrayOutputStream os = new ByteArrayOutputStream();
                m_Image.compress(Bitmap.CompressFormat.PNG, 100, os);
                msg.m_Data = os.toByteArray();
                sendMsg(msg);
                releaseMsg(msg);
            }
			catch (Exception ex)
			{

            }
        }
    }	
	
	/**
	 * Requests the seat with score in m_nPai, money in m_nMoney and the picture as PNG bytes, then
	 * sends the voice. m_nSeat is set only when a MSG_SIT_DOWN naming this user comes back.
	 */
	public void sitDown(int nSeat)
    {
        Msg msg = new Msg();
        msg.m_strText = m_sUserName;
        msg.m_nNumber = nSeat;
        msg.m_nPai = m_nScore;
        msg.m_nMoney = m_nMoney;
        msg.m_nOper = Msg.MSG_SIT_DOWN;
        if (m_Image != null)
        {
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            m_Image.compress(Bitmap.CompressFormat.PNG, 100, os);
            msg.m_Data = os.toByteArray();
        }
        sendMsg(msg);
        releaseMsg(msg);
        sendGender();
    }	
	
	/**
	 * Updates the user's own player in the mirrored table before sending, so the local view shows
	 * the new values at once.
	 */
	public void sendMoney()
    {
        Msg msg = new Msg();
        msg.m_nNumber = m_nSeat;
        msg.m_nMoney = m_nMoney;
        msg.m_nPai = m_nScore;
        if (m_nSeat >= 0)
        {
            m_Table.getPlayer(m_nSeat).m_nScore = m_nScore;
            m_Table.getPlayer(m_nSeat).Money = m_nMoney;
        }
        msg.m_nOper = Msg.MSG_UPDATE_SCORE;
        sendMsg(msg);
        releaseMsg(msg);
    }	
	
	public DirectClient getClient()
	{
		return getClient(m_nConnectID);
	}
	
	public DirectClient getClient(int nID)
	{
		return m_RemoteConnect[nID];
	}
	
	public DirectConnect getConnect()
	{
		return getConnect(m_nConnectID);
	}
	
	/**
	 * Returns the DirectConnect held by that slot's DirectClient; MSG_REQUEST_SERVER and
	 * MSG_CONFIRM_SERVER store the server name on it.
	 */
	public DirectConnect getConnect(int nID)
	{
		return m_RemoteConnect[nID].m_Connect;
	}
	
	public boolean isRemote()
	{
		return m_nConnectID != DIRECT_CLIENT;
	}
	
	/**
	 * Returns to the local connection and marks it logged in, as the constructor does.
	 */
	public void useLocal()
	{
		m_nConnectID = DIRECT_CLIENT;
		m_bLogin = true;
	}
	
	public void releaseMsg(Msg msg)
	{
		
	}

	/**
	 * Handles a press: nothing happens while any dialog is open. The press first clears a finish
	 * or level banner, then for a seated user tries the chi-choice strip, player pictures, and
	 * finally the user's own tiles, showing the actions possible for the tile pressed.
	 */
	public void hitTest(PointF point, boolean bBegin)
    {
	    if (Settings.m_GameView.m_aDialogs.size() <= 0)
	    {
	        if (m_Table.m_Status == Table.ST_GAMEOVER && m_Table.m_sFinish != null && m_Table.m_sFinish.length() > 0)
	        {
	            m_Table.m_sFinish = "";
	        	Settings.m_GameView.redraw();
            }
            else if (m_Table.m_sLevel != null && m_Table.m_sLevel.length() > 0)
            {
            	m_Table.m_sLevel = "";
            	Settings.m_GameView.redraw();
            }
	        int i;
	        float ratio;
	        RectF rect;
	        if (m_nSeat >= 0)
	        {
                if (m_Table.m_nAskPai > 0)
                {
                	ratio = Settings.m_GameView.m_TablePosition.m_nHandRatio;
                    RectF rectAsk = m_Table.getPlayer(m_Table.m_CurPlayer).getAskPaiRect();
                    rect = new RectF(rectAsk.right + 10.0f * ratio,
                                    Settings.m_GameView.m_TablePosition.m_HandRect[4].top - 40.0f * ratio,
                                    rectAsk.right + 10.0f * ratio + Settings.m_GameView.m_TablePosition.m_HandRect[4].width(),
                                    Settings.m_GameView.m_TablePosition.m_HandRect[4].top);
                    if (rect.contains(point.x, point.y))
                    {
                        // Each choice in the strip is 60 * ratio wide; with ratio 1, a press 130
                        // pixels from the strip's left edge picks index 2.
                        int nIndex = (int) Math.floor((point.x - rect.left) / (60.0f * ratio));
                        if (nIndex >= 0 && nIndex < m_Table.getChiTypeCount())
                        {
                            m_Table.selectChiType(nIndex);
                            Settings.m_GameView.redrawRect(rect);
                            Settings.m_GameView.showChi();
                            return;
                        }
                    }
                }
                for (i = 0; i < 4; i++)
				{
                    Player player = m_Table.getPlayer(i);
                    if (player.hitTestImage(point))
                    {
                    	String sInfo = player.getInfo();
                        if (sInfo.compareTo(m_Table.m_sChat) != 0 || m_Table.m_tChat <= 0)
                        {
                        	m_Table.m_sChat = player.getInfo();
                        	Settings.m_GameView.redraw();
                        }
                        // The info bubble lasts 2000 ms from the latest press, so pressing the
                        // same picture again extends it without a redraw.
                        m_Table.m_tChat = new Date().getTime() + 2000L;
                        break;
                    }
				}
                // Tiles react only on this user's turn, in manual play, and while status is none
                // of game over, waiting or new table.
                if (m_Table.m_Status != Table.ST_GAMEOVER 
                    && m_Table.m_Status != Table.ST_WAITING 
                    && m_Table.m_Status != Table.ST_NEWTABLE
                    && m_nSeat == m_Table.m_CurPlayer
                    && m_Auto == 0)
                {
                    int nOldSelect = m_Table.getPlayer(m_nSeat).m_SelectPai;
                    int pai = m_Table.getPlayer(m_nSeat).hitTest(point, bBegin);
                    if (pai != 0)
                    {
                        // In double-press mode a press that leaves the selection unchanged
                        // discards the tile at once instead of asking.
                        if (m_nThrowType == THROWTYPE_DOUBLE && bBegin && nOldSelect == m_Table.getPlayer(m_nSeat).m_SelectPai)
                        {
                            //discard
                            Settings.m_GameView.onReng();
                            return;
                        }
                        Settings.m_GameView.m_nType = 0;
                        if (m_Table.getWild() != pai)
                        {
                            // Any tile except the wild one gets the discard choice WAITING_DISCARD. Gang
                            // choices are offered only when status is ST_ZIMO or ST_GANGCI.
                            Settings.m_GameView.m_nType |= Msg.WAITING_DISCARD;
                        }
                        Settings.m_GameView.m_nPai = pai;
                        if (m_Table.getPlayer(m_nSeat).canHu(0) != 0)
                        {
                            // For a self hu this path stores the last drawn tile in m_nLastPai,
                            // while m_nPai keeps the tile pressed.
                            Settings.m_GameView.m_nLastPai = m_Table.getPlayer(m_nSeat).InHand.getAt(m_Table.getPlayer(m_nSeat).m_LastPai);
                            Settings.m_GameView.m_nType |= Msg.WAITING_ZIMO;
                        }
                        if (m_Table.m_Status == Table.ST_ZIMO || m_Table.m_Status == Table.ST_GANGCI)
                        {
                            if (m_Table.getPlayer(m_nSeat).canAnGang(pai) != 0)
                            {
                                Settings.m_GameView.m_nType |= Msg.WAITING_ANGANG;
                            }
                            if (m_Table.getPlayer(m_nSeat).canMingGang(pai) != 0)
                            {
                                Settings.m_GameView.m_nType |= Msg.WAITING_MINGGANG;
                            }
                        }
                        // The question appears at the press point, showing every bit set in
                        // m_nType.
                        Settings.m_GameView.showSelfQuestion(point);
                    }
                }
            }
	    }
    }
    
    /**
     * Dialogs come first, then buttons, then the tile-display area while status is ST_GAMEOVER. In
     * THROWTYPE_PUSH, a tile is discarded on release over the hand.
     */
    public void hitTestEnd(PointF point)
    {
        if (Settings.m_GameView.m_aDialogs.size() > 0)
        {
            Settings.m_GameView.hitTestDialog(point);
            return;
        }
        else if (Settings.m_GameView.hitTestButton(point))
        {
            return;
        }
        else if (m_Table.m_Status == Table.ST_GAMEOVER)
        {
            RectF rect = Settings.m_GameView.m_TablePosition.m_DiPaiRect;
            if (rect.contains(point.x, point.y))
            {
                Settings.m_GameView.showDiPai();
                return;
            }
        }
        // Push mode discards on release only under the same turn and status rules as hitTest, and
        // only when the player's hitTestEnd accepts the point.
        if (m_nSeat >= 0)
        {
            if (m_Table.m_Status != Table.ST_GAMEOVER
                && m_Table.m_Status != Table.ST_WAITING
                && m_Table.m_Status != Table.ST_NEWTABLE
                && m_nSeat == m_Table.m_CurPlayer && m_nThrowType == Client.THROWTYPE_PUSH
                && m_Table.getPlayer(m_nSeat).hitTestEnd(point))
            {
                //discard
                Settings.m_GameView.onReng();
            }
        }
    }
}
