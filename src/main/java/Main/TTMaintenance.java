/*
 * Runs file maintenance on a background thread named "SettingWriter", with two jobs chosen by
 * flags. Write snapshots clock lines and every Sensor's setting string, then starts the thread,
 * which writes clocks.ini and sensors.ini between "TTHIF" marker lines. DoMaintenance starts a
 * licence pass instead. That pass counts down the trial counters in /teletask/counter.ini and
 * deletes /temp connection files that no open TDS15011 GUI connection owns. When free space
 * reported by a script falls under 20000, it also deletes the eldest month under /data/log. Write
 * and run synchronize on the same instance, so a new Write waits for a running pass to finish.
 */
package Main;

import IxsaZa.Sensor;

import TDSEthernet.GuiConnection;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.StringTokenizer;

public class TTMaintenance implements Runnable
{

	/**
	 * Sensor setting strings captured by Write, so run writes a snapshot rather than the live
	 * device list.
	 */
	ArrayList sensors=new ArrayList();
	String[] mCLines=null;
	/**
	 * Flags that select the work for the next run; each is cleared once its job starts.
	 */
	private boolean mSettings=false;
	private boolean mLicenses=false;
	
	public synchronized void Write(String[] cLines)
	{
		mSettings=true;
		mCLines=cLines;
		this.sensors.clear();
		Enumeration e=TDSMain.cu.devices.elements();
		while(e.hasMoreElements()){
			Object o=e.nextElement();
			if(o instanceof Sensor) sensors.add(((Sensor)o).getSettingString());
		}
		Thread trh=new Thread(this,"SettingWriter");
		trh.start();
	}
	
	public void DoMaintenance(){
		mLicenses=true;
		Thread trh=new Thread(this,"SettingWriter");
		trh.start();
	}
	
	public synchronized void run()
	{
		if(mSettings)
		{
			mSettings=false;
			if(mCLines!=null){
				try
				{
					File f=new File("clocks.ini");
					FileOutputStream fr=new FileOutputStream(f);
					BufferedWriter df=new BufferedWriter(new OutputStreamWriter(fr));
					df.write("TTHIF");
					df.newLine();
					df.write("1");
					df.newLine();
					for(int i=0;i<mCLines.length;i++){
						// Each clock line is prefixed with "K;" and the controller's cpu value.
						df.write("K;"+TDSMain.cu.cpu+";"+mCLines[i]);
						df.newLine();
					}
					df.write("TTHIF");
					df.newLine();
					df.flush();
					df.close();
				}catch(Exception e)
				{
					TDSMain.cu.log.Log(2,"Problem writing clocks.ini");
				}
			}
			try
			{
				File f=new File("sensors.ini");
				FileOutputStream fr=new FileOutputStream(f);
				BufferedWriter df=new BufferedWriter(new OutputStreamWriter(fr));
				df.write("TTHIF");
				df.newLine();
				df.write("1");
				df.newLine();
				for(int i=0;i<sensors.size();i++){
					df.write("S;"+sensors.get(i));
					df.newLine();
				}
				df.write("TTHIF");
				df.newLine();
				df.flush();
				df.close();
			}catch(Exception e)
			{
				TDSMain.cu.log.Log(2,"Problem writing sensors.ini");
			}
		}
		if(mLicenses){
			mLicenses=false;
			ArrayList newLines=new ArrayList();
			int prosoft=0;
			// Default before reading: lastIndexOf('.') is 3, so substring(0,2) gives "3.". A
			// TDS15000 line replaces it.
			String maxver="3.1.32".substring(0,"3.1.32".lastIndexOf('.')-1);
			int doiplic=0;
			int daikin=0;
			BufferedReader br=null;
			FileInputStream fis=null;
			File f=new File("/teletask/counter.ini");
			try{
				mLicenses=false;
				fis=new FileInputStream(f);
				br=new BufferedReader(new InputStreamReader(fis));
				String line;
				while((line=br.readLine()) != null){
					StringTokenizer toktok=new StringTokenizer(line,";");
					String type=toktok.nextToken();
					if(type.equals("TDS15000")){
						maxver=toktok.nextToken();
						prosoft=Integer.parseInt(toktok.nextToken());
						// Counters never go below zero; "TDS15000;v;5" is rewritten as
						// "TDS15000;v;4".
						if(prosoft>0) prosoft--;
						newLines.add("TDS15000;"+maxver+";"+prosoft);
						continue;
					}
					if(type.equals("TDS15132")){
						doiplic=Integer.parseInt(toktok.nextToken());
						if(doiplic>0) {
							// The day is removed from the test licence only while the counter is
							// still positive.
							TDSMain.cu.RemoveDayFromTestLic(type);
							doiplic--;
						}
						newLines.add("TDS15132;"+doiplic);
						continue;
					}
					if(type.equals("TDS15200")){
						daikin=Integer.parseInt(toktok.nextToken());
						if(daikin>0)
						{
							TDSMain.cu.RemoveDayFromTestLic(type);
							daikin--;
						}
						newLines.add("TDS15200;"+daikin);
						continue;
					}
					// Lines of any other type are copied back unchanged.
					newLines.add(line);
				}
			}catch(FileNotFoundException fnfe){
			}catch(IOException ioe){
			}finally
			{
				try{if(br!=null) br.close();}catch(Exception e){}
				try{if(fis!=null) fis.close();}catch(Exception e){}
			}
			BufferedWriter bw=null;
			FileOutputStream fos=null;
			try
			{
				// The file is deleted and recreated with the collected lines. If deletion fails,
				// including when the file never existed, nothing is written.
				if(!f.delete()) TDSMain.cu.log.Log(2,"Maintenance: failed to delete counter file");
				else
				{
					f.createNewFile();
					fos=new FileOutputStream(f);
					bw=new BufferedWriter(new OutputStreamWriter(fos));
					for(int i=0;i<newLines.size();i++){
						bw.write((String)newLines.get(i));
						bw.newLine();
					}
				}
			}catch(SecurityException se)
			{
				TDSMain.cu.log.Log(2,"Maintenance: there was an error deleting the counter");
			}catch(IOException io)
			{
			}finally
			{
				try{if(bw!=null) bw.close();}catch(Exception e){}
				try{if(fos!=null) fos.close();}catch(Exception e){}
			}
			ArrayList cons=TDSMain.cu.mServerMan.mConnections;
			ArrayList nrs=new ArrayList();
			for(int i=0;i<cons.size();i++)
			{
				// Activation numbers of the connected TDS15011 GUIs whose connection files must be
				// kept.
				if(((GuiConnection)cons.get(i)).mLicType.equals("TDS15011")){
					nrs.add(new Integer(((GuiConnection)cons.get(i)).ActivationNr));
				}
			}
			try
			{
				File fi = new File("/temp");
				String[] files=fi.list();
				for(int i=0;i<files.length;i++){
					if(files[i].startsWith("connection")){
						// Names look like "connection42.txt". Removing ".txt" and skipping the 10
						// characters of "connection" gives 42. A non-numeric remainder throws,
						// which ends the scan through the catch below.
						Integer itg=new Integer(files[i].replaceAll(".txt","").substring(10));
						if(!nrs.contains(itg)){
							File v=new File("/temp/"+files[i]);
							v.delete();
						}
					}
				}
			}catch(Exception e){}
			File logsize=null;
			try
			{
				// The script is expected to write its report to /temp/sdusage.log. The one-second
				// sleep gives it time before the file is read.
				Runtime.getRuntime().exec("/teletask/jprosoft/checklogsize.sh");
				try{Thread.sleep(1000);}catch(Exception ex){}
				logsize=new File("/temp/sdusage.log");
				fis=new FileInputStream(logsize);
				br=new BufferedReader(new InputStreamReader(fis));
				String lin=br.readLine();
				// The fourth space-separated field is taken as the available space.
				StringTokenizer toktok=new StringTokenizer(lin," ");
				toktok.nextToken();	toktok.nextToken();
				toktok.nextToken();
				int available=Integer.parseInt(toktok.nextToken());
				if(available<20000){
					File log=new File("/data/log/");
					String[] jaren=log.list();
					if(jaren!=null && jaren.length>0){
						// Frees space by removing the oldest month folder and its files. If the
						// oldest year holds no months, that year folder is removed instead.
						String oldjaar=this.getEldest(jaren);
						File jaar=new File("/data/log/"+oldjaar+"/");
						String[] maanden=jaar.list();
						if(maanden!=null && maanden.length>0){
							String oldmaand=this.getEldest(maanden);
							File maand=new File("/data/log/"+oldjaar+"/"+oldmaand+"/");
							String[] children=maand.list();
							for(int i=0;i<children.length;i++){
								File logf=new File("/data/log/"+oldjaar+"/"+oldmaand+"/"+children[i]);
								logf.delete();
							}
							maand.delete();
						}else jaar.delete();
					}
				}
			}catch(IOException ioe){}
			catch(Exception ee){}
			finally
			{
				try{if(br!=null) br.close();}catch(Exception e){}
				try{if(fis!=null) fis.close();}catch(Exception e){}
				// logsize is still null if exec threw; the resulting exception is swallowed here.
				try{logsize.delete();}catch(Exception e){}
			}
		}
	}
	
	/**
	 * Returns the smallest numeric name, padded to two digits (3 becomes "03"). The scan stops at
	 * the first non-numeric name, and an empty array gives "-1".
	 */
	private String getEldest(String[] files){
		int result=-1;
		try
		{
			for(int i=0;i<files.length;i++)
			{
				int temp=Integer.parseInt(files[i]);
				if(temp<result || result==-1) result=temp;
			}
		}catch(Exception e){}
		String rstr=result+"";
		if(rstr.length()==1) rstr="0"+rstr;
		return rstr;
	}
}
