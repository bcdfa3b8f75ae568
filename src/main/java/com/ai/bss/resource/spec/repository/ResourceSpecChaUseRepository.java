package com.ai.bss.resource.spec.repository;

import com.ai.bss.resource.spec.model.ResourceSpecChaUse;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;

/** 产品使用的特征 **/
public interface ResourceSpecChaUseRepository extends JpaRepository<ResourceSpecChaUse, Long> {

    /** 每行: [charSpecType, charSpecCode] **/
    @Query("select u.charSpecType, c.charSpecCode from ResourceSpecChaUse u, CharacteristicSpec c"
            + " where c.charSpecId = u.charSpecId and u.specId = ?1 order by u.specChaUseId")
    List<Object[]> findCharSpecUses(Long specId);
}
