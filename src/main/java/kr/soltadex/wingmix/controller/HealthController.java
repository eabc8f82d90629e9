/*
 * Answers GET /health/check with a fixed success reply carrying code "0" and a short message,
 * without calling any service or store.
 */
package kr.soltadex.wingmix.controller;

import kr.soltadex.starter.model.DataResponse;
import kr.soltadex.starter.model.Status;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/health")
public class HealthController {

    @GetMapping("/check")
    public DataResponse healthCheck(){
        // A new response object is built on each call.
        return new DataResponse()
                .setStatus(Status.SUCCESS)
                .setCode("0")
                .setMsg("health check ok!");
    }

}
