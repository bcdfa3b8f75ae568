package com.ai.bss.resource.spec.dto;

import java.io.Serializable;

import lombok.Data;

/** LwM2M 资源定义 **/
@Data
public class Lwm2mResourceDto implements Serializable {
    private static final long serialVersionUID = 1L;

    private Integer id;
    private String name;
    /** R, W, RW, E **/
    private String operations;
}
