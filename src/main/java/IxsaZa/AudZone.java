/*
 * Models an audio zone whose state toestand is 37, 36 or one of eight input states, each mapped by
 * ToestandToInput to a slot in mInputs. Do translates key actions into a zone message and source
 * commands, forwarding to another central unit when the zone is not local. SetAudioSource records
 * the new state, saves it to backup and detaches the zone from its previous source. IsState and
 * getCondition compare a function set's action with the state, and the report methods pack address
 * and state into byte messages.
 */
package IxsaZa;

import Main.TDSMain;

import TDSInterfaces.Centrale;

import java.util.Enumeration;
import java.util.Iterator;

public class AudZone extends TTDevice
{

boolean mTimed = true;

byte mKind;
public byte mParam; //zone subsystem Param
public AudSource[] mInputs;

public AudZone(byte cen, String dname, short dnbr, byte kind, byte param)
{
  // Eight input slots, indexed by ToestandToInput minus one.
  mInputs = new AudSource[8];
  name = dname;
  adr = new TTAddress(cen, (byte) 31, dnbr);
  mKind = kind;
  mParam = param;
  toestand = 37;

  if (adr.centrale == TDSMain.cu.cpu) {
    byte[] temp = TDSMain.cu.mBackUp.get(adr);
    if (temp!=null) {
      // Only the saved state byte is restored, and only for zones on this central unit.
      toestand = temp[0];
    }
  }
}

public byte ToestandToInput(byte toest)
{
    // States 38 to 42 map to inputs 1 to 5 and 71 to 73 to inputs 6 to 8; anything else gives 0,
    // meaning no input.
    switch (toest)
      {
      case 38: return 1;
      case 39: return 2;
      case 40: return 3;
      case 41: return 4;
      case 42: return 5;
      case 71: return 6;
      case 72: return 7;
      case 73: return 8;
      default: return 0;
    }
}


public boolean Do(int cmd, byte act, byte lvl, byte opt, byte[] data)
{
  if (adr.centrale != TDSMain.cu.cpu) {
    TDSMain.cu.log.Log(5," Activate device "+adr.fnc+":"+adr.number+"  on central unit "+adr.centrale);
    ((Centrale) TDSMain.cu.centrales.get(new Integer(adr.centrale))).Do(adr, cmd, act, lvl, opt, data);
    return true;
  }
  // cmd 3 is only handled for actions 32 and 33
  if ((cmd==3)&&((act != 33)&&(act != 32))) return true;
  byte presetNr = 0;
  byte keyPar = 1;
  // Remaps the action and picks keyPar: 1 by default, 2 for the alternate key actions, 3 for cmd 3
  // on 32 and 33; cmd 0 or 6 on 32, 33 or a source state turns into 37, and 34 toggles between 37
  // and 36.
  switch (act)
  {
  case 32: case 33:
    switch (cmd) {
    case 2: keyPar = 2; break;
    case 3: keyPar = 3; break;
    }
    if ((cmd==0)||(cmd==6)) act = 37;
    break;
  case 34:
    if (toestand!= 37) act = 37;
    else act = 36;
    break;
  case 35:
    keyPar = 2; act = 42; break;
  case 38: case 39: case 40: case 41: case 42: case 71: case 72: case 73:
    if ((cmd==0)||(cmd==6)) act = 37;
    break;
  case 43:
    act = 41; keyPar = 2; break;
  case 44:
    presetNr = lvl;
    break;
  case 47:
    act = 38; keyPar=2; break;
  case 48:
    act = 39; keyPar=2; break;
  case 49:
    act = 40; keyPar=2; break;
  case 74:
    act = 71; keyPar=2; break;
  case 75:
    act = 72; keyPar=2; break;
  case 76:
    keyPar=2; act = 73; break;
  case 88:
    // 88 and 89 repeat the current source state and do nothing while the state is 36 or 37.
    if ((toestand == 36)||(toestand == 37)) return true;
    act = toestand;
    break;
  case 89:
    if ((toestand == 36)||(toestand == 37)) return true;
    act = toestand; keyPar=2;
    break;
  }

  if ((act >= 78)&&(act <= 87)) { //from screen display: 10 audiokeys
    //treat these as preset 0 to 9
    presetNr = (byte)(act - 78);
    TDSMain.cu.log.Log(0," Action = audiokey, pressed, preset nr = "+presetNr);
    act = 44;
  }
  if (act == 46)
  {

    // After this message every other zone with a different mParam is set to state 37.
    SendMsg((byte)14, (byte)0, new byte[] {37, mParam, 2, presetNr});
    // also send the other zones to state 37
    Iterator e = TDSMain.cu.AudZones.iterator();
    while(e.hasNext())
    {
      AudZone az = ((AudZone)e.next());
      if (az.mParam != mParam)
      {
        TDSMain.cu.log.Log(5,"Act:"+adr.GetLogString()+";"+az.adr.GetLogString());
        az.Do(255, (byte)37, (byte)0xFF);
      }
    }
  } else {
  byte Input;
  switch(act)
{case 38:case 39:case 40:case 41:case 42:case 71:case 72:case 73:
      Input = ToestandToInput(act);
      if (Input > 0) {
        if (mInputs[Input-1] != null) {
          AudSource Scr = mInputs[Input-1];
          // Repeating the current source sends command 4 for keyPar 2 and -5 for keyPar 1 instead
          // of reselecting; keyPar 3 sends nothing.
          if (act == toestand) { //when already in this source
            if (keyPar == 2) {
              Scr.ControlSource((byte)4, this);
            } else {
              if (keyPar == 1) {
                Scr.ControlSource((byte)-5, this);
              }
            }
            return true;

          } else {
            SendMsg((byte)14, (byte)0, new byte[] {act, mParam, keyPar, presetNr});
            // The new source registers this zone before SetAudioSource removes it from the old
            // source.
            Scr.ControlSource((byte)1, this);
            SetAudioSource(act);
            return true;
          }
        }
      }
      break;
    }
  /* check if action = preset for a preset based source */
  if (act == 44) {
    Input = ToestandToInput(toestand);
    if (Input > 0) {
      if (mInputs[Input-1] != null) {
        AudSource Scr = mInputs[Input-1];
        TDSMain.cu.log.Log(0,"Sending PRESET to audio source "+Scr.name);
        // A preset goes straight to the selected source as command 5 plus the number, so preset 3
        // sends 8, and no zone message is sent.
        Scr.ControlSource((byte)(5+presetNr), this);
        return true;
      }
    }
  }
  /* end preset based source */
    SendMsg((byte)14, (byte)0, new byte[] {act, mParam, keyPar, presetNr});
  }
  // Also reached after action 46 and the generic message; actions that are not states leave
  // toestand unchanged.
  SetAudioSource(act);
  return true;
}


public void SetAudioSource(byte act) {
  byte oldState = toestand;
  switch(act)
  {
  case 36:
    toestand = 36;
    break;
  case 37:
    toestand = 37;
    break;
  case 38:
    toestand = 38;
    break;
  case 39:
    toestand = 39;
    break;
  case 40:
    toestand = 40;
    break;
  case 41:
    toestand = 41;
    break;
  case 42:
    toestand = 42;
    break;
  case 71:
    toestand = 71;
    break;
  case 72:
    toestand = 72;
    break;
  case 73:
    toestand = 73;
    break;
  }
  // On a real change the parents are told, the state is backed up, and the zone leaves the source
  // of the old state, which sends command 2 to that source if no zone is left.
  if (oldState!=toestand) {
    TDSMain.cu.log.Log(0, "In SetAudioSource van audio zone, oldState != act ");
    UpdateParents((short) 1);
    TDSMain.cu.mBackUp.push(this);
    byte Input = ToestandToInput(oldState);
    if (Input > 0) {
      if (mInputs[Input-1] != null) {
        AudSource Scr = mInputs[Input-1];
          Scr.RemoveZone(this);
      }
    }
  }
}


/**
 * true als kringtoestand overeenkomt
 */
public boolean IsState(TTFncSet fs, boolean fb)
{
  // mError 3 makes every state check succeed.
  if (mError == 3) return true;
  switch (fs.mAct)
  {
    case 32:
    case 33:
    case 35:
    case 43:
    case 47:
    case 48:
    case 49:
    case 74:
    case 75:
    case 76:
    case 77:
    case 78:
    case 79:
    case 80:
    case 81:
    case 82:
    case 83:
    case 84:
    case 85:
    case 86:
    case 87:
    case 88:
    case 89:
      // Momentary key actions never match as feedback but always match otherwise.
      if (fb) {
          return (false);
      } else return (true);
    case 46:
      if ((toestand == 37)||(toestand == 46)) return true;
      else return false;
    default:
      if (fs.mAct == toestand) return true; //source selection
      // 36 and 34 match any state except 37.
      if ((fs.mAct == 36)||(fs.mAct == 34)) {
        if (toestand != 37) return true;
        else return false;
      } else return false;
    }
}


public byte[] GetCCTOutputReport(byte info)
{
  byte[] mess = new byte[7];
  mess[0] = 16;
  mess[1] = adr.centrale;
  mess[2] = adr.fnc;
  // The number is sent big-endian in bytes 3 and 4.
  mess[3] = (byte) ((adr.number & 0xff00) >> 8);
  mess[4] = (byte) (adr.number & 0xff);
  mess[5] = mError;
  mess[6] = toestand;
  return mess;
}


public byte[] GetMsgData(byte cmd, byte info)
{
  if (cmd == -14)
  {
    byte[] mess = new byte[5];
    mess[0] = adr.fnc;
    // The central unit goes in the high nibble and the high byte of the number in the low nibble;
    // centrale 2 with number 0x0105 gives 0x21 and 0x05.
    mess[1] = (byte) (adr.centrale<<4 | ((adr.number & 0xff00) >> 8));
    mess[2] = (byte) (adr.number & 0xff);
    mess[3] = mError;
    mess[4] = toestand;
    return mess;
  }
  else
  {
    byte[] mess = new byte[3];
    mess[0] = adr.fnc;
    // The short form sends the number minus one, so zone 5 is sent as 4.
    mess[1] = (byte) (adr.number-1);
    mess[2] = toestand;
    return mess;
  }
}


protected void UpdateCentralUnits()
{
  // Only the owning central unit reports the zone, to every known centrale.
  if (adr.centrale == TDSMain.cu.cpu) {
    Enumeration e = TDSMain.cu.centrales.elements();
    while(e.hasMoreElements())
    {
      Centrale c = (Centrale) e.nextElement();
      c.Report(adr);
    }
  }
}


public void Initialize()
{
  if (TDSMain.cu.cpu==adr.centrale) {
    UpdateParents((short) 1);
  }
}



public boolean getCondition(TTFncSet fs, byte con)
{
  // A nonzero level in the function set asks for the state to equal fs.mAct; zero asks for it to
  // differ.
  boolean fsLvl = (fs.mLvl!=0);
  boolean ActCheck = false;
  if (toestand == fs.mAct) ActCheck = true;
  synchronized (this)
  {
    if (fsLvl) return (ActCheck);
    return (!ActCheck);
  }
}

}
