/*
 * JPA entity for a terminal's position in res_position: coordinates, height, province, name and
 * map type, keyed by a generated id.
 */
package com.ai.bss.terminal.model;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Getter;
import lombok.Setter;

/** 终端点位 **/
@Entity
@Table(name = "res_position")
@Getter
@Setter
public class TerminalPosition {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "POSITION_ID")
    private Long positionId;

    @Column(name = "RESOURCE_ID")
    private String resourceId;

    /**
     * Latitude, longitude and height are stored as strings, so any numeric parsing or range check
     * happens outside this entity.
     */
    @Column(name = "LATITUDE")
    private String latitude;

    @Column(name = "LONGITUDE")
    private String longitude;

    @Column(name = "HEIGHT")
    private String height;

    @Column(name = "PROVINCE")
    private String province;

    @Column(name = "POSITION_NAME")
    private String positionName;

    @Column(name = "POSITION_TYPE")
    private String positionType;

    @Column(name = "MAP_TYPE")
    private String mapType;
}
