/*
 * Declares a product list export, filtered by specName and written into the HttpServletResponse.
 */
package com.ai.bss.terminal.service;

import javax.servlet.http.HttpServletResponse;

public interface TerminalProductExportService {
    public void exportTerminalProductList(String specName,HttpServletResponse response);
}
