/**
 * Stand-in for the PVH product API (ck and tommy brands).
 */
package standin;

import java.io.File;

public class PvhStandIn extends StandInSystem {
    public PvhStandIn(File data) throws Exception {
    }

    @Override
    protected String answer(Request request) throws Exception {
        return null;
    }
}
