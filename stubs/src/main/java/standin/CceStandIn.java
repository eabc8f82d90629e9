/**
 * Stand-in for the CCE CRM.
 */
package standin;

import java.io.File;

public class CceStandIn extends StandInSystem {
    public CceStandIn(File data) throws Exception {
    }

    @Override
    protected String answer(Request request) throws Exception {
        return null;
    }
}
