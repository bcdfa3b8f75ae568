package com.ai.bss.characteristic.spec.repository;

import com.ai.bss.characteristic.spec.model.CharacteristicSpec;

import org.springframework.data.jpa.repository.JpaRepository;

/** 特征规格 **/
public interface CharacteristicSpecRepository extends JpaRepository<CharacteristicSpec, Long> {
}
