/**
 * Stand-in for the platform's MongoDB: the served package mongo-java-server (memory backend), loaded at
 * start with stubs/data/mongo/<collection>.json (a JSON array of documents per collection).
 */
package standin;

import com.mongodb.BasicDBObject;
import com.mongodb.DB;
import com.mongodb.MongoClient;
import com.mongodb.util.JSON;
import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

public class MongoStandIn {
    /**
     * The memory backend keeps every document only inside this process, unlike a MongoDB server,
     * so writes are lost at stop and a new instance holds only what the seed files load.
     */
    private final MongoServer server = new MongoServer(new MemoryBackend());
    private InetSocketAddress address;

    public InetSocketAddress start(String host, int port, File seedFolder) throws Exception {
        server.bind(host, port);
        address = server.getLocalAddress();
        File[] files = seedFolder.listFiles((dir, name) -> name.endsWith(".json"));
        if (files != null) {
            MongoClient client = new MongoClient(address.getHostString(), address.getPort());
            DB db = client.getDB("wingmix");
            for (File file : files) {
                String json = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
                String collection = file.getName().replace(".json", "");
                for (Object document : (List<?>) JSON.parse(json)) {
                    db.getCollection(collection).insert((BasicDBObject) document);
                }
            }
            client.close();
        }
        return address;
    }

    public String uri() {
        return "mongodb://" + address.getHostString() + ":" + address.getPort() + "/wingmix";
    }

    public void stop() {
        server.shutdownNow();
    }
}
