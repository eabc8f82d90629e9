/**
 * Stand-in for the RiBo EC system.
 */
package standin;

import java.io.File;

public class RiBoEcStandIn extends StandInSystem {
    public RiBoEcStandIn(File data) throws Exception {
    }

    @Override
    protected String answer(Request request) throws Exception {
        return null;
    }
}
