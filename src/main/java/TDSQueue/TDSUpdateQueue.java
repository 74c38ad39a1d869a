package TDSQueue;

import IxsaZa.TTDevice;

import Main.UByte;

/**
 * Reports each change to the GUI side, which standard output stands in for.
 */
public class TDSUpdateQueue
{

public static void push(TTDevice dev)
{
  System.out.println("update "+dev.adr.GetLogString()+UByte.ToString(dev.GetMsgData((byte) -14, (byte) 0)));
}
}
