/**
 * Stand-in for the RiBo X3 system.
 */
package standin;

import java.io.File;

public class RiBoX3StandIn extends StandInSystem {
    public RiBoX3StandIn(File data) throws Exception {
    }

    @Override
    protected String answer(Request request) throws Exception {
        return null;
    }
}
