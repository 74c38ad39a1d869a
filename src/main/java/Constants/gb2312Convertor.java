package Constants;

import java.nio.charset.Charset;

public class gb2312Convertor
{

static Charset GB2312 = Charset.forName("GB2312");

/**
 * The two GB2312 bytes of the character high*256+low; outside GB2312 gives '?' and a space.
 */
public static byte[] UniToGb2312(int low, int high)
{
  String s = String.valueOf((char) (high*256+low));
  if (!GB2312.newEncoder().canEncode(s)) return new byte[] {'?', ' '};
  return s.getBytes(GB2312);
}
}
