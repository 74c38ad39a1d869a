/*
 * Address made of central unit, function and number. It keys the device and backup tables, so
 * equals and hashCode use all three fields.
 */
package IxsaZa;

public class TTAddress
{

public byte centrale, fnc;
public short number;

public TTAddress(byte cen, byte fnc, short nr)
{
  centrale = cen;
  this.fnc = fnc;
  number = nr;
}

public String GetLogString()
{
  return centrale+"."+fnc+"."+number;
}

public boolean equals(Object o)
{
  if (!(o instanceof TTAddress)) return false;
  TTAddress a = (TTAddress) o;
  return (a.centrale == centrale)&&(a.fnc == fnc)&&(a.number == number);
}

public int hashCode()
{
  return (centrale*256+fnc)*65536+number;
}
}
