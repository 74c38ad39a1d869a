/*
 * Holds a GUI connection's licence type and activation number.
 */
package TDSEthernet;

public class GuiConnection
{

public String mLicType;
public int ActivationNr;
}
