/**
 * Stand-in for Burgeon Wing.
 */
package standin;

import java.io.File;

public class WingStandIn extends StandInSystem {
    public WingStandIn(File data) throws Exception {
    }

    @Override
    protected String answer(Request request) throws Exception {
        return null;
    }
}
