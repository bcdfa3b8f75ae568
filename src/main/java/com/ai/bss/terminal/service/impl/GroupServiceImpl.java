/*
 * Manages a tree of terminal groups in which each group stores its parent ID and a comma-separated
 * path of ancestor IDs ending in its own ID. Creating or re-parenting a group rebuilds that path,
 * and re-parenting also rewrites the paths of all descendants found by path prefix. Reads return a
 * flat list, a filtered page of groups, a single group with its active terminal count, or a nested
 * DTO tree. Deletion is refused while direct children exist and also removes the group's terminal
 * relations.
 */
package com.ai.bss.terminal.service.impl;

import com.ai.abc.exception.BaseException;
import com.ai.bss.business.spec.service.BusinessQueryTableService;
import com.ai.bss.infrastructure.protocol.PageInfo;
import com.ai.bss.infrastructure.util.CommonUtils;
import com.ai.bss.terminal.dto.GroupDto;
import com.ai.bss.terminal.model.Group;
import com.ai.bss.terminal.repository.GroupRepository;
import com.ai.bss.terminal.repository.TerminalGroupRelaRepository;
import com.ai.bss.terminal.service.GroupService;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import javax.persistence.EntityManager;
import javax.persistence.Query;
import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Predicate;
import javax.persistence.criteria.Root;

import org.apache.commons.collections4.CollectionUtils;
import org.hibernate.SQLQuery;
import org.hibernate.transform.Transformers;
import org.hibernate.type.StandardBasicTypes;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.data.jpa.domain.Specification;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.StringUtils;

@Service
public class GroupServiceImpl implements GroupService {
    private static final Logger log = LoggerFactory.getLogger(GroupServiceImpl.class);

    @Autowired
    GroupRepository groupRepository;

    @Autowired
    TerminalGroupRelaRepository terminalGroupRelaRepository;

    @Autowired
    BusinessQueryTableService businessQueryTableService;

    @Autowired
    EntityManager entityManager;

    /**
     * Runs a native SQL query and maps the aliased columns onto Group beans by property name. Only
     * groupId and groupName are filled.
     */
    @Override
    public List<Group> groupList() {
        StringBuilder sql = new StringBuilder(" select GROUP_ID groupId, GROUP_NAME groupName from res_group ");
        Query query = entityManager.createNativeQuery(sql.toString());
        // The scalar types are declared so the alias-to-bean mapping gets a Long for groupId
        // rather than the driver's own numeric type.
        query.unwrap(SQLQuery.class).addScalar("groupId", StandardBasicTypes.LONG)
                .addScalar("groupName", StandardBasicTypes.STRING)
                .setResultTransformer(Transformers.aliasToBean(Group.class));
        List<Group> groupList = query.getResultList();
        return groupList;
    }

    /*
     * 创建新分组
     * */
    @Override
    @Transactional
    public Group createGroup(GroupDto groupDto) {
        if (groupDto == null) {
            throw new BaseException("10013", "分组对象不能为空");
        }
        if (StringUtils.isEmpty(groupDto.getGroupName())) {
            throw new BaseException("10013", "分组名称不能为空");
        }
        List<Group> list = groupRepository.findByGroupName(groupDto.getGroupName());
        if (!CommonUtils.isEmptyList(list)) {
            throw new BaseException("10013", "分组名称已存在");
        }
        Long upGroupId = null;
        String upGroupFullId = null;
        // If a parent ID is given but no such group exists, the new group silently becomes a root
        // with parent 0.
        if (groupDto.getUpGroupId() != null) {
            Optional<Group> optional = groupRepository.findById(groupDto.getUpGroupId());
            if (optional.isPresent()) {
                upGroupId = optional.get().getGroupId();
                upGroupFullId = optional.get().getGroupFullId();
            }
        }
        // The ID is taken before saving because the group's path must end with its own ID. For
        // example, parent path "3,7" and next ID 12 give "3,7,12"; a root with ID 12 gets "12".
        Long nextGroupId = businessQueryTableService.getNextAutoIncrementByTable("res_group");
        Group group = new Group();
        group.setGroupId(nextGroupId);
        group.setGroupName(groupDto.getGroupName());
        group.setRemarks(groupDto.getRemarks());
        group.setUpGroupId(upGroupId == null ? 0 : upGroupId);
        //组装分组层级路径
        group.setGroupFullId(upGroupFullId == null ? nextGroupId.toString() : upGroupFullId + "," + nextGroupId);
        return groupRepository.save(group);
    }

    /*
     * 修改分组属性
     * */
    @Override
    @Transactional
    public Group updateGroup(GroupDto groupDto) {
        if (groupDto == null) {
            throw new BaseException("10013", "分组对象不能为空");
        }
        if (groupDto.getGroupId() == null) {
            throw new BaseException("10013", "分组标识不能为空");
        }
        if (StringUtils.isEmpty(groupDto.getGroupName())) {
            throw new BaseException("10013", "分组名称不能为空");
        }
        // The same exception message as for a null DTO is used when the ID matches no group.
        Optional<Group> optional = groupRepository.findById(groupDto.getGroupId());
        if (!optional.isPresent()) {
            throw new BaseException("10013", "分组对象不能为空");
        }

        Group group = optional.get();
        group.setGroupName(groupDto.getGroupName());
        // An empty remarks value leaves the stored remarks unchanged, so remarks cannot be cleared
        // through this method.
        if (!StringUtils.isEmpty(groupDto.getRemarks())) {
            group.setRemarks(groupDto.getRemarks());
        }
        //如果父组ID相同
        if (Objects.equals(group.getUpGroupId(), groupDto.getUpGroupId())) {
            groupRepository.save(group);
            return group;
        }
        //如果父组ID不相同，则更新groupFullId及它下面的所有子组
        Group upGroup = null;
        if (groupDto.getUpGroupId() != null) {
            upGroup = groupRepository.findById(groupDto.getUpGroupId()).orElse(null);
        }
        // The trailing comma stops false prefix matches. For group path "3,7", candidate "3,71"
        // gives "3,71," and is allowed, while candidate "3,7,9" gives "3,7,9," and is rejected.
        // The group itself ("3,7,") is also rejected.
        if (upGroup != null && (upGroup.getGroupFullId() + ",").startsWith(group.getGroupFullId() + ",")) {
            throw new BaseException("10013", "上级分组不能是本分组或其子分组");
        }
        // The old path is captured before it is overwritten because the descendant update needs it
        // to find and rewrite the children.
        String oldGroupFullId = group.getGroupFullId();
        //组装分组层级路径
        group.setUpGroupId(upGroup == null ? 0 : upGroup.getGroupId());
        group.setGroupFullId(upGroup == null ? group.getGroupId().toString() : upGroup.getGroupFullId() + "," + group.getGroupId());
        groupRepository.save(group);
        updateChildrenGroupFullId(oldGroupFullId, group.getGroupFullId());

        return group;
    }

    /*
     * 更新所有子分组层级id
     * */
    private void updateChildrenGroupFullId(String oldGroupFullId, String newGroupFullId) {
        List<Group> childrenList = groupRepository.findByGroupFullIdLike(oldGroupFullId + ",%");
        if (CollectionUtils.isEmpty(childrenList)) {
            return;
        }
        for (Group childrenGroup : childrenList) {
            String groupFullId = childrenGroup.getGroupFullId();
            childrenGroup.setGroupFullId(groupFullId.replaceFirst(oldGroupFullId, newGroupFullId));
        }
        groupRepository.saveAll(childrenList);
    }

    @Override
    @Transactional
    public void deleteGroup(Long groupId) {
        if (groupId == null) {
            throw new BaseException("10013", "分组标识不能为空");
        }
        // Only direct children are checked. Because paths are derived from parent links, a group
        // with no direct children has no descendants.
        List<Group> allList = groupRepository.findByUpGroupId(groupId);
        if (CollectionUtils.isNotEmpty(allList)) {
            throw new BaseException("10011", "分组对象的子组不为空");
        }
        // Both deletes run in the same transaction, so a failure in the relation delete rolls back
        // the group delete as well.
        groupRepository.deleteById(groupId);
        //删除分组下的终端关系
        terminalGroupRelaRepository.deleteByGroupId(groupId);
    }

    @Override
    public GroupDto queryGroupInfoById(Long groupId) {
        if (groupId == null) {
            throw new BaseException("10013", "分组标识不能为空");
        }
        Optional<Group> optional = groupRepository.findById(groupId);
        GroupDto groupDto = new GroupDto();
        // An unknown ID yields an empty DTO rather than an exception.
        if (!optional.isPresent()) {
            return groupDto;
        }
        Group group = optional.get();
        groupDto.setGroupId(group.getGroupId());
        groupDto.setGroupCode(group.getGroupCode());
        groupDto.setGroupName(group.getGroupName());
        groupDto.setRemarks(group.getRemarks());
        if (group.getUpGroupId() != 0) {//0表示没有父级
            groupDto.setUpGroupId(group.getUpGroupId());
        }
        groupDto.setCreateDate(group.getCreateDate());
        // Keeps the first 19 characters of the date's text form and drops anything after the
        // seconds.
        groupDto.setCreateDateStr(group.getCreateDate() == null ? null : group.getCreateDate().toString().substring(0, 19));
        groupDto.setDoneDate(group.getDoneDate());
        groupDto.setDoneDateStr(group.getDoneDate() == null ? null : group.getDoneDate().toString().substring(0, 19));
        // Only terminals with DATA_STATUS '1' are counted, because of the join in
        // queryTerminalIdInGroup.
        List<String> terminalIds = queryTerminalIdInGroup(groupId.toString());
        groupDto.setCountTerminal(terminalIds.size());
        return groupDto;
    }

    @Override
    public List<Group> queryGroupByUpGroupId(GroupDto groupDto, PageInfo page) {
        Long upGroupId = groupDto.getUpGroupId();
        // The parent ID is required here because getGroupList omits the parent filter when it is
        // null, which would page over all groups.
        if (upGroupId == null) {
            throw new BaseException("10013", "分组标识不能为空");
        }
        return getGroupList(groupDto, page);
    }

    @Override
    public List<String> queryTerminalIdInGroup(String groupId) {
        StringBuilder sql = new StringBuilder(" select g.TERMINAL_ID terminalId from res_terminal_group_rel g join res_terminal t on t.RESOURCE_ID=g.TERMINAL_ID ");
        sql.append(" where t.DATA_STATUS='1' ");
        if (!StringUtils.isEmpty(groupId)) {
            sql.append(" and g.GROUP_ID= :groupId");
        }
        Query query = entityManager.createNativeQuery(sql.toString());
        // The parameter is bound only when the matching clause was appended, because binding a
        // name that is absent from the SQL would fail.
        if (!StringUtils.isEmpty(groupId)) {
            query.setParameter("groupId", groupId);
        }
        query.unwrap(SQLQuery.class).addScalar("terminalId", StandardBasicTypes.STRING);
        List<String> list = query.getResultList();
        return list;
    }

    /**
     * Builds optional filters for an exact parent ID and a substring match on the name. With no
     * filters, and() of an empty array places no restriction. Results are newest ID first, and the
     * total element count is written back into the caller's PageInfo.
     */
    private List<Group> getGroupList(GroupDto groupDto, PageInfo page) {
        Specification<Group> specification = new Specification<Group>() {
            @Override
            public Predicate toPredicate(Root<Group> root, CriteriaQuery<?> criteriaQuery, CriteriaBuilder criteriaBuilder) {
                List<Predicate> list = new ArrayList<>();

                if (groupDto.getUpGroupId() != null) {
                    list.add(criteriaBuilder.equal(root.get("upGroupId"), groupDto.getUpGroupId()));
                }
                if (!StringUtils.isEmpty(groupDto.getGroupName())) {
                    list.add(criteriaBuilder.like(root.get("groupName"), "%" + groupDto.getGroupName() + "%"));
                }

                Predicate[] p = new Predicate[list.size()];
                return criteriaBuilder.and(list.toArray(p));
            }
        };
        // 分页信息
        Sort sort = Sort.by(Sort.Direction.DESC, "groupId");
        // The page number is passed through unchanged, and Spring treats it as zero-based.
        Pageable pageable = PageRequest.of(page.getPageNumber(), page.getPageSize(), sort);

        Page<Group> serviceisList = groupRepository.findAll(specification, pageable);
        page.setTotalNumber(serviceisList.getTotalElements());
        return serviceisList.getContent();
    }

    @Override
    public List<GroupDto> findAllGroupList() {
        List<Group> allList = groupRepository.findAll();
        List<GroupDto> resultList = new ArrayList<>(allList.size());
        for (Group group : allList) {
            resultList.add(groupToGroupDto(group));
        }
        return resultList;
    }

    /**
     * Roots are the groups whose parent is null or 0. Each root is removed from the working list
     * as it is taken, so that the recursion scans only groups that have not yet been placed.
     */
    @Override
    public List<GroupDto> findAllGroupTree() {
        List<Group> allList = groupRepository.findAll();
        List<GroupDto> resultList = new ArrayList<>(allList.size());
        //从组里面取父组
        Iterator<Group> it = allList.iterator();
        while (it.hasNext()) {
            Group group = it.next();
            if (!(group.getUpGroupId() == null || group.getUpGroupId() == 0)) {
                continue;
            }
            resultList.add(groupToGroupDto(group));
            it.remove();
        }

        // A group whose parent chain does not reach a root is never matched and is left out of the
        // tree.
        getAllGroupByRecursion(resultList, allList);
        return resultList;
    }

    /*
     * 递归所有分组
     * */
    private void getAllGroupByRecursion(List<GroupDto> curr, List<Group> allList) {
        for (GroupDto groupDto : curr) {
            List<GroupDto> children = new ArrayList<>();
            Iterator<Group> it = allList.iterator();
            while (it.hasNext()) {
                Group group = it.next();
                if (Objects.equals(groupDto.getGroupId(), group.getUpGroupId())) {
                    children.add(groupToGroupDto(group));
                    it.remove();
                }
            }
            groupDto.setChildren(children);
            getAllGroupByRecursion(children, allList);
        }
    }

    /**
     * Copies each of ID, parent ID and name into two DTO fields. Children are left unset, and the
     * tree builder fills them in.
     */
    private GroupDto groupToGroupDto(Group group) {
        GroupDto dto = new GroupDto();

        dto.setGroupId(group.getGroupId());
        dto.setId(group.getGroupId());
        dto.setUpGroupId(group.getUpGroupId());
        dto.setPid(group.getUpGroupId());
        dto.setGroupName(group.getGroupName());
        dto.setLabel(group.getGroupName());
        dto.setGroupCode(group.getGroupCode());
        dto.setRemarks(group.getRemarks());
        return dto;
    }
}
