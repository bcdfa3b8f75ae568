/*
 * Builds a CSV export of IoT product specs and writes it to the HTTP response.
 * exportTerminalProductList looks up specs matching one id-or-name value through
 * TerminalProductService and turns each into one comma-separated row. It then passes the rows and
 * a fixed seven-column title to ExportCsvUtils together with the response.
 */
package com.ai.bss.terminal.service.impl;

import com.ai.bss.infrastructure.util.DateUtils;
import com.ai.bss.infrastructure.util.ExportCsvUtils;
import com.ai.bss.resource.spec.dto.ResourceSpecDto;
import com.ai.bss.terminal.service.TerminalProductExportService;
import com.ai.bss.terminal.service.TerminalProductService;
import com.ai.bss.terminal.utils.CharacterValueMapUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringEscapeUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;

@Service
public class TerminalProductExportServiceImpl implements TerminalProductExportService {

    private static final Logger log = LoggerFactory.getLogger(TerminalProductExportServiceImpl.class);


    @Autowired
    TerminalProductService terminalProductService;

    @Autowired
    CharacterValueMapUtil characterValueMapUtil;

    @Override
    public void exportTerminalProductList(String specName, HttpServletResponse response) {
        ResourceSpecDto resourceSpecDtoTemp = new ResourceSpecDto();
        resourceSpecDtoTemp.setSpecIdOrName(specName);
        // The name goes into the combined id-or-name criterion, and the page argument is null.
        List<ResourceSpecDto> resourceSpecDtoList = terminalProductService.findResourceSpecBySpecIdOrName(resourceSpecDtoTemp, null);
        //倒序
        Collections.reverse(resourceSpecDtoList);
        // The list was reversed in place just above, so rows come out last-to-first relative to
        // the query result.
        List<String> csvList = new ArrayList<>();
        // Spring's isEmpty(Object) is true only for null or an empty String, so for a list it is
        // just a null test: an empty result still exports a file holding only the title row.
        if (!StringUtils.isEmpty(resourceSpecDtoList)) {
            for (ResourceSpecDto resourceSpecDto : resourceSpecDtoList) {
                // Only name and model pass through escapeCsv, which quotes a value containing a
                // comma, quote or line break (a,b becomes "a,b"); other fields are appended raw.
                // Null text fields become empty, and each row ends with a trailing comma.
                StringBuffer lineData = new StringBuffer()
                        .append(resourceSpecDto.getSpecId()).append(",")
                        .append(StringEscapeUtils.escapeCsv(resourceSpecDto.getSpecName() == null ? "" : resourceSpecDto.getSpecName())).append(",")
                        .append(StringEscapeUtils.escapeCsv(resourceSpecDto.getDeviceModel() == null ? "" : resourceSpecDto.getDeviceModel())).append(",")
                        .append(resourceSpecDto.getProductKey() == null ? "" : resourceSpecDto.getProductKey()).append(",")
                        .append(resourceSpecDto.getPhysicalProtocolDisplay() == null ? "" : resourceSpecDto.getPhysicalProtocolDisplay()).append(",")
                        .append(resourceSpecDto.getTerminalCount()).append(",")
                        .append(resourceSpecDto.getCreateDateStr() == null ? "" : resourceSpecDto.getCreateDateStr()).append(",");
                csvList.add(lineData.toString());
            }
            String sTitle = "产品ID,产品名称,产品型号,产品密钥,通讯协议,设备数,添加时间";
            String fileName = "物联网产品管理导出结果_" + DateUtils.getCurFullDateString() + ".csv";
            // A false return is only logged, so the caller sees no exception.
            if (!ExportCsvUtils.exportFile(fileName, sTitle, csvList, 1000000, response)) {
                log.error("生成csv文件失败");
            }

        }

    }
}
