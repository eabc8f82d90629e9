/** Stand-in for the maker's library (not published): only the members this service calls. */
package kr.soltadex.starter.config.annotation;

import com.alibaba.fastjson.JSON;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/** Records each call of a {@link WebLog} handler: description, arguments, answer and time taken. */
@Aspect
@Component
public class WebLogAspect {
    private static final Logger log = LoggerFactory.getLogger(WebLogAspect.class);

    @Around("@annotation(webLog)")
    public Object record(ProceedingJoinPoint point, WebLog webLog) throws Throwable {
        long start = System.currentTimeMillis();
        log.info("[{}] {} request: {}", webLog.description(), point.getSignature().toShortString(), JSON.toJSONString(point.getArgs()));
        Object result = point.proceed();
        log.info("[{}] response: {} ({} ms)", webLog.description(), JSON.toJSONString(result), System.currentTimeMillis() - start);
        return result;
    }
}
