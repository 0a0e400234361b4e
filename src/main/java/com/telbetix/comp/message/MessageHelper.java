/*
 * Returns a CSS class for a message: the class of its gravity when one is set, otherwise WARNING
 * if the warn flag is set, then ERROR if the error flag is set, else INFO.
 */
package com.telbetix.comp.message;

import it.zenviro.loocup.connector.reader.TelbeTixMessage;

import javax.enterprise.inject.Model;

@Model
public class MessageHelper {

    public String getMessageSeverityClass(TelbeTixMessage msg) {
        if (msg.getGravity() != null) {
            return msg.getGravity().getCssClass();
        } else {
            if (msg.isWarn()) {
                return TelbeTixMessage.Gravity.WARNING.getCssClass();
            } else if (msg.isError()) {
                return TelbeTixMessage.Gravity.ERROR.getCssClass();
            } else {
                return TelbeTixMessage.Gravity.INFO.getCssClass();
            }
        }
    }
}
