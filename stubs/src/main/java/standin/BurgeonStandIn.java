/**
 * Stand-in for the Burgeon ERP REST interface (default system and the Tommy ERP).
 */
package standin;

import java.io.File;

public class BurgeonStandIn extends StandInSystem {
    public BurgeonStandIn(File data) throws Exception {
    }

    @Override
    protected String answer(Request request) throws Exception {
        return null;
    }
}
