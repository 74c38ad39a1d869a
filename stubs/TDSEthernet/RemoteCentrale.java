// Stand-in for another central unit: nothing is sent over the network; each call is printed on
// standard output.
package TDSEthernet;

import IxsaZa.AudZone;
import IxsaZa.TTAddress;

import Main.TDSMain;
import Main.UByte;

import TDSInterfaces.Centrale;

public class RemoteCentrale implements Centrale
{

int mNr;

public RemoteCentrale(int nr)
{
  mNr = nr;
}

public void Do(TTAddress adr, int cmd, byte act, byte lvl, byte opt, byte[] data)
{
  System.out.println("cu "+mNr+" do "+adr.GetLogString()+" "+cmd+" "+UByte.ByteToShort(act)+" "+UByte.ByteToShort(lvl)+" "+UByte.ByteToShort(opt));
}

public void Report(TTAddress adr)
{
  System.out.println("cu "+mNr+" report"+UByte.ToString(((AudZone) TDSMain.cu.devices.get(adr)).GetCCTOutputReport((byte) 0)));
}
}
