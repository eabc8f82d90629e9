package kr.soltadex.wingmix;

import kr.soltadex.starter.util.jdbc.EnableJdbcClient;
import kr.soltadex.starter.util.mongodb.EnableMongodbClient;
import kr.soltadex.starter.util.redis.EnableRedisClient;
import kr.soltadex.starter.util.swagger.EnableSwaggerAutoConfig;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.cloud.context.config.annotation.RefreshScope;
import org.springframework.cloud.netflix.eureka.EnableEurekaClient;
import org.springframework.cloud.netflix.feign.EnableFeignClients;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.scheduling.annotation.EnableScheduling;

/**
 * Component and Feign client scanning both start at "kr.soltadex" rather than this class's own
 * package, so beans and clients from sibling packages are picked up too. Narrowing either base
 * package drops those beans.
 */
@RefreshScope
@EnableScheduling
@EnableEurekaClient
@SpringBootApplication
@EnableRedisClient
@EnableMongodbClient
@EnableJdbcClient
@EnableSwaggerAutoConfig
@EnableFeignClients(basePackages = "kr.soltadex")
@ComponentScan(basePackages = "kr.soltadex")
public class WingMixApplication {
    private static final Logger log = LogManager.getLogger(WingMixApplication.class);

    @Autowired
    MongoTemplate mongoTemplate;

    public static void main(String[] args) {
        // Startup hands all wiring to Spring; nothing runs here after the context starts.
        SpringApplication.run(WingMixApplication.class, args);
    }

}
