/*
 * Starts the central unit. main builds the one instance in cu, Load reads the configuration into
 * the device table, each line of standard input then goes to Command until input ends, and Stop
 * ends the LCDs. Devices reach the instance through cu, so it is set before Load runs. Devices are
 * initialized only after every record is in the table.
 */
package Main;

import IxsaZa.AnalogSensor;
import IxsaZa.AudSource;
import IxsaZa.AudZone;
import IxsaZa.Clock;
import IxsaZa.LCD;
import IxsaZa.Message;
import IxsaZa.Screen;
import IxsaZa.Sensor;
import IxsaZa.TTAddress;
import IxsaZa.TTDevice;
import IxsaZa.TTFncSet;

import TDSEthernet.RemoteCentrale;
import TDSEthernet.ServerMan;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * The central unit: loads the installation, starts its devices and takes commands on standard input.
 */
public class TDSMain
{
	public static TDSMain cu;

	public byte cpu;
	public TDSLog log = new TDSLog();
	public TTBackUp mBackUp;
	public ServerMan mServerMan = new ServerMan();
	public Clock mClock;
	public TTMaintenance mMaintenance = new TTMaintenance();
	public Hashtable devices = new Hashtable(); //TTAddress to TTDevice
	public Hashtable centrales = new Hashtable(); //Integer to Centrale
	public ArrayList AudZones = new ArrayList();

	public void RemoveDayFromTestLic(String type)
	{
		log.Log(1, "Test licence " + type + " lost a day");
	}

	/**
	 * Looks a device up by address. A number that is not a short throws NumberFormatException, and
	 * an unknown address gives null.
	 */
	TTDevice Get(byte cen, int fnc, String nr)
	{
		return (TTDevice)devices.get(new TTAddress(cen, (byte)fnc, Short.parseShort(nr)));
	}

	/**
	 * Reads the configuration, creates every device and initializes each in the file's order.
	 */
	void Load(String file) throws IOException
	{
		// The backup is read before any device is created. Its constructor logs a failed read
		// through cu, so cu must already be set.
		mBackUp = new TTBackUp();
		ArrayList order = new ArrayList();
		BufferedReader br = new BufferedReader(new FileReader(file));
		String line;
		while ((line = br.readLine()) != null) {
			String[] f = line.split(";");
			// The C record sets this unit's number and starts the clock. Records read before it
			// compare their unit against 0 below.
			if (f[0].equals("C")) {
				cpu = (byte)Integer.parseInt(f[1]);
				mClock = new Clock(cpu);
				continue;
			}
			if (f.length < 4) continue; //TTHIF and the version
			byte cen = (byte)Integer.parseInt(f[1]);
			short nr = Short.parseShort(f[2]);
			TTDevice dev;
			switch (f[0].charAt(0)) {
			case 'O':
				dev = new TTDevice();
				dev.name = f[3];
				dev.adr = new TTAddress(cen, (byte)1, nr);
				break;
			case 'S':
				AnalogSensor s = new AnalogSensor(cen, f[3], nr, (byte)Integer.parseInt(f[4]));
				s.mSignal = Byte.parseByte(f[5]);
				s.mDecimals = Byte.parseByte(f[6]);
				s.mUnit = f[7];
				s.mMin = Float.parseFloat(f[8]);
				s.mMax = Float.parseFloat(f[9]);
				// A heating field of 0 means no output. Otherwise the function-1 output must
				// appear earlier in the file, or Get gives null.
				if (!f[10].equals("0")) s.mHeat.add(new TTFncSet(Get(cen, 1, f[10]), (byte)1, (byte)255));
				dev = s;
				break;
			case 'A':
				dev = new AudSource(cen, f[3], nr, Byte.parseByte(f[4]));
				break;
			case 'Z':
				AudZone z = new AudZone(cen, f[3], nr, Byte.parseByte(f[4]), Byte.parseByte(f[5]));
				// Fields from the seventh on name the zone's inputs by number, filling mInputs
				// from index 0. Each is looked up with function 119, so those sources must come
				// earlier in the file.
				for (int i = 6; i < f.length; i++) z.mInputs[i-6] = (AudSource)Get(cen, 119, f[i]);
				AudZones.add(z);
				dev = z;
				break;
			case 'L':
				// Field five set to 1 gives a Screen, otherwise a plain LCD. Field six sets the
				// protocol and field seven the default sensor; an optional eighth field is a comma
				// list of sensors for the menu.
				LCD l = f[4].equals("1") ? new Screen(cen, f[3], nr) : new LCD(cen, f[3], nr);
				l.mNewProtocol = f[5].equals("1");
				l.mSensor = (Sensor)Get(cen, 20, f[6]);
				if (f.length > 7) for (String sn : f[7].split(",")) l.mSensList.add(Get(cen, 20, sn));
				dev = l;
				break;
			case 'M':
				Message m = new Message(cen, f[3], nr);
				m.mMessage = f[4].equals("1");
				m.mBeeps = Byte.parseByte(f[5]);
				m.mText1 = f[6];
				if (f.length > 7) m.mText2 = f[7];
				dev = m;
				break;
			default:
				log.Log(1, "Unknown record: " + line);
				continue;
			}
			// A repeated address replaces the earlier device in the table, yet both stay in the
			// initialize order.
			devices.put(dev.adr, dev);
			order.add(dev);
			// Each other central unit met gets one RemoteCentrale, keyed by its number.
			if (cen != cpu && !centrales.containsKey(new Integer(cen))) centrales.put(new Integer(cen), new RemoteCentrale(cen));
		}
		br.close();
		// Devices are initialized in file order once all records are loaded.
		for (int i = 0; i < order.size(); i++) ((TTDevice)order.get(i)).Initialize();
	}

	/**
	 * One command of standard input; adr is cen fnc nr.
	 */
	void Command(String line)
	{
		String[] t = line.trim().split("\\s+");
		try {
			if (t[0].equals("write")) {
				// The remaining words go to the maintenance, or null when there are none.
				mMaintenance.Write(t.length > 1 ? Arrays.copyOfRange(t, 1, t.length) : null);
				return;
			}
			if (t[0].equals("maintenance")) {
				mMaintenance.DoMaintenance();
				return;
			}
			// Padding with spaces makes only whole words match, so "do" passes and "d" does not.
			if (!" do value info state ".contains(" " + t[0] + " ")) {
				log.Log(1, "Unknown command: " + line);
				return;
			}
			// The address words are central unit, function and number. A missing word throws an
			// index error, which the catch below logs.
			TTDevice dev = Get((byte)Integer.parseInt(t[1]), Integer.parseInt(t[2]), t[3]);
			if (dev == null) {
				log.Log(1, "Unknown device: " + line);
			} else if (t[0].equals("do")) {
				// The do command takes cmd and action; the level is 0 when left out.
				dev.Do(Integer.parseInt(t[4]), (byte)Integer.parseInt(t[5]), (byte)(t.length > 6 ? Integer.parseInt(t[6]) : 0), (byte)0, null);
			} else if (t[0].equals("value")) {
				((Sensor)dev).UpdateValueShort(Short.parseShort(t[4]));
			} else if (t[0].equals("info")) {
				// Splitting into at most seven parts keeps the text after the sixth word whole,
				// spaces included. "info 1 119 1 3 7 Hello world" gives 3, 7 and then the bytes of
				// "Hello world".
				byte[] text = (t.length > 6 ? line.trim().split("\\s+", 7)[6] : "").getBytes("ISO-8859-1");
				byte[] data = new byte[text.length + 2];
				data[0] = (byte)Integer.parseInt(t[4]);
				data[1] = (byte)Integer.parseInt(t[5]);
				System.arraycopy(text, 0, data, 2, text.length);
				((AudSource)dev).SetSourceInfo(data);
			} else {
				// The state command builds a function set from action and level and prints both
				// IsState answers, plus the condition for an audio zone.
				TTFncSet fs = new TTFncSet(dev, (byte)Integer.parseInt(t[4]), (byte)Integer.parseInt(t[5]));
				String s = "state " + dev.IsState(fs, false) + " " + dev.IsState(fs, true);
				if (dev instanceof AudZone) s += " " + ((AudZone)dev).getCondition(fs, (byte)0);
				System.out.println(s);
			}
		} catch (Exception e) {
			// A bad number, a wrong device type for value or info, or a missing word is logged,
			// and the input loop goes on.
			log.Log(1, "Bad command: " + line + " (" + e + ")");
		}
	}

	void Stop()
	{
		Enumeration e = devices.elements();
		while (e.hasMoreElements()) {
			Object o = e.nextElement();
			if (o instanceof LCD) ((LCD)o).Stop();
		}
	}

	public static void main(String[] args) throws IOException
	{
		cu = new TDSMain();
		// The configuration defaults to tds.ini in the working directory.
		cu.Load(args.length > 0 ? args[0] : "tds.ini");
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String line;
		while ((line = in.readLine()) != null) cu.Command(line);
		cu.Stop();
	}
}
