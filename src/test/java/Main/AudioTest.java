/*
 * Runs audio zone commands through the unit loaded from tds.ini. It checks the bus frames, remote
 * unit calls, zone states and query answers they print.
 */
package Main;

import static org.junit.Assert.*;

import org.junit.Test;

public class AudioTest extends Unit
{
	@Test
	public void ZoneSelectsAndReleasesSources()
	{
		String out = Cmd("do 1 31 1 1 38");
		assertTrue(out.contains("bus 1.31.1 14 0 38 1 1 0\n"));
		assertTrue(out.contains("bus 1.119.1 14 0 255 128 1\n"));
		assertTrue(Cmd("do 1 31 1 1 38").contains("bus 1.119.1 14 0 255 128 251\n"));
		assertTrue(Cmd("do 1 31 1 1 44 2").contains("bus 1.119.1 14 0 255 128 7\n"));
		Cmd("do 1 31 2 1 38");
		assertFalse(Cmd("do 1 31 1 1 37").contains("255 128 2\n")); //the kitchen still listens
		assertTrue(Cmd("do 1 31 2 1 37").contains("bus 1.119.1 14 0 255 128 2\n"));
		// Each action 34 is expected to raise the zone's state by one, first to 36 and then to 37.
		Cmd("do 1 31 1 1 34");
		assertEquals(36, Dev(1, 31, 1).toestand);
		Cmd("do 1 31 1 1 34");
		assertEquals(37, Dev(1, 31, 1).toestand);
		Cmd("do 1 31 2 1 39");
		out = Cmd("do 1 31 1 1 46");
		assertTrue(out.contains("bus 1.31.1 14 0 37 1 2 0\n"));
		assertEquals(37, Dev(1, 31, 2).toestand);
		assertTrue(out.contains("cu 2 do 2.31.1 255 37 255 0\n"));
	}

	@Test
	public void OtherUnitsZone()
	{
		// A zone on unit 2 is forwarded to that unit's RemoteCentrale, while its state here still
		// changes.
		assertTrue(Cmd("do 2 31 1 1 38").contains("cu 2 do 2.31.1 1 38 0 0\n"));
		assertEquals(37, Dev(2, 31, 1).toestand);
		assertTrue(Cmd("do 1 31 1 1 39").contains("cu 2 report 16 1 31 0 1 0 39\n"));
	}

	@Test
	public void ZoneQueries()
	{
		String out = Cmd("do 1 31 1 1 38", "state 1 31 1 38 1", "state 1 31 1 47 1", "state 1 31 1 34 1",
			"state 1 31 1 38 0", "state 1 31 1 46 1");
		assertTrue(out.contains("update 1.31.1 31 16 1 0 38\n"));
		assertTrue(out.contains("state true true true\nstate true false false\nstate true true false\n"
			+ "state true true false\nstate false false false\n"));
		// An error on the zone changes the answer to the same query.
		Dev(1, 31, 1).mError = 3;
		assertEquals("state true true false\n", Cmd("state 1 31 1 46 1"));
	}

	@Test
	public void SourceInfoLogged()
	{
		// Source info is expected as a level-0 log line.
		assertTrue(Cmd("info 1 119 1 3 7 Hello world").contains("0 Source 3 7 Hello world\n"));
	}
}
