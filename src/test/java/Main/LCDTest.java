/*
 * Drives the LCD at 1.30.1 with key actions given as do commands. It checks which sensor or alarm
 * the LCD shows, the sensor settings its keys change, the frames it prints and its state answers.
 */
package Main;

import IxsaZa.LCD;
import IxsaZa.LCDMENU;
import IxsaZa.Message;
import IxsaZa.Sensor;
import IxsaZa.TTFncSet;

import static org.junit.Assert.*;

import org.junit.Test;

public class LCDTest extends Unit
{
	LCD Lcd()
	{
		return (LCD)Dev(1, 30, 1);
	}

	@Test
	public void KeysReachShownSensor()
	{
		Sensor s = (Sensor)Dev(1, 20, 1);
		// Two presses of key 1 and one of key 2 leave the target at 1, so key 1 raises it and key
		// 2 lowers it.
		Cmd("do 1 30 1 0 1", "do 1 30 1 0 1", "do 1 30 1 0 2");
		assertEquals(1, s.mORTarget);
		// Keys 8, 9 and 7 set the presets 25, 93 and 26.
		Cmd("do 1 30 1 0 8");
		assertEquals(25, s.mActPreset);
		Cmd("do 1 30 1 0 9");
		assertEquals(93, s.mActPreset);
		Cmd("do 1 30 1 0 7");
		assertEquals(26, s.mActPreset);
		Cmd("do 1 30 1 0 5", "do 1 30 1 0 6");
		assertEquals(1, s.mMode);
		assertEquals(1, s.mSpeedMode);
		// Three more presses of key 5 bring the mode from 1 back round to 0.
		Cmd("do 1 30 1 0 5", "do 1 30 1 0 5", "do 1 30 1 0 5");
		assertEquals(0, s.mMode);
		Cmd("do 1 30 1 0 4", "do 1 30 1 0 1"); //UP is ignored while off
		assertFalse(s.mPower);
		assertEquals(1, s.mORTarget);
		// Key 3 moves the display to the next sensor, 1.20.2.
		Cmd("do 1 30 1 0 3");
		assertSame(Dev(1, 20, 2), Lcd().getActiveDev());
	}

	@Test
	public void MenuChoosesSensor()
	{
		// Key 11 opens the menu.
		Cmd("do 1 20 2 0 25", "do 1 30 1 0 11");
		assertTrue(Lcd().getActiveDev() instanceof LCDMENU);
		assertTrue(Cmd("do 1 30 1 0 2").contains("bus 1.30.1 15 1 1 72 117 109 105")); //Humi
		Cmd("do 1 30 1 0 3");
		assertSame(Dev(1, 20, 2), Lcd().getActiveDev());
		assertEquals(26, ((Sensor)Dev(1, 20, 2)).mActPreset);
		// Key 11 twice opens and leaves the menu, which brings back the default sensor.
		Cmd("do 1 30 1 0 11", "do 1 30 1 0 11");
		assertSame(Dev(1, 20, 1), Lcd().getActiveDev());
	}

	@Test
	public void AlarmsShownAndAcknowledged()
	{
		LCD lcd = Lcd();
		Message frost = (Message)Dev(1, 54, 1), water = (Message)Dev(1, 54, 2);
		// Switching on alarm 1.54.1 makes it the shown device and sends frames to the LCD and to
		// the Screen at 1.30.2.
		String out = Cmd("do 1 54 1 0 0 1");
		assertSame(frost, lcd.getActiveDev());
		assertTrue(out.contains("bus 1.30.1 10 3\n"));
		assertTrue(out.contains("bus 1.30.2 0 1 0 1 3 70 114 111"));
		// The same alarm given twice counts once, and the newest alarm is shown.
		Cmd("do 1 54 1 0 0 1", "do 1 54 2 0 0 1");
		assertEquals(2, lcd.mAlarms.size());
		assertSame(water, lcd.getActiveDev());
		// Key 1 acknowledges the shown alarm: it switches off and the earlier alarm is shown
		// again.
		Cmd("do 1 30 1 0 1");
		assertEquals(0, water.toestand);
		assertSame(frost, lcd.getActiveDev());
		assertEquals(1, lcd.mAlarms.size());
		// Message 3 is shown while the alarm count stays at 1.
		Cmd("do 1 54 3 0 0 1");
		assertSame(Dev(1, 54, 3), lcd.getActiveDev());
		assertEquals(1, lcd.mAlarms.size());
	}

	@Test
	public void Frames()
	{
		// The frame is expected to carry the character as two GB2312 bytes, with each character
		// followed by a space and zeros padding the frame to 17 bytes.
		Dev(1, 20, 1).name = "A\u4e2dB";
		assertArrayEquals(new byte[] {1, 'A', 32, (byte)0xD6, (byte)0xD0, 'B', 32, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
			Lcd().GetMsgData((byte)15, (byte)1));
		String out = Cmd("do 1 54 1 0 0 1");
		assertTrue(out.contains("bus 1.30.1 15 2 2 67 104 101 99 107 32 104 101 97 116 105 110 103 0 0 0\n"));
		assertTrue(out.contains("bus 1.30.2 25 0 0 0 1 3 1 2 0\n"));
		assertTrue(out.contains("bus 1.30.2 25 1 1 0 1 0 70 114 111 115 116 32 97 108 97 114 109\n"));
		((Message)Dev(1, 54, 1)).mText2 = "\u4e2d  ";
		assertArrayEquals(new byte[] {2, 0, 1, 1, 0x2d, 0x4e}, Dev(1, 30, 2).GetMsgData((byte)25, (byte)2));
		((Message)Dev(1, 54, 1)).mText2 = "\u8b66";
		assertArrayEquals(new byte[] {2, 0, 1, 1, 0x66, (byte)0x8b}, Dev(1, 30, 2).GetMsgData((byte)25, (byte)2));
	}

	@Test
	public void TimeoutBackToDefaultSensor() throws Exception
	{
		Cmd("do 1 30 1 0 3");
		assertSame(Dev(1, 20, 2), Lcd().getActiveDev());
		// The test waits 31 seconds so the LCD's timeout can bring back its default sensor.
		Thread.sleep(31000);
		assertSame(Dev(1, 20, 1), Lcd().getActiveDev());
	}

	boolean Is(int act)
	{
		// Asks the LCD whether action act holds, with level 0.
		return Lcd().IsState(new TTFncSet(Lcd(), (byte)act, (byte)0), false);
	}

	@Test
	public void StateOfShownSensor()
	{
		assertFalse(Is(1));
		Cmd("do 1 30 1 0 1"); //target above the level: heating on
		assertTrue(Is(1));
		assertFalse(Is(2));
		// After that key press actions 4 and 7 also hold; key 8 then makes 7 false and 8 true.
		assertTrue(Is(4));
		assertTrue(Is(7));
		Cmd("do 1 30 1 0 8");
		assertFalse(Is(7));
		assertTrue(Is(8));
		assertFalse(Is(9));
	}
}
