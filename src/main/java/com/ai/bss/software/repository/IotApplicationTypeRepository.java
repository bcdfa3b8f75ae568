package com.ai.bss.software.repository;

import com.ai.bss.software.model.IotApplicationType;

import org.springframework.data.jpa.repository.JpaRepository;

/** 设备业务类型 **/
public interface IotApplicationTypeRepository extends JpaRepository<IotApplicationType, Long> {
}
