/*
 * An alarm or message device. Do sets the state from the level, adds the message to or removes it
 * from each LCD of this central unit, then tells the parents. GetMsgData builds the Screen alarm
 * frame only for cmd 0 with info 1.
 */
package IxsaZa;

import Main.TDSMain;

import java.util.Enumeration;

public class Message extends TTDevice
{

public boolean mMessage; //true a plain message, false an alarm
public String mText1 = "", mText2 = "";
public byte mBeeps;

public Message(byte cen, String dname, short dnbr)
{
  name = dname;
  adr = new TTAddress(cen, (byte) 54, dnbr);
}

public byte LineCount()
{
  // An empty second line counts as absent, so a message with one line reports 1.
  if (mText2.length() > 0) return 2;
  return 1;
}

public String getLine(byte i)
{
  if (i == 1) return mText1;
  return mText2;
}

public byte[] GetMsgData(byte cmd, byte info)
{
  if ((cmd != 0)||(info != 1)) return super.GetMsgData(cmd, info);
  // the alarm for a Screen: number high and low byte, beeps, then the first line
  byte[] text = mText1.getBytes();
  // For number 258, 3 beeps and text "Frost" the frame is 1, 2, 3 and then the five text bytes.
  byte[] mess = new byte[text.length+3];
  mess[0] = (byte) (adr.number >> 8);
  mess[1] = (byte) (adr.number & 0xff);
  mess[2] = mBeeps;
  System.arraycopy(text, 0, mess, 3, text.length);
  return mess;
}

public boolean Do(int cmd, byte act, byte lvl, byte opt, byte[] data)
{
  // Any non-zero level switches the alarm on; LCDs on other central units are left alone.
  toestand = (byte) ((lvl != 0) ? 1 : 0);
  Enumeration e = TDSMain.cu.devices.elements();
  while (e.hasMoreElements()) {
    Object o = e.nextElement();
    if ((o instanceof LCD)&&(((LCD) o).adr.centrale == TDSMain.cu.cpu)) {
      if (lvl != 0) ((LCD) o).addAlarm(this);
      else ((LCD) o).removeAlarm(this);
    }
  }
  UpdateParents((short) 1);
  return true;
}
}
