/*
 * Lists job entries that match a QuartzEntity filter, one page at a time, and counts them.
 */
package kr.soltadex.wingmix.service;

import java.util.List;

import kr.soltadex.wingmix.entity.QuartzEntity;

public interface IJobService {
    List<QuartzEntity> listQuartzEntity(QuartzEntity quartz, Integer pageNo, Integer pageSize);

    int listQuartzEntity(QuartzEntity quartz);
}
