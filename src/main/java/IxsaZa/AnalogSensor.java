/*
 * Turns a raw analog reading into a level, switches the first attached output against a target,
 * and formats the level for a six-character display. The constructor restores saved settings for
 * sensors on this central unit. UpdateValueShort scales each reading, flags errors, runs
 * CheckOutput and reports the changed fields to the parents. getIntDspVal maps a level onto the
 * mMin..mMax range chosen by mSignal, and getLvlString turns that into text with the unit.
 */
package IxsaZa;

import Main.TDSMain;
import Main.UByte;

public class AnalogSensor extends Sensor
{

/**
 * mSignal selects the input scale: 0 and 1 span 0..1023, 2 spans 0..900 and 3 spans 180..900.
 */
public byte  mSignal = 0x00, mDecimals = 0;
public String  mUnit = "";
public float mMin = 0.0f, mMax = 0.0f;

/**
 * voor vochtsensoren worden de rekeninterface en de timinginterface ingesteld
 */

public AnalogSensor(byte cen, String dname, short dnbr, byte type)
{
  name = dname;
  adr = new TTAddress(cen, (byte) 20, dnbr);
  if (type==102) 
  {
    mInterfCalc = 3;
    mInterfTiming = 6;    
  }
  mType = 7;
  mActPreset = 26;
  mPower = true;

  if (adr.centrale == TDSMain.cu.cpu) {
    byte[] temp = TDSMain.cu.mBackUp.get(adr);
    if (temp!=null) {
      // Backup bytes are applied only when their first byte matches this type, 7; the target is
      // rebuilt big-endian from bytes 5 and 6, so 0x01 and 0x2C give 300.
      if (temp[0]==mType) {
        mActPreset = temp[1];
        mMode = temp[2];
        mSpeedMode = temp[3];
        if (temp[4] == 0)
          mPower = false;
        else
          mPower = true;
        mORTarget = (short)((UByte.ByteToShort(temp[5])*256)+UByte.ByteToShort(temp[6]));
        mDirection = temp[7];
      }
    } else {
      TDSMain.cu.log.Log(1,"No backup found for vochtsensor: "+name);
    }
  }
}

protected boolean CheckOutput()
{
  // Only the first function set in mHeat is driven; with none, nothing is switched and false is
  // returned.
  if (mHeat.size()==0) return false;
  getTarget();
  if (niveau > 1023) {
    TDSMain.cu.log.Log(5,"Act:"+adr.GetLogString()+";"+((TTFncSet)mHeat.get(0)).mOutp.adr.GetLogString());
    ((TTFncSet)mHeat.get(0)).Activate(0);
  } else {
    // Below the target the output is driven to 255, at or above it to 0; levels above 1023 are out
    // of range and also give 0.
    if (niveau < mPrevTarget) {
      TDSMain.cu.log.Log(5,"Act:"+adr.GetLogString()+";"+((TTFncSet)mHeat.get(0)).mOutp.adr.GetLogString());
      ((TTFncSet)mHeat.get(0)).Activate(255);
    } else {
      if (niveau >= mPrevTarget) {
        TDSMain.cu.log.Log(5,"Act:"+adr.GetLogString()+";"+((TTFncSet)mHeat.get(0)).mOutp.adr.GetLogString());
        ((TTFncSet)mHeat.get(0)).Activate(0);
      }
    }
  }
  return true;
}

public void UpdateValueShort(short val)
{
  int toUpdate = 0;
  short oldTarget = mPrevTarget;
  byte oldAct = getAction();
  // Keeps the top bits of the reading, so a raw 4092 becomes 1023.
  val>>=2; //delete 2 least significant bits
  niveau = val;
  toUpdate |= 1;
  // On signal 3 a level of 90 or less is replaced by 0x7FFA, which falls in the error range
  // checked next.
  if (mSignal == 3) {
    if (val <= 90) {
      niveau = 0x7FFA;
    }
  }
  if (niveau > 16128) {
    mError = (byte) niveau;
    toUpdate |= 0x100;
  } else { //clear error
    if (mError != 0) {
      mError = 0;
      toUpdate |= 0x100;
    }
  }
  ForceRecal = false; //op 1 keer aangeven
  CheckOutput();
  // Change bits reported to the parents: 1 for the level, 4 for the target, 8 for the action and
  // 0x100 for the error.
  if (oldTarget != mPrevTarget) toUpdate |= 4;
  if (oldAct != getAction()) toUpdate |= 8;
  UpdateParents((short) toUpdate);

}

public int getSensMax()
{
  if ((mSignal == 2)||(mSignal == 3))
    return 900;
  return 1023;
}

public String getLvlString(short value, boolean delta)
{
  synchronized (this)
  {
    if (value >= 16128) {
      return ErrorString(value)+" ";
    }
    if (value > 1023) {
      return "error ";
    }
    String lvl = "";
    //now calc the real value
    int intval = getIntDspVal(value);
    String sign = "";
    // The sign is split off so the digit arithmetic below works on the magnitude.
    if (intval < 0) {
      sign = "-";
      intval = -intval;
    }

    if (mDecimals == 2) {
      int comma = ( ( intval / 10) % 10);
      lvl = "" + (intval / 100) + "." + comma;
      comma = (intval % 10);
      lvl = lvl + comma;
    } else if (mDecimals == 1) {
      int comma = intval % 10;
      lvl = "" + intval / 10 + "." + comma;
    } else {
      lvl = "" + intval;
    }
    // add unit to the string
    lvl = sign + lvl + mUnit;
    // Text longer than six characters, sign and unit included, is replaced by OVERFL.
    if (lvl.length()>6)
      lvl = "OVERFL";
    //overflow of underflow occured for displaying
    if (lvl.length()>6) {
      lvl.substring(0, 5);
    }
    // right-align to 6 characters
    while(lvl.length() < 6)
    {
      lvl = " " + lvl;
    }
    return lvl;
  }
}

/**
 * geeft de waarde die op het scherm moet verschijnen waarbij rekening gehouden
 * wordt met minimum en maximum waarde en met aantal decimalen.
 * Na toepassen van interpolatie en vertaling naar gewenst minimum en maximum,
 * wordt afgerond tot anders aantal decimalen
 */
public int getIntDspVal(short value) {
  float waarde = 0.0f;
  if ((mSignal == 1)||(mSignal == 0)) {
    waarde = ((mMax-mMin) / 1023.0f * value +mMin);
  } else if (mSignal == 2) {
    waarde = ((mMax-mMin) /  900.0f * value +mMin);
  }
  if (mSignal == 3)
    waarde = ((mMax-mMin) /  720.0f * (value - 180) +mMin);
  int intval;
  // The value is kept as a scaled integer, so 3.14159 with two decimals becomes 314.
  if (mDecimals == 2) {
    intval = Math.round(waarde*100.0f);
  } else {
    if (mDecimals==1) {
      intval = Math.round(waarde*10.0f);
      } else 
      { intval = Math.round(waarde); }
    }
  return intval;
}
}// end Class AnalogSensor
