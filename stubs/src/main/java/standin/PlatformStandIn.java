/**
 * Stand-in for the platform's other services (coupon, WeChat, UI, data, team, user, product).
 */
package standin;

import java.io.File;

public class PlatformStandIn extends StandInSystem {
    public PlatformStandIn(File data) throws Exception {
    }

    @Override
    protected String answer(Request request) throws Exception {
        return null;
    }
}
