/*
 * Serves software update records for devices. It pages and filters records into display DTOs,
 * loads a single record, and saves a record after filling in the device name and product from the
 * terminal and its resource spec. It also finds the latest software package for a device by
 * resolving the device's product and passing the query to the APK service.
 */
package com.ai.bss.terminal.service.impl;

import com.ai.abc.exception.BaseException;
import com.ai.bss.infrastructure.constant.ExceptionMsgConsts;
import com.ai.bss.infrastructure.protocol.PageInfo;
import com.ai.bss.infrastructure.util.CommonUtils;
import com.ai.bss.resource.spec.model.ResourceSpec;
import com.ai.bss.resource.spec.service.ResourceSpecService;
import com.ai.bss.software.dto.LatestSoftwareDto;
import com.ai.bss.software.dto.SoftwareUpdateRecordDto;
import com.ai.bss.software.model.SoftwareUpdateRecord;
import com.ai.bss.software.repository.UpdateRecordRepository;
import com.ai.bss.software.service.IotSoftwareApkService;
import com.ai.bss.terminal.model.Terminal;
import com.ai.bss.terminal.service.SoftwareUpdateRecordService;
import com.ai.bss.terminal.service.TerminalService;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Predicate;
import javax.persistence.criteria.Root;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.data.jpa.domain.Specification;
import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;

@Service
public class SoftwareUpdateRecordServiceImpl implements SoftwareUpdateRecordService {
    private static final Logger log = LoggerFactory.getLogger(SoftwareUpdateRecordServiceImpl.class);

    @Autowired
    private UpdateRecordRepository updateRecordRepository;

    @Autowired
    TerminalService terminalService;

    @Autowired
    ResourceSpecService resourceSpecService;

    @Autowired
    IotSoftwareApkService iotSoftwareApkService;


    /**
     * Only status "1" is shown as complete. Every other value, including null, is shown as not
     * complete.
     */
    private static final String updateStatusComplete = "1";
    private static final String updateStatusCompleteStr = "已完成";
    private static final String updateStatusNotCompleteStr = "未完成";

    /**
     * Results are sorted by creation date, newest first, and the total count is written into the
     * caller's PageInfo. Null request and done dates become empty strings, and other dates are cut
     * to their first 19 characters.
     */
    @Override
    public List<SoftwareUpdateRecordDto> findSoftwareUpdateRecordAll(SoftwareUpdateRecordDto softwareUpdateRecordDto, PageInfo page) {
        // 查询对象
        Specification<SoftwareUpdateRecord> specification = getSoftwareUpdateRecordSpecification(softwareUpdateRecordDto);

        // 排序
        Sort sort = Sort.by(Sort.Direction.DESC, "createDate");
        // 分页信息
        Pageable pageable = PageRequest.of(page.getPageNumber(), page.getPageSize(), sort);

        Page<SoftwareUpdateRecord> serviceisList = updateRecordRepository.findAll(specification, pageable);
        page.setTotalNumber(serviceisList.getTotalElements());
        //  返回对象
        SoftwareUpdateRecordDto softwareUpdateRecordDtoReturn = null;
        List<SoftwareUpdateRecord> softwareUpdateRecordList = serviceisList.getContent();
        List<SoftwareUpdateRecordDto> softwareUpdateRecordDtos = new ArrayList<>();
        for (SoftwareUpdateRecord softwareUpdateRecord : softwareUpdateRecordList) {
            softwareUpdateRecordDtoReturn = new SoftwareUpdateRecordDto();
            softwareUpdateRecordDtoReturn.setId(softwareUpdateRecord.getId());
            softwareUpdateRecordDtoReturn.setProductId(softwareUpdateRecord.getProductId());
            softwareUpdateRecordDtoReturn.setProductName(softwareUpdateRecord.getProductName());
            softwareUpdateRecordDtoReturn.setResourceId(softwareUpdateRecord.getResourceId());
            softwareUpdateRecordDtoReturn.setResourceName(softwareUpdateRecord.getResourceName());
            softwareUpdateRecordDtoReturn.setUpdateStatus(softwareUpdateRecord.getUpdateStatus());
            softwareUpdateRecordDtoReturn.setOriginalApkId(softwareUpdateRecord.getOriginalSoftwareApkId());
            softwareUpdateRecordDtoReturn.setOriginalVersion(softwareUpdateRecord.getOriginalVersion());
            softwareUpdateRecordDtoReturn.setUpdateRequestDate(softwareUpdateRecord.getUpdateRequestDate() == null ? "" : softwareUpdateRecord.getUpdateRequestDate().substring(0, 19));
            softwareUpdateRecordDtoReturn.setUpdateDoneDate(softwareUpdateRecord.getUpdateDoneDate() == null ? "" : softwareUpdateRecord.getUpdateDoneDate().substring(0, 19));
            softwareUpdateRecordDtoReturn.setUpdateVersion(softwareUpdateRecord.getUpdateVersion());
            softwareUpdateRecordDtoReturn.setUpdateStatusDisplay(updateStatusComplete.equals(softwareUpdateRecord.getUpdateStatus()) ? updateStatusCompleteStr : updateStatusNotCompleteStr);
            softwareUpdateRecordDtos.add(softwareUpdateRecordDtoReturn);
        }
        return softwareUpdateRecordDtos;
    }

    /**
     * Each filter is added only when its DTO value is non-empty, and all present filters are ANDed
     * together.
     */
    private Specification<SoftwareUpdateRecord> getSoftwareUpdateRecordSpecification(SoftwareUpdateRecordDto softwareUpdateRecordDto) {
        Specification<SoftwareUpdateRecord> specification = new Specification<SoftwareUpdateRecord>() {
            @Override
            public Predicate toPredicate(Root<SoftwareUpdateRecord> root, CriteriaQuery<?> criteriaQuery, CriteriaBuilder criteriaBuilder) {
                List<Predicate> list = new ArrayList<>();

                if (!StringUtils.isEmpty(softwareUpdateRecordDto.getDeviceIdOrName())) {
                    // Numeric input matches either the exact resource ID or a name containing it.
                    // For example, "1024" matches resourceId 1024 or a resourceName like %1024%.
                    // Non-numeric input matches only by name.
                    if (CommonUtils.isInteger(softwareUpdateRecordDto.getDeviceIdOrName())) {
                        list.add(criteriaBuilder.or(criteriaBuilder.equal(root.get("resourceId"), Long.parseLong(softwareUpdateRecordDto.getDeviceIdOrName())), criteriaBuilder.like(root.get("resourceName"), "%" + softwareUpdateRecordDto.getDeviceIdOrName().trim() + "%")));
                    } else {//非长整型
                        list.add(criteriaBuilder.like(root.get("resourceName"), "%" + softwareUpdateRecordDto.getDeviceIdOrName().trim() + "%"));
                    }
                }
                if (!StringUtils.isEmpty(softwareUpdateRecordDto.getProductId())) {
                    list.add(criteriaBuilder.equal(root.get("productId"), softwareUpdateRecordDto.getProductId()));
                }
                if (!StringUtils.isEmpty(softwareUpdateRecordDto.getStartTime())) {
                    // The date column is compared as text, which is a lexicographic comparison.
                    // The start and end bounds therefore have to use the same text format as the
                    // stored value for the range to hold.
                    list.add(criteriaBuilder.greaterThanOrEqualTo(root.get("updateRequestDate").as(String.class), softwareUpdateRecordDto.getStartTime()));
                }
                if (!StringUtils.isEmpty(softwareUpdateRecordDto.getEndTime())) {
                    list.add(criteriaBuilder.lessThanOrEqualTo(root.get("updateRequestDate").as(String.class), softwareUpdateRecordDto.getEndTime()));
                }

                Predicate[] p = new Predicate[list.size()];
                return criteriaBuilder.and(list.toArray(p));
            }
        };
        return specification;
    }

    @Override
    public SoftwareUpdateRecord findSoftwareUpdateRecord(Long id) {
        if (id == null) {
            throw new BaseException(ExceptionMsgConsts.paramNotNull("id"));
        }
        // A missing record returns null rather than an exception.
        SoftwareUpdateRecord softwareUpdateRecord = updateRecordRepository.findById(id).orElse(null);
        if (softwareUpdateRecord == null) {
            return null;
        }
        // The display status is set on the loaded entity itself, not on a copy.
        softwareUpdateRecord.setUpdateStatusDisplay(updateStatusComplete.equals(softwareUpdateRecord.getUpdateStatus()) ? updateStatusCompleteStr : updateStatusNotCompleteStr);
        if (softwareUpdateRecord == null) {
            throw new BaseException(ExceptionMsgConsts.paramNotExist("id"));
        }
        return softwareUpdateRecord;
    }

    @Override
    public SoftwareUpdateRecord saveSoftwareUpdateRecord(SoftwareUpdateRecord softwareUpdateRecord) {
        if (softwareUpdateRecord == null) {
            throw new BaseException(ExceptionMsgConsts.paramNotNull("参数"));
        }
        if (softwareUpdateRecord.getResourceId() == null) {
            throw new BaseException(ExceptionMsgConsts.paramNotNull("设备ID"));
        }
        //根据设备ID查询设备名称和产品
        Terminal terminal = terminalService.findTerminalSimpleByResoureId(softwareUpdateRecord.getResourceId());
        if (terminal == null) {
            throw new BaseException(("设备不存在!"));
        }
        // Any resource name supplied by the caller is overwritten with the terminal's current
        // name.
        softwareUpdateRecord.setResourceName(terminal.getResourceName());
        //根据产品specId,查询产品名称
        ResourceSpec resourceSpec = resourceSpecService.findResourceSpecSimpleBySpecId(terminal.getSpecId());
        // When no spec is found, the caller's product ID and product name are kept as they are.
        if (resourceSpec != null) {
            softwareUpdateRecord.setProductId(resourceSpec.getSpecId());
            softwareUpdateRecord.setProductName(resourceSpec.getSpecName());
        }

        return updateRecordRepository.save(softwareUpdateRecord);
    }

    @Override
    public LatestSoftwareDto findLatestSoftware(SoftwareUpdateRecordDto softwareUpdateRecordDto) {
        // For an object argument this check is true only for null.
        if (StringUtils.isEmpty(softwareUpdateRecordDto)) {
            throw new BaseException("参数不能为空!");
        }
        if (softwareUpdateRecordDto.getResourceId() == null) {
            throw new BaseException("设备ID不能为空!");
        }
        //根据设备ID获取终端，设置产品ID
        Terminal terminal = terminalService.findTerminalSimpleByResoureId(softwareUpdateRecordDto.getResourceId());
        if (terminal == null) {
            throw new BaseException("设备不存在!");
        }
        // The caller's DTO is modified so that the APK service receives the terminal's spec ID as
        // the product ID, replacing any product ID already set.
        softwareUpdateRecordDto.setProductId(terminal.getSpecId());
        return iotSoftwareApkService.findLatestSoftwareApk(softwareUpdateRecordDto);
    }
}
