/**
 * Stand-in for the Tencent map web-service API.
 */
package standin;

import java.io.File;

public class TencentMapStandIn extends StandInSystem {
    public TencentMapStandIn(File data) throws Exception {
    }

    @Override
    protected String answer(Request request) throws Exception {
        return null;
    }
}
