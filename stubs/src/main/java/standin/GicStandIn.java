/**
 * Stand-in for the GIC CRM.
 */
package standin;

import java.io.File;

public class GicStandIn extends StandInSystem {
    public GicStandIn(File data) throws Exception {
    }

    @Override
    protected String answer(Request request) throws Exception {
        return null;
    }
}
