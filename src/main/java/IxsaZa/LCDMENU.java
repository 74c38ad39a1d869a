/*
 * Lets an LCD's keys step through the LCD's sensor list and pick one. mIndex points into
 * mLCD.mSensList, getLine shows the name or value of the sensor there, and Do turns key actions
 * into moving, choosing or leaving the menu. Reset puts mIndex back on the LCD's current sensor
 * and clears the menu state.
 */
package IxsaZa;

/**
 * Menu of an LCD: picks one of its sensors.
 */
public class LCDMENU extends TTDevice
{

	LCD mLCD;
	int mIndex = 0;
	public byte mMenuState = 0;

	public LCDMENU(LCD lcd)
	{
		mLCD = lcd;
		name = lcd.name;
		adr = lcd.adr;
	}

	public int CalcFirstSensIndex() {
		mIndex = mLCD.mSensList.indexOf(mLCD.mSensor);
		// A current sensor that is not in the list gives -1, which would index out of range, so
		// the menu starts at the first entry.
		if (mIndex == -1) mIndex = 0;
		return mIndex;
	}

	public void Reset() {
		CalcFirstSensIndex();
		mMenuState = 0;
	}

	public String getLine(byte index) {
		if (mLCD.mSensList.size() == 0) return "";
		Sensor sens = (Sensor)mLCD.mSensList.get(mIndex);
		if (index == 1) return sens.getSensName16();
		return sens.getSensVal16();
	}

	public boolean Do(int cmd,byte act,byte lvl,byte opt,byte[] data) {
		int size = mLCD.mSensList.size();
		// MENU on an empty list leaves the menu as MENU_struct does, since there is no sensor to
		// choose.
		if (act == LCD.MENU_struct || (act == LCD.MENU && size == 0)) {
			mLCD.HideMenuStruct();
		} else if (act == LCD.MENU) {
			mLCD.setActiveDevice((Sensor)mLCD.mSensList.get(mIndex));
		} else if ((act == LCD.UP || act == LCD.DOWN) && size > 0) {
			// UP chooses the previous sensor and DOWN the next, wrapping around
			mIndex = (mIndex + (act == LCD.UP ? size-1 : 1)) % size;
			UpdateParents((short)1);
		}
		return true;
	}
}
