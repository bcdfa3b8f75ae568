/*
 * Serializable Lombok holder for one LwM2M object definition parsed from JSON, with its resource
 * definitions in resourcedefs.
 */
package com.ai.bss.resource.spec.dto;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

/** LwM2M 对象定义 **/
@Data
public class Lwm2mInstanceDto implements Serializable {
    private static final long serialVersionUID = 1L;

    private Integer id;
    private String name;
    private List<Lwm2mResourceDto> resourcedefs;
}
