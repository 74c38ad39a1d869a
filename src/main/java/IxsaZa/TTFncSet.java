/*
 * Pairs an output with an action and level; Activate sends that action to the output as command
 * 255.
 */
package IxsaZa;

public class TTFncSet
{

public TTDevice mOutp;
public byte mAct, mLvl;

public TTFncSet(TTDevice outp, byte act, byte lvl)
{
  mOutp = outp;
  mAct = act;
  mLvl = lvl;
}

public void Activate(int lvl)
{
  mOutp.Do(255, mAct, (byte) lvl);
}
}
