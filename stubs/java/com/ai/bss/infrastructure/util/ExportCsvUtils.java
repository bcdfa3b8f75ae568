// Stand-in for the platform framework library (com.ai.bss.infrastructure): writes a UTF-8 CSV download (title, then lines) to the servlet response.
package com.ai.bss.infrastructure.util;

import lombok.extern.slf4j.Slf4j;

import javax.servlet.http.HttpServletResponse;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * CSV 导出
 */
@Slf4j
public class ExportCsvUtils {

    public static boolean exportFile(String fileName, String title, List<String> lines, int limit, HttpServletResponse response) {
        response.setContentType("text/csv;charset=UTF-8");
        response.setHeader("Content-Disposition", "attachment; filename*=UTF-8''"
                + URLEncoder.encode(fileName, StandardCharsets.UTF_8).replace("+", "%20"));
        try (Writer out = new BufferedWriter(new OutputStreamWriter(response.getOutputStream(), StandardCharsets.UTF_8))) {
            out.write('\uFEFF');
            out.write(title);
            out.write("\r\n");
            if (lines != null) {
                int count = 0;
                for (String line : lines) {
                    if (count++ >= limit) {
                        break;
                    }
                    out.write(line);
                    out.write("\r\n");
                }
            }
            out.flush();
            return true;
        } catch (IOException e) {
            log.error("导出csv文件失败", e);
            return false;
        }
    }
}
