/*
 * Describes one named text encoding read from configuration, as a plain set of string properties.
 * It also offers static helpers that read a property from an encoding that may be null.
 * TelbetixEncodingsParser fills one instance for each encoding element, and TelbetixEncodings
 * looks instances up by name before calling these helpers. getNioCharset turns the enc property
 * into a Java Charset.
 */
package com.telbetix.webup.encoding;

import java.io.Serializable;
import java.nio.charset.Charset;

import org.apache.commons.lang3.StringUtils;

public class TelbetixEncoding implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Taken from the lang attribute of the encoding element; it is also the key under which the
	 * parser stores this entry in the map.
	 */
	private String name;

    /**
     * Java charset name read from the xmlenc element; getNioCharset resolves it.
     */
    private String enc;

    private String ccsid;

    private String cpwin;

    private String cpxml;

    private String charset;

    private String lira;

    private String paragraph;

    private String dollar;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEnc() {
        return enc;
    }

    public void setEnc(String enc) {
        this.enc = enc;
    }

    public String getCcsid() {
        return ccsid;
    }

    public void setCcsid(String ccsid) {
        this.ccsid = ccsid;
    }

    public String getCpwin() {
        return cpwin;
    }

    public void setCpwin(String cpwin) {
        this.cpwin = cpwin;
    }

    public String getCpxml() {
        return cpxml;
    }

    public void setCpxml(String cpxml) {
        this.cpxml = cpxml;
    }

    public String getCharset() {
        return charset;
    }

    public void setCharset(String charset) {
        this.charset = charset;
    }

    public String getLira() {
        return lira;
    }

    public void setLira(String lira) {
        this.lira = lira;
    }

    public String getParagraph() {
        return paragraph;
    }

    public void setParagraph(String paragraph) {
        this.paragraph = paragraph;
    }

    public String getDollar() {
        return dollar;
    }

    public void setDollar(String dollar) {
        this.dollar = dollar;
    }

    @Override
    public String toString() {
        return "Encoding [name=" + name + ", enc=" + enc + ", ccsid=" + ccsid + ", cpwin=" + cpwin + ", cpxml=" + cpxml + ", charset=" + charset + ", lira=" + lira + ", paragraph="
                + paragraph + ", dollar=" + dollar + "]";
    }

    /**
     * Returns null when the encoding is null or its enc is null or empty. Otherwise it calls
     * Charset.forName, which throws for an illegal or unsupported name; an enc of "UTF-8", for
     * example, yields the UTF-8 charset.
     */
    public static Charset getNioCharset(TelbetixEncoding telbetixEncoding) {
        String enc = null;
        if (telbetixEncoding != null) {
            enc = telbetixEncoding.getEnc();
        }
        return !(StringUtils.isEmpty(enc)) ? Charset.forName(enc) : null;
    }

    /**
     * Each of these static getters returns null for a null encoding instead of throwing, so a
     * lookup that misses can be passed straight into them.
     */
    public static String getCcsid(TelbetixEncoding telbetixEncoding) {
        String ccsid = null;
        if (telbetixEncoding != null) {
            ccsid = telbetixEncoding.getCcsid();
        }
        return ccsid;
    }

    public static String getLira(TelbetixEncoding telbetixEncoding) {
        String lira = null;
        if (telbetixEncoding != null) {
            lira = telbetixEncoding.getLira();
        }
        return lira;
    }

    public static String getName(TelbetixEncoding telbetixEncoding) {
        String name = null;
        if (telbetixEncoding != null) {
            name = telbetixEncoding.getName();
        }
        return name;
    }
}
