/**
 * The HTTP stand-in server for the outside systems this service calls (ERP, OMS, CRM, product API, map,
 * the platform's other services): one path prefix per system, each served by its own StandInSystem.
 */
package standin;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.util.LinkedHashMap;
import java.util.Map;

public class HttpStandIn {
    private final Map<String, StandInSystem> systems = new LinkedHashMap<>();
    private HttpServer server;

    public HttpStandIn(File data, String mongoUri) throws Exception {
        systems.put("/burgeon/", new BurgeonStandIn(new File(data, "burgeon")));
        systems.put("/burgeon-tommy/", new BurgeonStandIn(new File(data, "burgeon-tommy")));
        systems.put("/ribo-ec/", new RiBoEcStandIn(new File(data, "ribo-ec")));
        systems.put("/ribo-x3/", new RiBoX3StandIn(new File(data, "ribo-x3")));
        systems.put("/wing/", new WingStandIn(new File(data, "wing")));
        systems.put("/baishen/", new BaiShenStandIn(new File(data, "baishen")));
        systems.put("/gic/", new GicStandIn(new File(data, "gic")));
        systems.put("/cce/", new CceStandIn(new File(data, "cce")));
        systems.put("/pvh-ck/", new PvhStandIn(new File(data, "pvh-ck")));
        systems.put("/pvh-tommy/", new PvhStandIn(new File(data, "pvh-tommy")));
        systems.put("/tencent-map/", new TencentMapStandIn(new File(data, "tencent-map")));
        systems.put("/platform/", new PlatformStandIn(new File(data, "platform"), mongoUri));
    }

    public StandInSystem system(String prefix) {
        return systems.get(prefix);
    }

    public InetSocketAddress start(String host, int port) throws Exception {
        server = HttpServer.create(new InetSocketAddress(host, port), 0);
        for (Map.Entry<String, StandInSystem> entry : systems.entrySet()) {
            server.createContext(entry.getKey(), entry.getValue());
        }
        server.start();
        return server.getAddress();
    }

    public String url() {
        return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }
}
