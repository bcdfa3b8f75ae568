/*
 * Spring Data repository for Function rows, with a derived lookup of every function for one
 * resource id.
 */
package com.ai.bss.terminal.repository;

import com.ai.bss.terminal.model.Function;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;

/** 设备功能属性 **/
public interface FunctionRepository extends JpaRepository<Function, Long> {

    List<Function> findByResourceId(String resourceId);
}
