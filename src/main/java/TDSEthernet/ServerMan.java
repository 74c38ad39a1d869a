/*
 * Holds the open GUI connections in a public list that others add to directly.
 */
package TDSEthernet;

import java.util.ArrayList;

public class ServerMan
{

public ArrayList mConnections = new ArrayList(); //open GuiConnections
}
