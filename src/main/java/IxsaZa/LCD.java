/*
 * Drives a two-line display by picking which device it shows (an alarm or plain Message, a Sensor,
 * the Clock or the LCDMENU), turning keypad actions into commands for that device, and encoding
 * lines into byte frames. setActiveDevice is the single switch point: it moves parent
 * registration, stops or restarts a 30-second counter thread, sends the lines and queues the LCD
 * for update. The counter thread (run) and the key handler (Do) both choose what comes next
 * through getNextActDev, which cycles alarms first and then the sensor list. mActDev and mAlarms
 * are shared with that thread and mostly read and changed inside synchronized(this). GetMsgData
 * builds payloads for the same cmd/info pairs that UpdateLCD sends.
 */
package IxsaZa;

import Constants.gb2312Convertor;

import Main.TDSMain;

import TDSQueue.TDSUpdateQueue;

import java.util.ArrayList;

public class LCD extends TTDevice implements Runnable 
{

	/**
	 * Key codes accepted as the act argument of Do; ONOFF, DAY, NIGHT and STANDBY are also matched
	 * against fs.mAct in IsState.
	 */
	public static final byte UP = 1;
	public static final byte DOWN = 2;
	public static final byte MENU = 3;
	public static final byte ONOFF = 4;
	public static final byte MODE = 5;
	public static final byte SPEED = 6;
	public static final byte DAY = 7;
	public static final byte NIGHT = 8;
	public static final byte STANDBY = 9;
	public static final byte RESET = 10;
	public static final byte MENU_struct = 11;
	
	
	/**
	 * Timeout thread running this object's run; null or finished when the shown device has no
	 * timeout.
	 */
	Thread mCounter;
	boolean mForcedEnd = false;
	LCDMENU mMenuStruct;

	/**
	 * Default sensor that timeouts and an emptied alarm list fall back to.
	 */
	public Sensor mSensor = null;
	/**
	 * Sensors that MENU steps through in list order, wrapping at the end.
	 */
	public ArrayList mSensList = new ArrayList();
	/**
	 * Pending alarms, newest first, since addAlarm inserts at index 0.
	 */
	public ArrayList mAlarms = new ArrayList();
	public TTDevice mActDev;
	/**
	 * Last lines produced by getLine for a Message or Sensor; clock and menu lines are not cached
	 * here.
	 */
	private String mLine1 = "";
	private String mLine2 = "";
	/**
	 * Selects the cmd 25 message frames in UpdateLCD instead of the cmd 15 line frames.
	 */
	public boolean mNewProtocol = false;
	
	public LCD()
	{
		super();
		mError = 0;
	}
	
	public LCD(byte cen,String dname,short dnbr)
	{
		name = dname;
		adr = new TTAddress(cen,(byte)30,dnbr);
		// Registers with the central clock; setActiveDevice never removes this registration,
		// because it skips RemoveParent for a Clock.
		TDSMain.cu.mClock.AddParent(this);
		mError = 0;
		mMenuStruct = new LCDMENU(this);
	}

	protected void setActiveDevice(TTDevice dev) {
		setActiveDevice(dev,false,false);
	}
	
	private void setActiveDevice(TTDevice dev,boolean fromtimeout,boolean beep) {

		synchronized(this) {
			// Detach from the previous device so its changes stop calling back here.
			if (mActDev != null && !(mActDev instanceof Clock)) {
				mActDev.RemoveParent(this);
			}
			// Nothing to show falls back to the clock, so mActDev is non-null once this runs.
			if (dev == null) dev = TDSMain.cu.mClock;
			mActDev = dev;
			// Only sensors and the menu get a new registration; messages are pushed explicitly by
			// addAlarm and removeAlarm.
			if (mActDev != null && (mActDev instanceof Sensor || mActDev == mMenuStruct)) {
				mActDev.AddParent(this);
			}
		}
		// Timer before redraw, so the new device's timeout is set (or cleared) before its lines go
		// out.
		StartTimeOut(fromtimeout);
		UpdateLCD(beep);
		UpdateParents((short)1);
		
	}
	
	private void StartTimeOut(boolean fromtimeout) {

		// Called from the counter thread itself with true, so it never interrupts or joins its own
		// thread.
		if (!fromtimeout) {
			// Devices that stay on screen with no timeout: the default sensor, an alarm (mMessage
			// false) and the clock; any running counter is stopped.
			if ((mActDev == null || mActDev == mSensor) || 
				(mActDev instanceof Message && !((Message)mActDev).mMessage) || 
				(mActDev instanceof Clock)) {

				if (mCounter != null && mCounter.isAlive()) {
					try {
						mCounter.interrupt();
						mCounter.join(1000);
						if (mCounter.isAlive()) TDSMain.cu.log.Log(2,"Can't stop counter thread on LCD"+name);
					} catch (Exception ex) {
						TDSMain.cu.log.Log(2,"Problem to stop counter thread on LCD"+name);
					}
				}
				mCounter = null;
			} else {
				// Other devices (non-default sensors, plain messages, the menu) get a fresh
				// 30-second counter; the old one is stopped first so only one timer runs.
				if (mCounter != null && mCounter.isAlive()) {
					try {
						mCounter.interrupt();
						mCounter.join(3000);
						if (mCounter.isAlive()) TDSMain.cu.log.Log(2,"Can't stop counter thread to reset on LCD!"+name);
					} catch (Exception ex) {
						TDSMain.cu.log.Log(2,"Problem to stop counter thread to reset on LCD!"+name);
					}
				}
				// If the old thread survived the 3 s join it is left running and no second counter
				// is started.
				if (mCounter == null || !mCounter.isAlive()) {
					mCounter = new Thread(this,"LCD Counter");
					mCounter.setPriority(Thread.MIN_PRIORITY);
					mCounter.start();
				}
			}
		}
	}

	/**
	 * Index 1 gives the first line and any other value the second, except for the menu, which
	 * receives the index unchanged.
	 */
	public String getLine(byte index) {

		synchronized(this) {
			if (mActDev != null) {
				if (mActDev instanceof Message) {
					Message m = (Message)mActDev;
					if (index == 1) {
						mLine1 = m.mText1;
						return mLine1;
					}
					mLine2 = m.mText2;
					return mLine2;
				} else if (mActDev instanceof Sensor) {
					Sensor sens = (Sensor)mActDev;
					if (index == 1) {
						mLine1 = sens.getSensName16();
						return mLine1;
					}
					mLine2 = sens.getSensVal16();
					return mLine2;
				} else if (mActDev instanceof Clock) {
					if (index == 1) return ((Clock)mActDev).getTime();
					return ((Clock)mActDev).getDate();
				} else if (mActDev instanceof LCDMENU) {
					return mMenuStruct.getLine(index);
				}
			}
			// Also returned when the active device is none of the four known kinds.
			return("");
		}
	}

	protected TTDevice getNextActDev() {

		synchronized(this) {
			/** Are there alarms? **/
			if (mAlarms.size() > 0) {
				try {
					int index = mAlarms.indexOf(mActDev);
					if (index == mAlarms.size()-1) {
						return (Message)mAlarms.get(0);
					} else {
						return (Message)mAlarms.get(index+1);
					}
				} catch (Exception ex) {
					// After a failure the sensor rules below still run.
					TDSMain.cu.log.Log(1,"LCD Problem next alarm");
				}
			}
			if (mActDev != null && mActDev instanceof Sensor) {
				if (mSensList.size() > 0) {
					int index = mSensList.indexOf(mActDev);
					// The active sensor is not in the list: clear it and retry, which then yields
					// mSensor or the first listed sensor.
					if (index == -1) {
						TDSMain.cu.log.Log(1,"unexpected sensor for LCD");
						mActDev = null;
						return getNextActDev();
					} else if (index == mSensList.size()-1) {
						return (Sensor)mSensList.get(0);
					}
					return (Sensor)mSensList.get(index+1);
				}
			} else if (mSensor != null) {
				return mSensor;
			} else if (mSensList.size() > 0) {
				return (Sensor)mSensList.get(0);
			}

			// A null result is shown as the clock by setActiveDevice.
			return null;
		}
	}

	public void addAlarm(Message dev) {

		synchronized(this) {
			// Only alarms are listed; re-adding one moves it to the front instead of duplicating
			// it.
			if (!dev.mMessage) {
				int index = mAlarms.indexOf(dev);
				if (index != -1) {
					mAlarms.remove(index);
				}
				mAlarms.add(0,dev);
			}
		}

		/** Only a Screen gets the alarm data sent directly **/
		if (!dev.mMessage && this.getClass() == Screen.class) {
			SendMsg((byte)0,(byte)1,dev.GetMsgData((byte)0,(byte)1)); //send alarm!!
		}
		// Plain messages are shown too, with the beep flag set, but are not kept in mAlarms.
		setActiveDevice(dev,false,true);
	}

	public void removeAlarm(Message dev) {

		synchronized(this) {
			if (dev instanceof Message) {
				// setAlarmOf false: the alarm is dropped without calling its Do, and the display
				// only moves on if it was the one shown.
				if (!dev.mMessage && mAlarms.contains(dev)) {
					ProcesMessageUpDown(dev,false);
				}
			}
		}
		UpdateLCD(false);
		UpdateParents((short)1);
	}
	
	private void UpdateLCD(boolean beep) {
		
		// New protocol: a header frame (cmd 25, info 0), then one frame per message line, numbered
		// from 1.
		if (mNewProtocol) {
			SendMsg((byte)25,(byte)0);
			if (mActDev != null && mActDev instanceof Message) {
				for (byte i=0;i<((Message)mActDev).LineCount();i++) {
					SendMsg((byte)25,(byte)(i+1));
				}
			}
		} else {
			if (mActDev == null) return;
			if (mActDev instanceof Message && beep) {
				SendMsg((byte)10,((Message)mActDev).mBeeps);
			}
	
			// A Screen receives line frames only for messages.
			if (!(mActDev instanceof Message) && this.getClass() == Screen.class) return;
			SendMsg((byte)15,(byte)1);
			SendMsg((byte)15,(byte)2);
			// Menu state 7 needs the extra one-byte frame (info 15) built by GetMsgData.
			if (mActDev == mMenuStruct && mMenuStruct.mMenuState == 7) {
				SendMsg((byte)15,(byte)15);
			}
		}
	}
	
	public boolean Do(int cmd,byte act,byte lvl,byte opt,byte[] data) {

		// cmd 3 is acknowledged and ignored, and the timeout is not restarted.
		if (cmd == 3) return true;
		boolean retval = false;
		switch(act) {
		case UP :
			if (mActDev == null) return false;
			// UP and DOWN both acknowledge the shown message the same way.
			if (mActDev instanceof Message) {
				ProcesMessageUpDown(mActDev,true);
				return true;
			} else if (mActDev instanceof Sensor) {
				// Sensor keys are forwarded only while the sensor has power; otherwise retval
				// stays false.
				if (((Sensor)mActDev).mPower) retval = mActDev.Do(cmd,(byte)21,lvl);
			} else if (mActDev == mMenuStruct){
				mMenuStruct.Do(cmd,act,lvl,opt,data);
			}
			break;
		case DOWN :
			if (mActDev == null) return false;
			if (mActDev instanceof Message) {
				ProcesMessageUpDown(mActDev,true);
				return true;
			} else if (mActDev instanceof Sensor) {
				if (((Sensor)mActDev).mPower) retval = mActDev.Do(cmd,(byte)22,lvl);
			} else if (mActDev == mMenuStruct){
				mMenuStruct.Do(cmd,act,lvl,opt,data);
			}
			break;
		case MENU : 
			if (mActDev != null && mActDev == mMenuStruct) {
				mMenuStruct.Do(cmd,act,lvl,opt,data);
				// the menu may have switched to a sensor; that one goes to day preset
				if (mActDev != null && mActDev instanceof Sensor) retval = mActDev.Do(cmd,(byte)26,lvl);
			} else {
				// Outside the menu, MENU steps to the next alarm or sensor; setActiveDevice
				// already handles the timer, so return early.
				setActiveDevice(getNextActDev());
				return true;
			}
			break;
		case ONOFF  : 
			if (mActDev != null && mActDev instanceof Sensor) retval = mActDev.Do(cmd,(byte)104,lvl);
			break;
		case MODE  : 
			if (mActDev != null && mActDev instanceof Sensor) retval = mActDev.Do(cmd,(byte)30,lvl);
			break;
		case SPEED : 
			if (mActDev != null && mActDev instanceof Sensor) retval = mActDev.Do(cmd,(byte)31,lvl);
			break;
		case DAY   : 
			if (mActDev != null && mActDev instanceof Sensor) retval = mActDev.Do(cmd,(byte)26,lvl); //DAY
			break;
		case NIGHT : 
			if (mActDev != null && mActDev instanceof Sensor) retval = mActDev.Do(cmd,(byte)25,lvl);  //night
			break;
		case STANDBY : 
			if (mActDev != null && mActDev instanceof Sensor) retval = mActDev.Do(cmd,(byte)93,lvl); //standby
			break;
		// Does nothing except restart the timeout below.
		case RESET :
			
			break;
		case MENU_struct : 
			if (mActDev != null && mActDev instanceof LCDMENU) {
				mActDev.Do(cmd,act,lvl,opt,data);
			} else {
				// The menu is reset each time it is opened from outside.
				mMenuStruct.Reset();
				setActiveDevice(mMenuStruct);
				return true;
			}
		}

		// Any handled key that reaches here, including unknown actions, restarts the 30-second
		// timeout if the shown device has one.
		StartTimeOut(false);
		return retval;
	}
	
	// after 30 s without input, fall back to the next alarm or the default sensor
	public void run() {
		
		// Runs once per counter start; a later key press interrupts this thread and starts a new
		// one.
		try {
			mForcedEnd = false;
			// An interrupt means another device was chosen or Stop was called, so the fallback is
			// skipped.
			try { Thread.sleep(1000*30); } catch (Exception ex) { mForcedEnd = true; };
			if (!mForcedEnd) {
				TTDevice tdev = getNextActDev();
				// A Message result means alarms are pending; otherwise the default sensor is shown
				// rather than the next sensor in the list.
				if (tdev instanceof Message) {
					setActiveDevice(tdev,true,false);
				} else {
					setActiveDevice(mSensor,true,false);
				}
			}
		} catch (Exception ex) {
			TDSMain.cu.log.Log(2,"An Exception occured in the run method of "+ this.getClass().getName() + ": " + name);
			ex.printStackTrace();
		}
	}
	
	public void Stop() {
		
		// Waits up to 1.5 s and only logs if the thread is still alive.
		if (mCounter != null && mCounter.isAlive()) {
			try {
				mCounter.interrupt();
				mCounter.join(1500);
				if (mCounter.isAlive()) {
					TDSMain.cu.log.Log(2,"LCD Stop Can't stop: "+name);
				}
			} catch(Exception ex) {
				TDSMain.cu.log.Log(1,"Problem LCD Stop Can't stop: "+name);
			}
		}
	}
	
	public void ChildChanged() {

		// Called on changes of registered children; only a sensor change also queues this LCD.
		UpdateLCD(false);
		if (mActDev != null && mActDev instanceof Sensor) UpdateParents((short)1);
	}
	
	public boolean IsState(TTFncSet fs,boolean FromButton)
	{
		synchronized(this) {
			if (mActDev != null && mActDev instanceof Sensor) {
				Sensor sens = (Sensor)mActDev;
				switch(fs.mAct) {
				case 1 :
					// When mHAction is 2, true only if mHeat is non-empty and every output's
					// toestand is non-zero; otherwise true if any one is non-zero.
					if (sens.mHAction == 2) {
						for (int i=0;i<sens.mHeat.size();i++) {
							if (((TTFncSet)sens.mHeat.get(i)).mOutp.toestand == 0) return false;
						}
						if (sens.mHeat.size() > 0) return true;
						return false;
					} else {
						for (int i=0;i<sens.mHeat.size();i++) {
							if (((TTFncSet)sens.mHeat.get(i)).mOutp.toestand != 0) return true;
						}
						return false;
					}
				case 2 :
					// Same rule as above, applied to mCool and mCAction.
					if (sens.mCAction == 2) {
						for (int i=0;i<sens.mCool.size();i++) {
							if (((TTFncSet)sens.mCool.get(i)).mOutp.toestand == 0) return false;
						}
						if (sens.mCool.size() > 0) return true;
						return false;
					} else {
						for (int i=0;i<sens.mCool.size();i++) {
							if (((TTFncSet)sens.mCool.get(i)).mOutp.toestand != 0) return true;
						}
						return false;
					}
				case ONOFF :
					if (sens.mPower) return true;
					return false;
				case DAY :
					if (sens.mActPreset == 26) return true; // day
					return false;
				case NIGHT :
					if (sens.mActPreset == 25) return true; //night
					return false;
				case STANDBY :
					if (sens.mActPreset == 93) return true; //standby
					return false;
				}
			}
			return false;
		}
	}

	protected void ProcesMessageUpDown(TTDevice dev,boolean setAlarmOf) {
		
		synchronized(this) {
			if (((Message)dev).mMessage) { //plain message: move on to the next device
				setActiveDevice(getNextActDev());
			} else {
				// Removing the alarm shifts the next one into index; e.g. removing B from [A,B,C]
				// leaves [A,C] and shows C, removing C wraps to A.
				int index = mAlarms.indexOf(dev);
				if (index != -1) {
					mAlarms.remove(dev);
					if (setAlarmOf) dev.Do(0,(byte)0,(byte)0,(byte)0);  //only alarm
					if (setAlarmOf || dev == mActDev) {
						if (mAlarms.size() > 0) {
							if (index > mAlarms.size()-1) index = 0;
							TTDevice NxtMsg = (TTDevice)mAlarms.get(index);
							// A Screen also gets the alarm data directly when the next entry's
							// address fnc is 54 and it is an alarm.
							if (this.getClass() == Screen.class && NxtMsg.adr.fnc == 54 && !((Message)NxtMsg).mMessage) {
								SendMsg((byte)0,(byte)1,NxtMsg.GetMsgData((byte)0,(byte)1)); //send alarm!!
							}
							setActiveDevice(NxtMsg);
						} else {
							setActiveDevice(mSensor);
						}
					}
				}
			}
		}
	}
	
	public void Initialize() {
		// Passes true so no timeout starts at startup; an already chosen device is kept.
		if (mActDev == null) setActiveDevice(mSensor,true,false);		
		if (mMenuStruct != null) mMenuStruct.CalcFirstSensIndex();
	}
	
	public TTDevice getActiveDev() {
		return mActDev;
	}
	
	public void HideMenuStruct() {
		// Same fallback as a timeout: the next alarm if any, otherwise the default sensor.
		TTDevice tdev = getNextActDev();
		if (tdev instanceof Message) {
			setActiveDevice(tdev,true,false);
		} else {
			setActiveDevice(mSensor,true,false);
		}
	}

	public byte[] GetMsgData(byte cmd,byte info) {
		
		byte[] databfr=null;

		if (cmd == 15) { //lcd line
			String text = getLine(info);
			// info below 15 gives a 17-byte frame: the line number, then 16 bytes of text,
			// zero-padded.
			if (info < 15) {
				databfr = new byte[17];
				databfr[0] = info;
				boolean unicode = false;
				int i,datbuffteller,ut;
				int[] int_array = new int[text.length()*2];
				for(i=0;i<text.length();i++)
				{
					char tempc=text.charAt(i);
					int_array[2*i]=((tempc & 0xff00) >> 8);
					int_array[2*i+1]=tempc&0xff;
					if (int_array[2*i] > 0) unicode = true;
				}
				// Each non-zero high byte becomes two GB2312 bytes filling one 2-byte slot. Two
				// adjacent single-byte characters share a slot; one before a wide character or at
				// the end is padded with a space (32). e.g. a letter then a wide character gives
				// letter, 32, then the two converted bytes.
				if (unicode) {
					for(ut=0,datbuffteller=0;ut<int_array.length&&datbuffteller<16;datbuffteller+=2,ut+=2) { 
						if (int_array[ut]!=0) {
							byte[] tmp = gb2312Convertor.UniToGb2312(int_array[ut+1],int_array[ut]);
							databfr[datbuffteller+1] = tmp[0]; 
							databfr[datbuffteller+2] = tmp[1];						}
						else { 
							if (ut+2<int_array.length&&(int_array[ut+2]==0)) {
								databfr[datbuffteller+1]=(byte)int_array[ut+1];
								databfr[datbuffteller+2]=(byte)int_array[ut+3];
								ut+=2;
							}
							else { 
								databfr[datbuffteller+2]=32;
								databfr[datbuffteller+1]=(byte)int_array[ut+1];
							}
						}
					}
				} else {
					// Plain text keeps only low bytes, at most 16 characters; e.g. "AB" gives
					// [info,65,66,0,...].
					for(ut=0;2*ut+1<int_array.length&&ut<16;ut++) { 
						databfr[ut+1]=(byte)int_array[2*ut+1]; 
					}
				}
			} else {
				// info 15 or above sends just the first character of the line.
				databfr = new byte[2];
				databfr[0] = info;
				databfr[1] = (byte)text.charAt(0);
			}
		} else if (cmd == 25) {
			if (mActDev != null && mActDev instanceof Message) {
				Message m = (Message)mActDev;
				// Header: 0, message number high and low bytes, beeps, 0 for a message or 1 for an
				// alarm, line count, and 0.
				if (info == 0) {
					databfr = new byte[7];
					databfr[0] = 0;
					databfr[1] = (byte)(m.adr.number >> 8);
					databfr[2] = (byte)(m.adr.number & 0xff);
					databfr[3] = m.mBeeps;
					if (m.mMessage) {
						databfr[4] = 0; //message
					} else {
						databfr[4] = 1; //alarm
					}
					databfr[5] = m.LineCount();
					databfr[6] = 0;
				} else {
					String text = m.getLine(info);
					int len = text.length();
					// Trailing spaces and control characters are cut, keeping at least one
					// character; e.g. "Hi  " becomes "Hi".
					for (; len>0; len--){
						if (text.charAt(len-1)>' ') break;
					}
					if (len < text.length()) {
						if (len == 0) len=1;
						text = text.substring(0,len);
					}
					
					int i;
					byte unicode = 0;
					byte[] int_array = new byte[text.length()*2];
					for(i=0;i<text.length();i++) {
						char tempc=text.charAt(i);
						int_array[2*i+1]=(byte)((tempc & 0xff00) >> 8);
						int_array[2*i]=(byte)(tempc&0xff);
						if (int_array[2*i+1] != 0) unicode = 1;
					}				

					// Unicode lines carry every character as two bytes, low byte first, after a
					// 4-byte header flagged 1.
					if (unicode == 1) {	
						databfr = new byte[int_array.length + 4];
						databfr[0] = info; //line number
						databfr[1] = (byte)(m.adr.number >> 8);
						databfr[2] = (byte)(m.adr.number & 0xff);
						databfr[3] = 1; //unicode
						for (i=0;i<int_array.length;i++) {
							databfr[i+4] = int_array[i];
						}
					} else {
						// ASCII lines carry one low byte per character after the header flagged 0;
						// "Hi" gives [info,hi,lo,0,'H','i'].
						databfr = new byte[text.length() + 4];
						databfr[0] = info; ///line number
						databfr[1] = (byte)(m.adr.number >> 8);
						databfr[2] = (byte)(m.adr.number & 0xff);
						databfr[3] = 0; //ascii
						int ut;
						for (ut=0;ut*2+1<int_array.length && ut<databfr.length;ut++) {
							databfr[ut+4] = int_array[2*ut];
						}
					}
				}
			}
		}
		// Stays null for any cmd other than 15 and 25, or for cmd 25 when no Message is shown.
		return databfr;
	}
	
	public void SetError(byte err) { // this is not a sensor!
	}

	public void UpdateParents(short Set)
	{
		// The Set argument is not used; every call queues this LCD.
		TDSUpdateQueue.push(this);
	}
}
