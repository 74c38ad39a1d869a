/*
 * Writes each log line to standard error as its level followed by the text.
 */
package Main;

public class TDSLog
{
	public void Log(int level, String text)
	{
		System.err.println(level + " " + text);
	}
}
