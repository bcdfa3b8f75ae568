/*
 * JPA entity for res_resource_spec_rela, which links a parent product to a child product by id and
 * stores the child's position as a free-form string.
 */
package com.ai.bss.resource.spec.model;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Getter;
import lombok.Setter;

/** 产品组成关系: 父产品 -> 子产品 **/
@Entity
@Table(name = "res_resource_spec_rela")
@Getter
@Setter
public class ResourceSpecRelation {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "RELA_ID")
    private Long relaId;

    @Column(name = "SPEC_ID")
    private Long specId;

    /**
     * This is the child product id. The pair with SPEC_ID is not declared unique, so the
     * repository returns lists for it.
     */
    @Column(name = "RES_SPEC_ID")
    private Long resSpecId;

    @Column(name = "RELATIVE_COORDINATE")
    private String relativeCoordinate;
}
