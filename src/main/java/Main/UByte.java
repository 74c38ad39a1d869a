package Main;

public class UByte
{
	public static short ByteToShort(byte b)
	{
		return (short)(b & 0xff);
	}

	/**
	 * The bytes as unsigned decimals, each after a space; empty for null.
	 */
	public static String ToString(byte[] data)
	{
		String s = "";
		for (int i = 0; data != null && i < data.length; i++) s += " " + ByteToShort(data[i]);
		return s;
	}
}
