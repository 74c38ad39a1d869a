package TDSInterfaces;

import IxsaZa.TTAddress;

/**
 * Another central unit of the installation.
 */
public interface Centrale
{
  void Do(TTAddress adr, int cmd, byte act, byte lvl, byte opt, byte[] data);

  void Report(TTAddress adr);
}
