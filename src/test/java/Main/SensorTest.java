/*
 * Checks that readings switch the heating output, that levels are shown with the configured
 * decimals, unit and range, and that settings survive a reload through backup.ini.
 */
package Main;

import IxsaZa.AnalogSensor;

import static org.junit.Assert.*;

import org.junit.Test;

public class SensorTest extends Unit
{
	@Test
	public void ReadingSwitchesOutput()
	{
		AnalogSensor s = (AnalogSensor)Dev(1, 20, 1);
		Cmd("do 1 30 1 0 1", "do 1 30 1 0 1"); //target 2
		// A reading of 7 is expected to give level 1 and turn the heating output on with 255; a
		// reading of 8 turns it off.
		assertTrue(Cmd("value 1 20 1 7").contains("bus 1.1.1 14 0 255\n"));
		assertEquals(1, s.niveau);
		assertTrue(Cmd("value 1 20 1 8").contains("bus 1.1.1 14 0 0\n"));
		Cmd("value 1 20 1 4");
		assertTrue(Cmd("value 1 20 1 8000").contains("bus 1.1.1 14 0 0\n")); //a level past 1023 is off
		AnalogSensor hum = (AnalogSensor)Dev(1, 20, 2);
		// A reading of 360 on the humidity sensor is reported as error 250 with niveau 0x7FFA; a
		// reading of 400 clears the error.
		assertTrue(Cmd("value 1 20 2 360").contains("update 1.20.2 250 0\n"));
		assertEquals(0x7FFA, hum.niveau);
		Cmd("value 1 20 2 400");
		assertEquals(0, hum.mError);
	}

	@Test
	public void LevelShownWithDecimalsAndUnit()
	{
		AnalogSensor s = (AnalogSensor)Dev(1, 20, 1), hum = (AnalogSensor)Dev(1, 20, 2);
		Cmd("value 1 20 1 2048", "value 1 20 2 1800");
		assertEquals(" 50.0C", s.getSensVal16());
		assertEquals("   38%", hum.getSensVal16());
		s.mSignal = 2;
		s.mDecimals = 2;
		s.mUnit = "";
		Cmd("value 1 20 1 1800");
		assertEquals(" 50.00", s.getSensVal16());
		s.mMax = 10000;
		// A maximum too large for the six-character field is shown as OVERFL.
		assertEquals("OVERFL", s.getSensVal16());
		s.mSignal = 0;
		s.mDecimals = 1;
		s.mMin = -20;
		s.mMax = 20;
		Cmd("value 1 20 1 400");
		assertEquals(" -16.1", s.getSensVal16());
		Cmd("value 1 20 2 360");
		assertEquals("ERR250 ", hum.getSensVal16());
	}

	@Test
	public void StateKeptOverRestart() throws Exception
	{
		Cmd("do 1 30 1 0 8", "do 1 30 1 0 1", "do 1 31 1 1 38");
		// The reload builds a new unit from the same files, so the preset, target and zone state
		// can only come from backup.ini.
		Load();
		AnalogSensor s = (AnalogSensor)Dev(1, 20, 1);
		assertEquals(25, s.mActPreset);
		assertEquals(1, s.mORTarget);
		assertEquals(38, Dev(1, 31, 1).toestand);
	}
}
