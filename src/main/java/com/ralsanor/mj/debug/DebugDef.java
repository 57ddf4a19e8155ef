package com.ralsanor.mj.debug;

/**
 * Every field is a compile-time constant, so readers copy its value at build time; recompile any
 * class using a flag after changing it.
 */
public class DebugDef {
	//#######################################################################
	//file debug prop

	//是否为release, 在release版本中为true
	public static final boolean RELEASE_MODE = true;
	//端口基数: 8888
	public static final int PORT_BASE = 8888;
	
	//#######################################################################
	//game client debug prop
	public static final boolean _DEBUG = false;	//debug version
	public static final boolean _DEBUG_NODISPLAY = false;
	public static final boolean _DEBUG_AUTO = false;
	public static final boolean _DEBUG_SHOW_ALL = false;
	public static final boolean _DEBUG_HAND = false;
	public static final boolean DEBUG_GOLD = false;
	
	//#######################################################################
	//game server debug prop
	public static final boolean DEBUG_GAME = false;
	public static final boolean SHOW_NO_HUN = false;		/* 是否显示未胡牌的手牌*/
	/**
	 * Unlike the other server flags, this one is on while RELEASE_MODE is true.
	 */
	public static final boolean SHOW_EAT_HISTORY = true;	//yes, always show eat history
	
}
