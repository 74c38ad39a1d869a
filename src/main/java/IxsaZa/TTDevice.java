package IxsaZa;

import TDSBus.Bus;

import TDSQueue.TDSUpdateQueue;

import java.util.Vector;

/**
 * Base of every device; a plain TTDevice is an on/off output.
 */
public class TTDevice
{

public String name;
public TTAddress adr;
public byte mError, toestand;
Vector mParents = new Vector(); //devices to tell of a change

public boolean Do(int cmd, byte act, byte lvl)
{
  return Do(cmd, act, lvl, (byte) 0, null);
}

public boolean Do(int cmd, byte act, byte lvl, byte opt)
{
  return Do(cmd, act, lvl, opt, null);
}

public boolean Do(int cmd, byte act, byte lvl, byte opt, byte[] data)
{
  toestand = lvl;
  SendMsg((byte)14, (byte)0, new byte[] {toestand});
  UpdateParents((short) 1);
  return true;
}

public void SendMsg(byte cmd, byte info, byte[] data)
{
  Bus.Send(adr, cmd, info, data);
}

public void SendMsg(byte cmd, byte info)
{
  SendMsg(cmd, info, GetMsgData(cmd, info));
}

public byte[] GetMsgData(byte cmd, byte info)
{
  return new byte[] {mError, toestand};
}

public void AddParent(TTDevice dev)
{
  mParents.add(dev);
}

public void RemoveParent(TTDevice dev)
{
  mParents.remove(dev);
}

public void UpdateParents(short set)
{
  Object[] parents = mParents.toArray();
  for (int i = 0; i < parents.length; i++)
    ((TTDevice) parents[i]).ChildChanged();
  TDSUpdateQueue.push(this);
  UpdateCentralUnits();
}

public void ChildChanged()
{
}

protected void UpdateCentralUnits()
{
}

public void Initialize()
{
}

/**
 * true als de uitgang aan staat en het niveau niet 0 is, of uit staat en het niveau 0 is
 */
public boolean IsState(TTFncSet fs, boolean fb)
{
  return (toestand != 0) == (fs.mLvl != 0);
}
}
