/*
 * Looks up the latest installation package of a product and flattens it, together with its
 * software, into a LatestSoftwareDto. The repository query yields rows pairing a package with its
 * software, and a one-row page keeps only the first row, so the query's own ordering decides which
 * package counts as latest.
 */
package com.ai.bss.software.service.impl;

import com.ai.bss.software.dto.LatestSoftwareDto;
import com.ai.bss.software.dto.SoftwareUpdateRecordDto;
import com.ai.bss.software.model.IotSoftware;
import com.ai.bss.software.model.IotSoftwareApk;
import com.ai.bss.software.repository.IotSoftwareApkRepository;
import com.ai.bss.software.service.IotSoftwareApkService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.PageRequest;
import org.springframework.stereotype.Service;

@Service
public class IotSoftwareApkServiceImpl implements IotSoftwareApkService {

    @Autowired
    IotSoftwareApkRepository iotSoftwareApkRepository;

    @Override
    public LatestSoftwareDto findLatestSoftwareApk(SoftwareUpdateRecordDto softwareUpdateRecordDto) {
        // A missing productId returns null without querying; a null argument itself throws
        // NullPointerException here.
        if (softwareUpdateRecordDto.getProductId() == null) {
            return null;
        }
        List<Object[]> rows = iotSoftwareApkRepository.findApksByProductId(softwareUpdateRecordDto.getProductId(), PageRequest.of(0, 1));
        if (rows.isEmpty()) {
            return null;
        }
        // Each row is an Object[] with the package at index 0 and its software at index 1; any
        // other select order would make these casts throw ClassCastException.
        IotSoftwareApk apk = (IotSoftwareApk) rows.get(0)[0];
        IotSoftware software = (IotSoftware) rows.get(0)[1];
        LatestSoftwareDto latestSoftwareDto = new LatestSoftwareDto();
        latestSoftwareDto.setSoftwareApkId(apk.getSoftwareApkId());
        latestSoftwareDto.setSoftwareApkName(apk.getSoftwareApkName());
        latestSoftwareDto.setApkVersion(apk.getApkVersion());
        latestSoftwareDto.setName(software.getSoftwareName());
        latestSoftwareDto.setSoftwareUrl(software.getSoftwareUrl());
        return latestSoftwareDto;
    }
}
