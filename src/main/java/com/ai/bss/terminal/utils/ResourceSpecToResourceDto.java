/*
 * Copies fields from a resource spec model onto a DTO supplied by the caller, and adds text forms
 * of the two dates.
 */
package com.ai.bss.terminal.utils;

import com.ai.bss.resource.spec.dto.ResourceSpecDto;
import com.ai.bss.resource.spec.model.ResourceSpec;

/** 具体功能:资源Spec转ResourceSpecDto **/
public class ResourceSpecToResourceDto {
    /**
     * Fills in and returns the DTO passed in; fields this method does not set keep their prior
     * values.
     */
    public static ResourceSpecDto modelToDto(ResourceSpecDto resourceSpecDto, ResourceSpec resourceSpec){

        resourceSpecDto.setSpecId(resourceSpec.getSpecId());
        resourceSpecDto.setSpecName(resourceSpec.getSpecName());
        resourceSpecDto.setIndustryId(resourceSpec.getIndustryId());
        resourceSpecDto.setIndustryName(resourceSpec.getIndustryName());
        resourceSpecDto.setDeviceModel(resourceSpec.getDeviceModel());
        resourceSpecDto.setProductKey(resourceSpec.getProductKey());
        resourceSpecDto.setCreateDate(resourceSpec.getCreateDate());
        // Keeps the first 19 characters of the date's toString, so a shorter text throws
        // StringIndexOutOfBoundsException. A null create date gives "", while a null done date on
        // the next line gives null.
        resourceSpecDto.setCreateDateStr(resourceSpec.getCreateDate() == null?"": resourceSpec.getCreateDate().toString().substring(0,19));
        resourceSpecDto.setDoneDate(resourceSpec.getDoneDate());
        resourceSpecDto.setDoneDateStr(resourceSpec.getDoneDate() == null?null: resourceSpec.getDoneDate().toString().substring(0,19));
        resourceSpecDto.setPhysicalProtocol(resourceSpec.getPhysicalProtocol());
        resourceSpecDto.setIconUrl(resourceSpec.getIconUrl());

        return resourceSpecDto;
    }
}
