/*
 * An LCD that TDSMain builds for an 'L' record whose fifth field is 1; it adds nothing to LCD.
 */
package IxsaZa;

public class Screen extends LCD
{

	public Screen(byte cen,String dname,short dnbr)
	{
		super(cen,dname,dnbr);
	}
}
