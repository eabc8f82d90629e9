package kr.soltadex.wingmix;

import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.test.context.junit4.SpringRunner;
import standin.HttpStandIn;
import standin.MongoStandIn;

import java.io.File;

/**
 * Starts the stand-ins in this JVM on free ports (seeded from stubs/data) and the application against them.
 */
@RunWith(SpringRunner.class)
@SpringBootTest(classes = WingMixApplication.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
public abstract class WingMixTestBase {
    protected static final HttpStandIn STAND_IN;

    static {
        try {
            File data = new File("stubs/data");
            MongoStandIn mongo = new MongoStandIn();
            mongo.start("127.0.0.1", 0, new File(data, "mongo"));
            STAND_IN = new HttpStandIn(data);
            STAND_IN.start("127.0.0.1", 0);
            System.setProperty("spring.data.mongodb.uri", mongo.uri());
            System.setProperty("standin", STAND_IN.url());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Autowired
    protected TestRestTemplate http;

    @Autowired
    protected MongoTemplate mongoTemplate;
}
