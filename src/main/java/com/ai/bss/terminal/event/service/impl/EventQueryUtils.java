/*
 * Shared helpers for Specification queries on event tables. Callers first turn raw inputs into an
 * id list with splitIds and into Dates with parseTime. They then add predicates with addFilters
 * and addEqual inside a Specification, and run it with first for one row or with page for a paged
 * ResponseResult. The helpers keep no state; apart from the predicate list, the caller's PageInfo
 * is the only argument they change.
 */
package com.ai.bss.terminal.event.service.impl;

import com.ai.abc.exception.BaseException;
import com.ai.bss.infrastructure.protocol.PageInfo;
import com.ai.bss.infrastructure.protocol.ResponseResult;
import com.ai.bss.terminal.utils.DateUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Function;

import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.Predicate;
import javax.persistence.criteria.Root;

import org.apache.commons.lang3.StringUtils;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Sort;
import org.springframework.data.jpa.domain.Specification;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;

/** 事件库查询的公共条件：设备ID列表、时间窗（yyyy-MM-dd HH:mm:ss，结束时间含该秒）、分页 */
final class EventQueryUtils {

    private EventQueryUtils() {
    }

    /**
     * Merges comma-separated strings into distinct trimmed ids in first-seen order, skipping null
     * entries, blank strings and blank pieces. Example: ("a, b", "b,,c") gives [a, b, c]. An empty
     * result means no id filter in addFilters, not a match on nothing.
     */
    static List<String> splitIds(String... values) {
        Set<String> ids = new LinkedHashSet<>();
        for (String value : values) {
            if (StringUtils.isNotBlank(value)) {
                for (String id : value.split(",")) {
                    if (StringUtils.isNotBlank(id)) {
                        ids.add(id.trim());
                    }
                }
            }
        }
        return new ArrayList<>(ids);
    }

    /**
     * Null or blank input gives null, which means no bound. Other text is trimmed, and any parse
     * failure is rethrown as BaseException with the raw text in the message.
     */
    static Date parseTime(String time) {
        try {
            return StringUtils.isBlank(time) ? null : DateUtil.convertDate(time.trim(), DateUtil.NORM_DATETIME_PATTERN);
        } catch (Exception e) {
            throw new BaseException("10013", "时间格式应为 yyyy-MM-dd HH:mm:ss：" + time);
        }
    }

    /**
     * Adds up to three predicates: resourceId in ids when ids is non-empty, eventTime at or after
     * start, and eventTime before end plus 1000 ms. Parsed times carry no milliseconds, so the
     * extra second makes the end second inclusive: end 10:00:05 admits 10:00:05.999 but not
     * 10:00:06. The root needs a resourceId attribute and a Date eventTime attribute, and ids must
     * not be null.
     */
    static void addFilters(List<Predicate> predicates, Root<?> root, CriteriaBuilder cb, List<String> ids, Date start, Date end) {
        if (!ids.isEmpty()) {
            predicates.add(root.get("resourceId").in(ids));
        }
        if (start != null) {
            predicates.add(cb.greaterThanOrEqualTo(root.<Date>get("eventTime"), start));
        }
        if (end != null) {
            predicates.add(cb.lessThan(root.<Date>get("eventTime"), new Date(end.getTime() + 1000)));
        }
    }

    /**
     * Uses isNotEmpty rather than isNotBlank, so a whitespace-only value is still compared, while
     * null or empty adds nothing.
     */
    static void addEqual(List<Predicate> predicates, Root<?> root, CriteriaBuilder cb, String attribute, String value) {
        if (StringUtils.isNotEmpty(value)) {
            predicates.add(cb.equal(root.get(attribute), value));
        }
    }

    /**
     * Reads page 0 of size 1 under the given sort, so the sort decides which row is returned;
     * returns null when nothing matches.
     */
    static <T> T first(JpaSpecificationExecutor<T> repository, Specification<T> spec, Sort sort) {
        List<T> list = repository.findAll(spec, PageRequest.of(0, 1, sort)).getContent();
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * pageNumber goes to PageRequest unchanged, so 0 is the first page: number 2 with size 10
     * returns rows 20 to 29. PageRequest rejects a negative number, or a size below one, with
     * IllegalArgumentException.
     */
    static <T> ResponseResult page(JpaSpecificationExecutor<T> repository, Specification<T> spec, Sort sort, PageInfo pageInfo,
                                   Function<T, ?> mapper) {
        Page<T> page = repository.findAll(spec, PageRequest.of(pageInfo.getPageNumber(), pageInfo.getPageSize(), sort));
        // Writes the total back into the caller's PageInfo as well as into the result.
        pageInfo.setTotalNumber(page.getTotalElements());
        // Each entity is converted by mapper before returning, so the caller chooses the output
        // form.
        return ResponseResult.sucess(page.getTotalElements(), page.map(mapper).getContent());
    }
}
