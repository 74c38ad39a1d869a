/*
 * Keeps one byte record for each device address, both in memory and in backup.ini. The constructor
 * loads the file, get hands out a stored record, and push replaces a device's record and rewrites
 * the whole file. A sensor stores eight setting bytes and other devices only their state; a
 * missing or bad file is logged and leaves the table empty or partly filled.
 */
package Main;

import IxsaZa.Sensor;
import IxsaZa.TTAddress;
import IxsaZa.TTDevice;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * The devices' saved state in backup.ini, a line a device: cen;fnc;nr;b0;b1;...
 */
public class TTBackUp
{
	File mFile = new File("backup.ini");
	Hashtable mRecords = new Hashtable(); //TTAddress to byte[]

	public TTBackUp()
	{
		try {
			BufferedReader br = new BufferedReader(new FileReader(mFile));
			String line;
			while ((line = br.readLine()) != null) {
				String[] f = line.split(";");
				// The first three fields are the address and the rest become the record, so a line
				// with only an address gives an empty record.
				byte[] rec = new byte[f.length-3];
				for (int i = 0; i < rec.length; i++) rec[i] = (byte)Integer.parseInt(f[i+3]);
				mRecords.put(new TTAddress((byte)Integer.parseInt(f[0]), (byte)Integer.parseInt(f[1]), Short.parseShort(f[2])), rec);
			}
			br.close();
		} catch (Exception e) {
			TDSMain.cu.log.Log(1, "No backup read: " + e.getMessage());
		}
	}

	public byte[] get(TTAddress adr)
	{
		return (byte[])mRecords.get(adr);
	}

	public synchronized void push(TTDevice dev)
	{
		byte[] rec = {dev.toestand};
		if (dev instanceof Sensor) {
			Sensor s = (Sensor)dev;
			// The target is stored high byte first, so 300 becomes 1 and 44.
			rec = new byte[] {s.mType, s.mActPreset, s.mMode, s.mSpeedMode, (byte)(s.mPower ? 1 : 0),
				(byte)(s.mORTarget >> 8), (byte)s.mORTarget, s.mDirection};
		}
		mRecords.put(dev.adr, rec);
		try {
			// The whole file is rewritten from the table in the table's order. push is
			// synchronized, so two pushes never write the file at once.
			PrintWriter pw = new PrintWriter(new FileWriter(mFile));
			Enumeration e = mRecords.keys();
			while (e.hasMoreElements()) {
				TTAddress a = (TTAddress)e.nextElement();
				// ToString puts a space before each byte, so replacing spaces with ';' yields
				// ";b0;b1", which follows the number field.
				pw.println(a.centrale + ";" + a.fnc + ";" + a.number + UByte.ToString(get(a)).replace(' ', ';'));
			}
			pw.close();
		} catch (Exception e) {
			TDSMain.cu.log.Log(2, "Problem writing backup.ini");
		}
	}
}
