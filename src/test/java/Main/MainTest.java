/*
 * Checks start-up through main, the write and maintenance commands with the files they produce,
 * and the long-press rule of Globals.
 */
package Main;

import TDSEthernet.GuiConnection;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.*;

import org.junit.Test;

public class MainTest extends Unit
{
	@Test
	public void StartsFromConfiguration() throws Exception
	{
		// Clearing the captured output first leaves only main's own output for the checks below.
		Cmd();
		// Standard input holds one value line, so main runs it and returns at the end of input.
		System.setIn(new ByteArrayInputStream("value 1 20 1 2048\n".getBytes()));
		TDSMain.main(new String[] {"../tds.ini"});
		String out = Cmd();
		assertTrue(out.contains("bus 1.30.1 15 1 1 84 101 109 112 32 108 105 118 105 110 103 0")); //Temp living
		assertTrue(out.contains("bus 1.30.1 15 2 2 32 53 48 46 48 67 0")); // 50.0C
		// The configuration gives fourteen devices, three audio zones and one other central unit,
		// number 2.
		assertEquals(14, TDSMain.cu.devices.size());
		assertEquals(3, TDSMain.cu.AudZones.size());
		assertTrue(TDSMain.cu.centrales.containsKey(2));
	}

	/** The file's text once its writer has closed it with TTHIF. */
	static String Await(File f) throws Exception
	{
		// Polls up to fifty times, 100 ms apart, so about five seconds, because the writer may
		// finish after the command returns.
		for (int i = 0; i < 50 && !(f.exists() && Read(f).endsWith("TTHIF\n")); i++) Thread.sleep(100);
		return Read(f);
	}

	static String Read(File f) throws Exception
	{
		return new String(Files.readAllBytes(f.toPath()));
	}

	@Test
	public void WritesSettings() throws Exception
	{
		File clocks = new File("clocks.ini"), sensors = new File("sensors.ini");
		sensors.delete();
		// write with two clock settings produces sensors.ini and clocks.ini; Await waits until the
		// sensors file ends with TTHIF.
		Cmd("write 1;08:00 2;22:30");
		assertTrue(Await(sensors).contains("S;1;1;Temp living;26;0\n"));
		String written = "TTHIF\n1\nK;1;1;08:00\nK;1;2;22:30\nTTHIF\n";
		assertEquals(written, Read(clocks));
		sensors.delete();
		// write with no arguments leaves clocks.ini as it was.
		Cmd("write");
		Await(sensors);
		assertEquals(written, Read(clocks));
	}

	static byte[] Keep(File f) throws Exception
	{
		return f.exists() ? Files.readAllBytes(f.toPath()) : null;
	}

	static void Put(File f, byte[] data) throws Exception
	{
		f.getParentFile().mkdirs();
		if (data == null) f.delete();
		else Files.write(f.toPath(), data);
	}

	@Test
	public void DailyMaintenance() throws Exception
	{
		File counter = new File("/teletask/counter.ini"), script = new File("/teletask/jprosoft/checklogsize.sh");
		File month = new File("/data/log/1999/01"), next = new File("/data/log/1999/02");
		File open = new File("/temp/connection5.txt"), closed = new File("/temp/connection7.txt");
		// The counter and script files are saved here and put back in finally, because the test
		// writes over them.
		byte[] oldCounter = Keep(counter), oldScript = Keep(script);
		try {
			Put(counter, "TDS15000;3.1;2\nTDS15000;3.1;0\nTDS15132;1\nTDS15200;0\nTDS19999;5\n".getBytes());
			Put(script, "#!/bin/sh\necho 'log 100 90 10 90% /data/log' > /temp/sdusage.log\n".getBytes());
			script.setExecutable(true);
			Put(new File(month, "a.log"), new byte[0]);
			next.mkdirs();
			Put(open, new byte[0]);
			Put(closed, new byte[0]);
			// A connection with type TDS15011 and activation 5 is registered; afterwards the file
			// for connection 5 is expected to stay and the file for 7 to go.
			GuiConnection c = new GuiConnection();
			c.mLicType = "TDS15011";
			c.ActivationNr = 5;
			TDSMain.cu.mServerMan.mConnections.add(c);
			String out = Cmd("maintenance");
			// The old month directory is expected to go, so the test polls for up to five seconds.
			for (int i = 0; i < 50 && month.exists(); i++) Thread.sleep(100);
			assertFalse(month.exists());
			assertTrue(next.exists());
			// The first TDS15000 line and TDS15132 are each expected to lose one, with the other
			// lines unchanged.
			assertEquals("TDS15000;3.1;1\nTDS15000;3.1;0\nTDS15132;0\nTDS15200;0\nTDS19999;5\n", Read(counter));
			assertTrue(open.exists());
			assertFalse(closed.exists());
			// Output that other threads print after the maintenance call is gathered too.
			out += Cmd();
			assertTrue(out.contains("TDS15132 lost a day"));
			assertFalse(out.contains("TDS15200"));
		} finally {
			Put(counter, oldCounter);
			Put(script, oldScript);
			open.delete();
			next.delete();
			next.getParentFile().delete();
		}
	}

	@Test
	public void LongPress()
	{
		// With DlaLong 4, true counts as a long press and false does not; with 5 the answers swap.
		Globals.DlaLong = 4;
		assertTrue(Globals.IsLongPress(true));
		assertFalse(Globals.IsLongPress(false));
		Globals.DlaLong = 5;
		assertTrue(Globals.IsLongPress(false));
		assertFalse(Globals.IsLongPress(true));
	}
}
