/*
 * Reads and writes customization files kept under an injected root configuration path. The desktop
 * header HTML, the mobile header HTML and a head snippet live under resources/header, and an HTTP
 * headers file sits at the root. Readers log read failures and return an empty string, while
 * writers let IOException reach the caller. readHttpHeaders also seeds a default headers file when
 * none exists, and buildHttpHeadersMap turns that text into a name-to-value map. A new instance is
 * created for each request.
 */
package com.telbetix.webup.config;

import com.telbetix.annotation.RootConfigPath;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.io.StringReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

import javax.enterprise.context.RequestScoped;
import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@RequestScoped
public class ConfigHelper implements Serializable {

  private static final long serialVersionUID = 1L;
  private static final Logger LOGGER = LoggerFactory.getLogger(ConfigHelper.class);
  private static final String HEADER_FILE = "header.html";
  private static final String HEADER_MOBILE_FILE = "mobileHeader.html";
  private static final String INSERT_IN_HEAD_FILE = "insertInHead.txt";
  private static final String HTTP_HEADERS_FILE = "httpHeaders.txt";

  @Inject
  @RootConfigPath
  private String rootConfigPath;

  public String getRootConfigPath() {
    return rootConfigPath;
  }

  public void setRootConfigPath(String root) {
    this.rootConfigPath = root;
  }

  public String readCustomHeader() {
    Path sourcePath =
        Paths.get(getRootConfigPath(), "resources", "header", HEADER_FILE);
    try {
      // Bytes are decoded with the platform default charset, the same charset the writers use
      // through getBytes.
      return new String(Files.readAllBytes(sourcePath));
    } catch (IOException e) {
      LOGGER.error("Impossibile inizializzare il customHeader: " + e.getMessage());
    }
    return "";
  }
  
  public String readCustomHeaderMobile() {
    Path mobileSourcePath =
        Paths.get(getRootConfigPath(), "resources", "header", HEADER_MOBILE_FILE);
    try {
      return new String(Files.readAllBytes(mobileSourcePath));
    } catch (IOException e) {
      LOGGER.error("Impossibile inizializzare il customHeader: " + e.getMessage());
    }
    return "";
  }

  /**
   * Unlike the header readers, this one creates the resources/header folder when it is missing. If
   * that creation fails, it returns an empty string without logging anything.
   */
  public String readInsertInHead() {
    Path sourcePath =
        Paths.get(getRootConfigPath(), "resources", "header");
    File headerFolder = sourcePath.toFile();
    if (headerFolder.exists() || headerFolder.mkdirs()) {
      try {  
        return new String(Files.readAllBytes(sourcePath.resolve(INSERT_IN_HEAD_FILE)));
      } catch (IOException e) {
        LOGGER.error("Impossibile inizializzare insertInHead: " + e.getMessage());
      }
    }
    return "";
  }
  
  public String readHttpHeaders() {
    Path sourcePath = Paths.get(rootConfigPath, HTTP_HEADERS_FILE);
    if (Files.exists(sourcePath)) {
      try {
        return new String(Files.readAllBytes(sourcePath));
      } catch (IOException e) {
        LOGGER.error("Error reading httpHeaders file", e);
        // On a read error the built-in default headers are returned, and the file on disk is left
        // as it is.
        return "Content-Security-Policy: frame-ancestors 'self'\n"
        		 + "X-Frame-Options: SAMEORIGIN";
      }
    }
    else {
      // When the file is missing, the defaults are written so that later calls read them from
      // disk. A failed write is only logged, and the same defaults are still returned.
      try {
        writeHttpHeaders("Content-Security-Policy: frame-ancestors 'self'\n"
                          + "X-Frame-Options: SAMEORIGIN");
      }
      catch (IOException e) {
        LOGGER.error("Error writing httpHeaders file", e);
      }
      return "Content-Security-Policy: frame-ancestors 'self'\n"
               + "X-Frame-Options: SAMEORIGIN";
    }
  }
  
  /**
   * Writes the desktop header before the mobile one, so an IOException on the second write leaves
   * the first file already replaced. Files.write does not create the header folder.
   */
  public void writeHeader(String customHeader, String customMobileHeader) throws IOException {
    Path sourcePath =
        Paths.get(getRootConfigPath(), "resources", "header", HEADER_FILE);
    Files.write(sourcePath, customHeader.getBytes());
    
    Path mobileSourcePath =
        Paths.get(getRootConfigPath(), "resources", "header", HEADER_MOBILE_FILE);
    Files.write(mobileSourcePath, customMobileHeader.getBytes());
  }
  
  public void writeInsertInHead(String insertInHead) throws IOException {
    Path sourcePath =
        Paths.get(getRootConfigPath(), "resources", "header", INSERT_IN_HEAD_FILE);
    Files.write(sourcePath, insertInHead.getBytes());
  }
  
  public void writeHttpHeaders(String httpHeaders) throws IOException {
    Path sourcePath = Paths.get(getRootConfigPath(), HTTP_HEADERS_FILE);
    Files.write(sourcePath, httpHeaders.getBytes());
  }
  
  /**
   * Parses one header per line. For example, "X-Frame-Options: SAMEORIGIN" becomes key
   * X-Frame-Options with value SAMEORIGIN. Lines without a colon are skipped, and a repeated name
   * keeps the value from its last line.
   */
  public static Map<String, String> buildHttpHeadersMap(String httpHeaders) {
    Map<String, String> httpHeadersMap = new HashMap<>();
    try(BufferedReader reader = new BufferedReader(new StringReader(httpHeaders))) {
      for(String line = reader.readLine(); line != null; line = reader.readLine()) {
          // split only on the first colon: header values may contain colons (e.g. URLs)
          String[] parts = line.split(":", 2);
          if (parts.length == 2) {
            httpHeadersMap.put(parts[0].trim(), parts[1].trim());
          }
      }
    }
     catch (IOException exc) {
       LOGGER.error("Error during build http headers map" , exc);
     }
    return httpHeadersMap;
  }

}
