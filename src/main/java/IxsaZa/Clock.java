/*
 * A daemon thread, started by the constructor, wakes at each whole minute and tells the parents of
 * the change. When the time reads 00:00 it also runs the maintenance of the unit held in
 * TDSMain.cu.
 */
package IxsaZa;

import Main.TDSMain;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Clock extends TTDevice implements Runnable
{

public Clock(byte cen)
{
  name = "Clock";
  adr = new TTAddress(cen, (byte) 0, (short) 1);
  Thread t = new Thread(this, "Clock");
  t.setDaemon(true);
  t.start();
}

public String getTime()
{
  return new SimpleDateFormat("HH:mm").format(new Date());
}

public String getDate()
{
  return new SimpleDateFormat("dd/MM/yyyy").format(new Date());
}

// at each new minute the parents are told, at midnight the maintenance runs
public void run()
{
  while (true) {
    // The sleep lasts the rest of the current minute, so at 12:00:45.300 it waits 14700 ms and
    // wakes on the boundary; an interrupt ends the thread.
    try { Thread.sleep(60000 - System.currentTimeMillis() % 60000); } catch (InterruptedException e) { return; }
    UpdateParents((short) 1);
    if (getTime().equals("00:00")) TDSMain.cu.mMaintenance.DoMaintenance();
  }
}
}
