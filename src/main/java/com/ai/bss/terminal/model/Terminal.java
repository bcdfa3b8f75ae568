/*
 * JPA entity for a terminal device in res_terminal, keyed by its resource id, with MSISDN, ICCID
 * and IMSI each unique. Its TerminalCha attribute values load eagerly and are saved and deleted
 * with the terminal. specName is read from cb_spec through a formula. The @Transient fields hold
 * related and display data that is never stored in this table.
 */
package com.ai.bss.terminal.model;

import com.ai.bss.terminal.dto.TerminalPositionDto;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.persistence.Transient;
import javax.persistence.UniqueConstraint;

import org.hibernate.annotations.CreationTimestamp;
import org.hibernate.annotations.Formula;
import org.hibernate.annotations.UpdateTimestamp;

import lombok.Getter;
import lombok.Setter;

/** 终端设备 **/
@Entity
@Table(name = "res_terminal", uniqueConstraints = {
        @UniqueConstraint(name = "IDX_TERMINAL_MSISDN", columnNames = "MSISDN"),
        @UniqueConstraint(name = "IDX_TERMINAL_ICCID", columnNames = "ICCID"),
        @UniqueConstraint(name = "IDX_TERMINAL_IMSI", columnNames = "IMSI"),
        @UniqueConstraint(name = "IDX_TERM_ID", columnNames = "RESOURCE_ID")})
@Getter
@Setter
public class Terminal {

    // The key is assigned, not generated, so callers must set resourceId before saving.
    @Id
    @Column(name = "RESOURCE_ID")
    private String resourceId;

    @Column(name = "RESOURCE_NAME")
    private String resourceName;

    @Column(name = "RESOURCE_SECRET")
    private String resourceSecret;

    @Column(name = "SPEC_ID")
    private Long specId;

    @Column(name = "CUST_ID")
    private Long customerId;

    @Column(name = "ORG_ID")
    private String orgId;

    @Column(name = "CREATE_OP_ID")
    private Long createOpId;

    @Column(name = "OP_ID")
    private Long opId;

    @Column(name = "MGMT_STATE")
    private Long mgmtState;

    @Column(name = "RES_STATE")
    private Long resourceState;

    @Column(name = "IMEI")
    private String imei;

    @Column(name = "TERMINAL_SN")
    private String terminalSN;

    @Column(name = "ICCID")
    private String iccid;

    @Column(name = "IMSI")
    private String imsi;

    @Column(name = "MSISDN")
    private String msisdn;

    @Column(name = "POSITION_ID")
    private Long positionId;

    @Column(name = "DATA_STATUS")
    private String dataStatus;

    @Column(name = "RESOURCE_TYPE")
    private String resourceType;

    @Column(name = "RESOURCE_FULL_ID")
    private String resourceFullId;

    @Column(name = "REGION_ID")
    private String regionId;

    // Hibernate sets this on insert, while doneDate is refreshed on every update.
    @CreationTimestamp
    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "CREATE_DATE")
    private Date createDate;

    @UpdateTimestamp
    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "DONE_DATE")
    private Date doneDate;

    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "VALID_DATE")
    private Date validDate;

    @Column(name = "IP")
    private String ip;

    @Column(name = "PORT")
    private String port;

    @Column(name = "REMARKS")
    private String remarks;

    @Column(name = "IOT_APP_TYPE_ID")
    private Long iotAppTypeId;

    @Column(name = "APPLICATION_STATE")
    private String applicationState;

    @Column(name = "RESOURCE_CODE")
    private String resourceCode;

    @Column(name = "EQUIPMENT_CODING")
    private String equipmentCoding;

    // The child rows are owned through the RESOURCE_ID column on res_terminal_cha. orphanRemoval
    // deletes a row once it is taken out of this list. Change the list's contents in place,
    // because Hibernate can reject a flush after the list object itself is replaced.
    @OneToMany(cascade = CascadeType.ALL, orphanRemoval = true, fetch = FetchType.EAGER)
    @JoinColumn(name = "RESOURCE_ID")
    private List<TerminalCha> terminalChaList = new ArrayList<>();

    @Transient
    private List<TerminalRelation> terminalRelationList;

    @Transient
    private TerminalPositionDto positionInfo;

    @Transient
    private Long categoryId;

    // This is a primitive int, so it defaults to 0 rather than null when unset.
    @Transient
    private int resourceObjState;

    @Transient
    private String physicalProtocolCode;

    // Computed by a subquery on each load, using this row's SPEC_ID. The value is read-only and
    // never written back.
    @Formula("(select s.SPEC_NAME from cb_spec s where s.SPEC_ID = SPEC_ID)")
    private String specName;

    @Transient
    private String mgmtStateDisplay;

    @Transient
    private String resourceStateDisplay;

    @Transient
    private String customerName;
}
