/**
 * Stand-in for BaiShen E3.
 */
package standin;

import java.io.File;

public class BaiShenStandIn extends StandInSystem {
    public BaiShenStandIn(File data) throws Exception {
    }

    @Override
    protected String answer(Request request) throws Exception {
        return null;
    }
}
