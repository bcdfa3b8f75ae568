package com.ai.bss.characteristic.spec.repository;

import com.ai.bss.characteristic.spec.model.CharacteristicSpecValue;

import org.springframework.data.jpa.repository.JpaRepository;

/** 特征值(码表) **/
public interface CharacteristicSpecValueRepository extends JpaRepository<CharacteristicSpecValue, Long> {
}
