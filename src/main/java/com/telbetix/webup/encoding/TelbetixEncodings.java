/*
 * Holds every parsed encoding keyed by name, plus the name marked as default. Its static lookups
 * return null, rather than failing, when the container, its map or the name is missing.
 */
package com.telbetix.webup.encoding;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class TelbetixEncodings implements Serializable {

    /**
     * Serial ID for serialization
     */
    private static final long serialVersionUID = 1L;

    /**
     * Name taken from the default attribute of the encodings element; nothing checks that it is a
     * key of the map.
     */
    private String defaultEncoding;

    // the encoding name is the map key
    private Map<String, TelbetixEncoding> encodings = new HashMap<>();

    public String getDefaultEncoding() {
        return defaultEncoding;
    }

    public void setDefaultEncoding(String defaultEncoding) {
        this.defaultEncoding = defaultEncoding;
    }

    public Map<String, TelbetixEncoding> getEncodings() {
        return encodings;
    }

    public void setEncodings(Map<String, TelbetixEncoding> encodings) {
        this.encodings = encodings;
    }

    @Override
    public String toString() {
        return "TelbetixEncodings [defaultEncoding=" + defaultEncoding + ", encodings=" + encodings + "]";
    }

    /**
     * Looks up the encoding and then reads its property, so an absent name gives null at both
     * steps.
     */
    public static String getCcsid(TelbetixEncodings telbetixEncodings, String telbetixEncodingName) {
        TelbetixEncoding telbetixEncoding = getTelbetixEncoding(telbetixEncodings, telbetixEncodingName);
        return TelbetixEncoding.getCcsid(telbetixEncoding);
    }

    public static String getLira(TelbetixEncodings telbetixEncodings, String telbetixEncodingName) {
        TelbetixEncoding telbetixEncoding = getTelbetixEncoding(telbetixEncodings, telbetixEncodingName);
        return TelbetixEncoding.getLira(telbetixEncoding);
    }

    /**
     * A null container, a null map or an unknown name each give null. The name is matched exactly
     * under HashMap rules, and a null key is allowed.
     */
    public static TelbetixEncoding getTelbetixEncoding(TelbetixEncodings telbetixEncodings, String telbetixEncodingName) {
        TelbetixEncoding telbetixEncoding = null;
        if ((telbetixEncodings != null) && (telbetixEncodings.getEncodings() != null)) {
            telbetixEncoding = telbetixEncodings.getEncodings().get(telbetixEncodingName);
        }
        return telbetixEncoding;
    }
}
