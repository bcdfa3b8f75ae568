/*
 * Reads and writes terminal devices keyed by a String id, combining derived queries, Specification
 * paging and native SQL on res_terminal. Derived single-result methods answer null when no row
 * matches and throw when more than one does; list methods answer an empty list. The native delete
 * and update run straight in SQL, so Terminal entities already loaded in the same persistence
 * context keep their old values.
 */
package com.ai.bss.terminal.repository;

import com.ai.bss.terminal.model.Terminal;

import java.util.Date;
import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.transaction.annotation.Transactional;

/** 终端设备 **/
public interface TerminalRepository extends JpaRepository<Terminal, String>, JpaSpecificationExecutor<Terminal> {

    int countByResourceId(String resourceId);

    Terminal findByResourceId(String resourceId);

    /**
     * An id with no row is simply left out of the list.
     */
    List<Terminal> findByResourceIdIn(String[] resourceIds);

    Terminal findByResourceIdAndDataStatus(String resourceId, String dataStatus);

    Terminal findByResourceIdAndResourceSecretAndDataStatus(String resourceId, String resourceSecret, String dataStatus);

    Terminal findByResourceIdAndSpecId(String resourceId, Long specId);

    Terminal findByResourceIdAndCustomerId(String resourceId, Long customerId);

    List<Terminal> findBySpecIdAndCustomerIdAndResourceName(Long specId, Long customerId, String resourceName);

    /**
     * Like the method above, but leaves out the device with the given resourceId.
     */
    List<Terminal> findBySpecIdAndCustomerIdAndResourceNameAndResourceIdNot(Long specId, Long customerId, String resourceName, String resourceId);

    List<Terminal> findBySpecIdAndTerminalSN(Long specId, String terminalSN);

    List<Terminal> findBySpecIdAndTerminalSNAndResourceIdNot(Long specId, String terminalSN, String resourceId);

    Terminal findByTerminalSNAndIotAppTypeId(String terminalSN, Long iotAppTypeId);

    List<Terminal> findByTerminalSNAndDataStatus(String terminalSN, String dataStatus);

    Terminal findTerminalByEquipmentCoding(String equipmentCoding);

    List<Terminal> findByPositionId(Long positionId);

    List<Terminal> findByIotAppTypeId(Long iotAppTypeId);

    Terminal findByImei(String imei);

    List<Terminal> findByImeiAndResourceIdNot(String imei, String resourceId);

    /**
     * Derives the same condition as the method above, since Not and IsNot are the same Spring Data
     * keyword.
     */
    List<Terminal> findByImeiAndResourceIdIsNot(String imei, String resourceId);

    List<Terminal> findBySpecIdAndResourceState(Long specId, Long resourceState);

    List<Terminal> findBySpecIdAndDataStatus(Long specId, String dataStatus);

    /**
     * Matches a device on any one of the three card numbers, not on all of them.
     */
    List<Terminal> findByIccidOrImsiOrMsisdn(String iccid, String imsi, String msisdn);

    int countBySpecId(Long specId);

    int countBySpecIdAndResourceState(Long specId, Long resourceState);

    /**
     * Counts devices of the product created strictly after the given instant.
     */
    int countBySpecIdAndCreateDateAfter(Long specId, Date createDate);

    /**
     * Counts across several products and answers a Long, while the overload below takes one specId
     * and answers an int.
     */
    @Query(value = "select count(1) from res_terminal where SPEC_ID in (:specIds) and RES_STATE = :resState", nativeQuery = true)
    Long countBySpecIdAndResourceStateViaSQL(@Param("specIds") List<Long> specIds, @Param("resState") Long resState);

    @Query(value = "select count(1) from res_terminal where SPEC_ID = :specId and RES_STATE = :resState", nativeQuery = true)
    int countBySpecIdAndResourceStateViaSQL(@Param("specId") Long specId, @Param("resState") Long resState);

    @Query(value = "select count(1) from res_terminal where RES_STATE = :resState", nativeQuery = true)
    int countByResourceStateViaSQL(@Param("resState") Long resState);

    @Query(value = "select count(1) from res_terminal where MGMT_STATE = :mgmtState", nativeQuery = true)
    int countByMgmtStateViaSQL(@Param("mgmtState") Long mgmtState);

    @Query(value = "select count(1) from res_terminal where SPEC_ID = :specId and MGMT_STATE = :mgmtState", nativeQuery = true)
    int countBySpecIdAndMgmtStateViaSQL(@Param("specId") Long specId, @Param("mgmtState") Long mgmtState);

    @Query(value = "select count(1) from res_terminal where SPEC_ID = :specId", nativeQuery = true)
    int countBySpecIdViaSQL(@Param("specId") Long specId);

    /**
     * DATE() drops the time of day, so every device created on that day counts; the string must be
     * a date the database can compare with DATE().
     */
    @Query(value = "select count(1) from res_terminal where SPEC_ID = :specId and DATE(CREATE_DATE) = :createDate", nativeQuery = true)
    int countBySpecIdAndCreateDateViaSQL(@Param("specId") Long specId, @Param("createDate") String createDate);

    /**
     * Deletes in one SQL statement in its own transaction, so no entity callbacks or JPA cascades
     * run for the deleted rows.
     */
    @Modifying
    @Transactional
    @Query(value = "delete from res_terminal where RESOURCE_ID in (:resourceIds)", nativeQuery = true)
    void deleteBatch(@Param("resourceIds") List<String> resourceIds);

    /**
     * SpEL reads name, remarks and id from the passed Terminal; only those two columns and
     * DONE_DATE, taken from the database clock, change. Answers the number of rows updated, 0 when
     * no row has the id.
     */
    @Modifying
    @Transactional
    @Query(value = "update res_terminal set RESOURCE_NAME = :#{#terminal.resourceName}, REMARKS = :#{#terminal.remarks}, DONE_DATE = now() where RESOURCE_ID = :#{#terminal.resourceId}", nativeQuery = true)
    int updateTerminal(@Param("terminal") Terminal terminal);

    /**
     * Reads just the one column and answers null when no row has the id.
     */
    @Query(value = "select RESOURCE_NAME from res_terminal where RESOURCE_ID = :resourceId", nativeQuery = true)
    String findResourceNameById(@Param("resourceId") String resourceId);
}
