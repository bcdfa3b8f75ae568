package com.ai.bss.software.service;

import com.ai.bss.software.dto.LatestSoftwareDto;
import com.ai.bss.software.dto.SoftwareUpdateRecordDto;

/** 软件安装包服务 **/
public interface IotSoftwareApkService {

    /** 产品 productId 最新的软件安装包; 没有时返回 null **/
    LatestSoftwareDto findLatestSoftwareApk(SoftwareUpdateRecordDto softwareUpdateRecordDto);
}
