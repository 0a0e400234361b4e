/*
 * Serves the table currently held in the component store as an Excel download, for GET and POST
 * alike. The exporter turns the cached table into a stream with the injected formatter, and that
 * stream is copied straight into the response under a generated attachment filename.
 */
package com.telbetix.util;

import com.telbetix.comp.ComponentStore;

import it.zenviro.transformer.table.TelbetixTable;
import it.zenviro.webapp.telbetix.model.TelbetixObjectFormatter;

import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.inject.Inject;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;

@WebServlet(name = "ExcelFileDownload", urlPatterns = { "/views/excel" })
public class ExcelFileDownload extends HttpServlet {

	private static final long serialVersionUID = 1L;
	
	@Inject
	private ComponentStore componentStore;
	
	@Inject
	private TelbetixObjectFormatter formatter;
	
    protected void processRequest(HttpServletRequest request, HttpServletResponse response)
            throws IOException {

        final TelbetixTable telbetixTable = componentStore.getTelbetixTableCache();
        final String id = request.getParameter("id");

        // Without a cached table nothing is written, so the client receives an empty default
        // response.
        if (telbetixTable == null) {
            return;
        }
        InputStream is = TelbetixTableExcelExporter.toStream(telbetixTable, formatter);

        // A null stream from the exporter likewise ends the request with no headers and no body.
        if (is != null) {
        	
            DateFormat format = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
            String stringDate = format.format(new Date());

            // The filename joins the exporter's name, the request id and the timestamp with
            // underscores, e.g. name T and id 5 give T_5_<timestamp>.xls.
            response.setHeader("Content-disposition", "attachment; filename=" + TelbetixTableExcelExporter.getFilename(telbetixTable) + "_" + id + "_" + stringDate + ".xls");
            response.setHeader("Content-type", "application/vnd.ms-excel");

            // Headers are set before the output stream is obtained; try-with-resources closes the
            // response stream once the copy is done.
            try (ServletOutputStream out = response.getOutputStream()) {
                IOUtils.copy(is, out);
                out.flush();
            }
        }

    }

    @Override
    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        processRequest(request, response);
    }

    @Override
    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        processRequest(request, response);
    }
}
