// Stand-in for the device bus: no bus is reached; each frame is printed on standard output as
// "bus <adr> <cmd> <info> <data bytes>".
package TDSBus;

import IxsaZa.TTAddress;

import Main.UByte;

public class Bus
{

public static void Send(TTAddress adr, byte cmd, byte info, byte[] data)
{
  System.out.println("bus "+adr.GetLogString()+" "+UByte.ByteToShort(cmd)+" "+UByte.ByteToShort(info)+UByte.ToString(data));
}
}
