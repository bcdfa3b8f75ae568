// Stand-in for the platform framework library (com.ai.bss.infrastructure): paging request (0-based page index, size) and the total the service found.
package com.ai.bss.infrastructure.protocol;

import lombok.Data;

/**
 * 分页信息，pageNumber 从 0 开始
 */
@Data
public class PageInfo {
    private int pageNumber;
    private int pageSize;
    private long totalNumber;

    public PageInfo() {
    }

    public PageInfo(int pageNumber, int pageSize) {
        this.pageNumber = pageNumber;
        this.pageSize = pageSize;
    }
}
