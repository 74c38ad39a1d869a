/*
 * Tracks which audio zones are using one source and sends control commands for it as message type
 * 14, addressing the source as 128+mParam-1. A zone is registered when it starts the source with
 * command 1 or -5 and is removed through RemoveZone, after which CheckSource sends command 2 once
 * no zone is left.
 */
package IxsaZa;

import Main.TDSMain;

import java.util.Vector;

public class AudSource extends TTDevice
{

boolean mTimed = true;

public byte mParam; //zone subsystem Param
/**
 * Holds each zone at most once, since both adding and removing check contains first.
 */
Vector ZonesInUse = new Vector(); //vector with pointers to audiozones

public AudSource(byte cen, String dname, short dnbr, byte param)
{
  name = dname;
  adr = new TTAddress(cen, (byte) 119, dnbr);
  mParam = param;
  TDSMain.cu.log.Log(0,"New aud source, name = "+dname+", nr = "+dnbr+", param = "+param);
  mError = 0;
  toestand = -1;
}


public void ControlSource(byte Cmd, AudZone zone) {
  SendMsg((byte)14, (byte)0, new byte[] {-1, (byte)(128+mParam-1), Cmd});
  if ((Cmd==1)||(Cmd==-5)) {//only the start commands
    if (!ZonesInUse.contains(zone)) {
      TDSMain.cu.log.Log(0,"Adding zone "+zone.name+" to zonesinuse for source "+name);
      ZonesInUse.addElement(zone);
    }
  }
}

public void RemoveZone(AudZone zone) {
  if (ZonesInUse.contains(zone)) {
    TDSMain.cu.log.Log(0,"Removing zone "+zone.name+" from zonesinuse for source "+name);
    ZonesInUse.remove(zone);
  }
  CheckSource();
}

public void CheckSource() {
  if (ZonesInUse.isEmpty()) {
    TDSMain.cu.log.Log(0,"Zonesinuse for source "+name+" is empty, stopping zone");
    SendMsg((byte)14, (byte)0, new byte[] {-1, (byte)(128+mParam-1), 2});
  }
}

public void SetSourceInfo(byte[] msgdata) {
  // The first two bytes are logged as numbers and the rest as characters; a message shorter than
  // two bytes gives a negative array size and throws.
  char[] strdata = new char[msgdata.length-2];
  for (int i = 0; i < strdata.length; i++)
    strdata[i] = (char) (msgdata[i+2] & 0xff);
  TDSMain.cu.log.Log(0,"Source "+msgdata[0]+" "+msgdata[1] + " " + new String(strdata));}

}
