/**
 * Starts the stand-ins of the outside systems on this machine: MongoDB on 127.0.0.1:27017 and the HTTP
 * stand-in server (one path prefix per outside system) on 127.0.0.1:18080. Seed data: stubs/data/.
 */
package standin;

import java.io.File;

public class StandIns {
    public static void main(String[] args) throws Exception {
        File data = new File(args.length > 0 ? args[0] : "stubs/data");
        new MongoStandIn().start("127.0.0.1", 27017, new File(data, "mongo"));
        HttpStandIn http = new HttpStandIn(data);
        http.start("127.0.0.1", 18080);
        System.out.println("stand-ins up: mongodb://127.0.0.1:27017/wingmix, http://127.0.0.1:18080");
        Thread.currentThread().join();
    }
}
