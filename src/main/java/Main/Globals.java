/*
 * Shared static settings and flags read and written across the program, with one helper that
 * interprets the long-press delay setting.
 */
package Main;

import IxsaZa.TTFncSet;

import java.awt.Color;

public class Globals
{
	public static TTFncSet mFncSet;
	public static byte[] IdCode=new byte[6];
	public static byte TempScale=1;
	public static byte Verwarming;
	public static byte Koeling;
	public static short AnalogDelta;
	public static short DeltaHeatCool;
	public static short VriesTemp;
	public static byte HysHum;
	public static byte HysLux;
	public static byte OuptWait;
	public static byte DlaLong;
	public static byte FadeIn;
	public static byte FadeOut;
	public static boolean AutoZomerTijd;
	public static boolean PcTime;
	public static boolean BlinkOnError;
	/**
	 * Ten colour slots, all null until something assigns them.
	 */
	public static Color[] mColors={null,null,null,null,null,null,null,null,null,null};
	
	/**
	 * Returns true when bBool matches whether DlaLong is at most 4; for example DlaLong 5 with
	 * bBool false gives true, and DlaLong 3 with bBool false gives false.
	 */
	public static boolean IsLongPress(boolean bBool)
	{
		if(bBool && DlaLong<=4) return true;
		if(!bBool && DlaLong>4) return true;
		return false;
	}
}
