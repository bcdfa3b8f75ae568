/*
 * Reads and deletes IoT product specs by combining the resource-spec services with terminal data.
 * Paged listing adds to each spec its count of effective terminals and display labels looked up
 * through CharacterValueMapUtil. Single lookup adds a count from countBySpecId, which takes no
 * status argument. Deletion is refused while effective terminals use the spec. Message-parsing
 * lookup resolves a product id, either given or taken from a device, then the message spec for the
 * topic, then the parsing record, and returns the metadata that record names.
 */
package com.ai.bss.terminal.service.impl;

import com.ai.abc.exception.BaseException;
import com.ai.abc.metadata.model.AiMetaData;
import com.ai.bss.characteristic.spec.model.CharacteristicSpecValue;
import com.ai.bss.characteristic.spec.service.CharacteristicSpecValueService;
import com.ai.bss.infrastructure.constant.ExceptionMsgConsts;
import com.ai.bss.infrastructure.protocol.PageInfo;
import com.ai.bss.metadata.service.MetaDataJPAService;
import com.ai.bss.resource.spec.dto.ResourceSpecDto;
import com.ai.bss.resource.spec.model.MessageParsing;
import com.ai.bss.resource.spec.model.ResourceSpec;
import com.ai.bss.resource.spec.service.MessageParsingService;
import com.ai.bss.resource.spec.service.ResourceSpecService;
import com.ai.bss.terminal.constant.TerminalConsts;
import com.ai.bss.terminal.dto.TerminalMessageParsingDto;
import com.ai.bss.terminal.message.spec.model.TerminalMessageSpec;
import com.ai.bss.terminal.message.spec.service.TerminalMessageSpecService;
import com.ai.bss.terminal.model.Terminal;
import com.ai.bss.terminal.repository.TerminalRepository;
import com.ai.bss.terminal.service.TerminalProductService;
import com.ai.bss.terminal.service.TerminalService;
import com.ai.bss.terminal.utils.CharacterValueMapUtil;
import com.ai.bss.terminal.utils.ResourceSpecToResourceDto;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;

@Service
public class TerminalProductServiceImpl implements TerminalProductService {

    @Autowired
    ResourceSpecService resourceSpecService;
    @Autowired
    TerminalRepository terminalRepository;
    @Autowired
    TerminalService terminalService;

    @Autowired
    CharacteristicSpecValueService characteristicSpecValueService;

    @Autowired
    TerminalMessageSpecService terminalMessageSpecService;

    @Autowired
    MessageParsingService messageParsingService;

    @Autowired
    MetaDataJPAService metaDataJPAService;

    @Autowired
    CharacterValueMapUtil characterValueMapUtil;

    @Override
    public List<ResourceSpecDto> findResourceSpecAll(String specName, PageInfo page) {
        List<ResourceSpec> resourceSpecs = resourceSpecService.findResourceSpecAll(specName, page);
        List<ResourceSpecDto> resourceSpecDtos = new ArrayList<ResourceSpecDto>();
        ResourceSpecDto resourceSpecDto = null;
        CharacteristicSpecValue chaSpecValue = null;
        for (ResourceSpec resourceSpec : resourceSpecs) {
            // The whole list of effective terminals is loaded only so that its size can be used as
            // the count; a spec with two active devices gets 2.
            List<Terminal> terminalList = terminalRepository.findBySpecIdAndDataStatus(resourceSpec.getSpecId(), TerminalConsts.DATA_STATUS_EFFECTIVE);
            resourceSpecDto = new ResourceSpecDto();
            resourceSpecDto.setTerminalCount(terminalList.size());
            // modelToDto receives the dto that already holds the count, and its return value
            // replaces the local reference.
            resourceSpecDto = ResourceSpecToResourceDto.modelToDto(resourceSpecDto, resourceSpec);
            //物联网协议
            chaSpecValue = characterValueMapUtil.get(resourceSpec.getPhysicalProtocol());
            resourceSpecDto.setPhysicalProtocolDisplay(chaSpecValue.getDisplayValue());
            //设备类型
            chaSpecValue = characterValueMapUtil.get(resourceSpec.getResourceSpecType());
            resourceSpecDto.setResourceSpecTypeDisplay(chaSpecValue.getDisplayValue());
            //数据交换协议
            chaSpecValue = characterValueMapUtil.get(resourceSpec.getDataExchangeProtocol());
            resourceSpecDto.setDataExchangeProtocolDisplay(chaSpecValue.getDisplayValue());

            resourceSpecDtos.add(resourceSpecDto);
        }
        return resourceSpecDtos;
    }

    @Override
    public List<ResourceSpecDto> findResourceSpecBySpecIdOrName(ResourceSpecDto resourceSpecDto, PageInfo page) {
        // A null argument becomes an empty criteria object, so the spec service never receives
        // null.
        if (resourceSpecDto == null) {
            resourceSpecDto = new ResourceSpecDto();
        }
        List<ResourceSpecDto> resourceSpecDtoList = resourceSpecService.findResourceSpecBySpecIdOrName(resourceSpecDto, page);
        return resourceSpecDtoList;
    }

    @Override
    public ResourceSpecDto findResourceSpec(Long specId) {
        ResourceSpecDto resourceSpecDto = resourceSpecService.findResourceSpecFullBySpecId(specId);
        if (resourceSpecDto != null) {
            // Unlike the list methods, this count is not limited to effective terminals by any
            // argument here.
            int terminalCount = terminalRepository.countBySpecId(resourceSpecDto.getSpecId());
            resourceSpecDto.setTerminalCount(terminalCount);
            // The message-spec list on the returned dto is replaced with an empty one.
            resourceSpecDto.setTerminalMessageSpecs(new ArrayList<>());
        }
        return resourceSpecDto;
    }

    @Override
    public List<ResourceSpecDto> findResourceSpecAllNotPage(String specName) {
        return resourceSpecService.findResourceSpecNotPage(specName);
    }

    @Override
    public void deleteResourceSpec(ResourceSpecDto resourceSpecDto) {
        // Only the dto itself is checked here; a null specId inside it still reaches the terminal
        // check.
        if (resourceSpecDto == null) {
            throw new BaseException("10013", "web端传入的规格ID为空");
        }
        // This check must run before the delete: it throws 20106 when any effective terminal uses
        // the spec, and that stops the deletion.
        findResourceSpecTerminal(resourceSpecDto.getSpecId());
        resourceSpecService.deleteResourceSpec(resourceSpecDto);

    }

    /**
     * Returns normally only when the repository yields null or an empty list; otherwise it throws.
     */
    private void findResourceSpecTerminal(Long specId) {
        List<Terminal> terminalList = terminalRepository.findBySpecIdAndDataStatus(specId, TerminalConsts.DATA_STATUS_EFFECTIVE);
        if (terminalList != null && terminalList.size() != 0) {
            throw new BaseException("20106", "该产品已关联设备，不能删除");
        }
    }

    @Override
    public AiMetaData findTerminalMessageParsing(TerminalMessageParsingDto terminalMessageParsingDto) {
        if (terminalMessageParsingDto == null) {
            throw new BaseException("10013", "参数不得为空!");
        }
        Long productId = terminalMessageParsingDto.getProductId();
        String resourceId = terminalMessageParsingDto.getResourceId();
        String topic = terminalMessageParsingDto.getTopic();
        // Topic is required in every case (10013); after that, at least one of product id or
        // device id must be present (10012).
        if (StringUtils.isEmpty(topic)) {
            throw new BaseException("10013", ExceptionMsgConsts.paramNotNull("TOPIC"));
        }
        // For the Long productId, isEmpty is only a null test, since a Long never equals an empty
        // String.
        if (StringUtils.isEmpty(productId) && StringUtils.isEmpty(resourceId)) {
            throw new BaseException("10012", ExceptionMsgConsts.paramNotNull("产品ID 或 设备ID "));
        }
        Terminal terminal = null;
        // When both ids are given, the product id wins and resourceId is ignored; otherwise the
        // device is loaded and its specId becomes the product id.
        if (StringUtils.isEmpty(productId)) {
            terminal = terminalService.findTerminalSimpleByResoureId(resourceId);
            if (terminal == null) {
                throw new BaseException("10012", ExceptionMsgConsts.paramNotExist(" 设备ID "));
            }
            productId = terminal.getSpecId();
        }
        // The result is used without a null check, so a message spec must exist for this topic and
        // product.
        TerminalMessageSpec terminalMessageSpec = terminalMessageSpecService.findByMessageTopicAndResoureSpecId(topic, productId);
        MessageParsing messageParsing = new MessageParsing();
        messageParsing.setMessageSpecId(terminalMessageSpec.getSpecId());
        messageParsing = messageParsingService.findMessageParsing(messageParsing);
        // Missing parsing configuration for the message spec is reported as 10012.
        if (messageParsing == null) {
            throw new BaseException("10012", ExceptionMsgConsts.paramNotExist(" 元数据配置项 "));
        }
        // The parsing record's code is the key for loading the metadata detail that is returned.
        return metaDataJPAService.detail(messageParsing.getMessageParsingCode());
    }
}
