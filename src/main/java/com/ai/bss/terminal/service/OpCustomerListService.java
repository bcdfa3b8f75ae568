package com.ai.bss.terminal.service;

/**
 * The only contract is a yes or no answer for one customerId. Access decisions that go through
 * this service rest on that boolean.
 */
public interface OpCustomerListService {

    /**
     * 通过登陆的customerId判断是否有权限访问资源
     * @param customerId
     * @return boolean
     */
    boolean customerHasPermissions(Long customerId);


}
