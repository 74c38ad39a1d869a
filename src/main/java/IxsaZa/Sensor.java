/*
 * Base of the sensors the LCD keys act on. Do turns key actions into changes of the override
 * target, preset, power, mode or speed mode, then has the subclass recheck its output, saves the
 * sensor in the backup and reports the change. The heat and cool sets of outputs give getAction,
 * and niveau is shown through the subclass's getLvlString.
 */
package IxsaZa;

import Main.TDSMain;

import java.util.Vector;

public abstract class Sensor extends TTDevice
{

public byte mInterfCalc, mInterfTiming, mType, mActPreset, mMode, mSpeedMode, mDirection, mHAction, mCAction;
public boolean mPower, ForceRecal;
public short mORTarget, mPrevTarget, niveau;
public Vector mHeat = new Vector(), mCool = new Vector(); //TTFncSet's

protected abstract boolean CheckOutput();

public abstract void UpdateValueShort(short val);

public abstract int getSensMax();

public abstract String getLvlString(short value, boolean delta);

public void getTarget()
{
  // With the power off the previous target becomes 0.
  if (mPower) mPrevTarget = mORTarget;
  else mPrevTarget = 0;
}

public byte getAction()
{
  // Heating wins when outputs of both sets are on.
  if (IsOn(mHeat)) return 1;
  if (IsOn(mCool)) return 2;
  return 0;
}

private boolean IsOn(Vector outputs)
{
  for (int i = 0; i < outputs.size(); i++)
    if (((TTFncSet) outputs.get(i)).mOutp.toestand != 0) return true;
  return false;
}

public String ErrorString(short value)
{
  // Only the low byte of the value is shown, so 0x7FFA gives ERR250.
  return "ERR"+(value & 0xff);
}

public String getSensName16()
{
  if (name.length() > 16) return name.substring(0, 16);
  return name;
}

public String getSensVal16()
{
  return getLvlString(niveau, false);
}

public String getSettingString()
{
  return adr.centrale+";"+adr.number+";"+name+";"+mActPreset+";"+mORTarget;
}

/**
 * de toetsen van het LCD
 */
public boolean Do(int cmd, byte act, byte lvl, byte opt, byte[] data)
{
  switch (act)
  {
  case 21:
    // The target stays within 0 and getSensMax and moves by one a press.
    if (mORTarget < getSensMax()) mORTarget++;
    break;
  case 22:
    if (mORTarget > 0) mORTarget--;
    break;
  case 25: case 26: case 93:
    mActPreset = act;
    break;
  case 104:
    mPower = !mPower;
    break;
  case 30:
    // Mode and speed mode cycle 0, 1, 2, 3 and then back to 0.
    mMode = (byte) ((mMode+1) % 4);
    break;
  case 31:
    mSpeedMode = (byte) ((mSpeedMode+1) % 4);
    break;
  default:
    // An unknown action returns false, with nothing saved or reported.
    return false;
  }
  CheckOutput();
  TDSMain.cu.mBackUp.push(this);
  UpdateParents((short) 4);
  return true;
}
}
