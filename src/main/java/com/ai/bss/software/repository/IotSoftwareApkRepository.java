package com.ai.bss.software.repository;

import com.ai.bss.software.model.IotSoftwareApk;

import java.util.List;

import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;

/** 软件安装包 **/
public interface IotSoftwareApkRepository extends JpaRepository<IotSoftwareApk, Long> {

    /** 产品的软件安装包, 新的在前; 每行: [IotSoftwareApk, IotSoftware] **/
    @Query("select a, s from IotSoftwareApk a, IotSoftware s where s.softwareId = a.softwareId and s.productId = ?1"
            + " order by a.createDate desc, a.softwareApkId desc")
    List<Object[]> findApksByProductId(Long productId, Pageable pageable);
}
