/**
 * Starts the stand-ins of the outside systems on this machine: MongoDB on 127.0.0.1:27017 and the HTTP
 * stand-in server (one path prefix per outside system) on 127.0.0.1:18080. Seed data: stubs/data/.
 * Arguments, all optional: seed folder, MongoDB port, HTTP port.
 */
package standin;

import java.io.File;

public class StandIns {
    public static void main(String[] args) throws Exception {
        File data = new File(args.length > 0 ? args[0] : "stubs/data");
        int mongoPort = args.length > 1 ? Integer.parseInt(args[1]) : 27017;
        int httpPort = args.length > 2 ? Integer.parseInt(args[2]) : 18080;
        MongoStandIn mongo = new MongoStandIn();
        mongo.start("127.0.0.1", mongoPort, new File(data, "mongo"));
        HttpStandIn http = new HttpStandIn(data, mongo.uri());
        http.start("127.0.0.1", httpPort);
        System.out.println("stand-ins up: " + mongo.uri() + ", " + http.url());
        Thread.currentThread().join();
    }
}
