/*
 * JPA entity for a product category. Its id is assigned, not generated, and must be set before
 * saving.
 */
package com.ai.bss.resource.spec.model;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Getter;
import lombok.Setter;

/** 产品分类 **/
@Entity
@Table(name = "res_resource_spec_category")
@Getter
@Setter
public class ResourceSpecCategory {

    @Id
    @Column(name = "CATEGORY_ID")
    private Long categoryId;

    @Column(name = "CATEGORY_NAME")
    private String categoryName;
}
