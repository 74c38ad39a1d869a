package Main;

import IxsaZa.TTAddress;
import IxsaZa.TTDevice;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import org.junit.After;
import org.junit.Before;

/**
 * Starts the unit on the shipped tds.ini, with what it prints to standard output and error caught.
 */
public abstract class Unit
{
	static final PrintStream OUT = System.out, ERR = System.err;
	ByteArrayOutputStream mOut = new ByteArrayOutputStream();

	@Before
	public void Start() throws Exception
	{
		new File("backup.ini").delete();
		System.setOut(new PrintStream(mOut, true));
		System.setErr(System.out);
		Load();
	}

	void Load() throws Exception
	{
		TDSMain.cu = new TDSMain();
		TDSMain.cu.Load("../tds.ini");
	}

	@After
	public void Stop()
	{
		System.setOut(OUT);
		System.setErr(ERR);
		TDSMain.cu.Stop();
	}

	/** Gives the lines to the unit as standard input does; returns all printed since the last call. */
	String Cmd(String... lines)
	{
		for (String l : lines) TDSMain.cu.Command(l);
		synchronized (mOut) { //the unit's threads print too
			String s = mOut.toString();
			mOut.reset();
			return s;
		}
	}

	static TTDevice Dev(int cen, int fnc, int nr)
	{
		return (TTDevice)TDSMain.cu.devices.get(new TTAddress((byte)cen, (byte)fnc, (short)nr));
	}
}
