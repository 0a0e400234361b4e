/*
 * Receives a camera capture posted from the browser as a base64 data URI, decodes it and stores it
 * as a PNG for the camera component named by the request's key. The target comes from the camera's
 * file path: getPath strips a "telbetix;" prefix up to its second ';', or falls back to the
 * camera's upload folder when no path is set. When a plain copy succeeds, an INFO message naming
 * the saved file is fired as a CDI event.
 */
package com.telbetix.comp.cam;

import com.telbetix.comp.api.ComponentController;
import com.telbetix.comp.graph.Base64ImageHelper;
import com.telbetix.event.MessageEvent;
import com.telbetix.user.LanguagesManager;
import com.telbetix.util.InpExuUtil;

import it.zenviro.comp.cam.Camera;
import it.zenviro.loocup.connector.reader.TelbeTixMessage;

import java.io.IOException;
import java.io.InputStream;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

import javax.enterprise.event.Event;
import javax.enterprise.inject.Model;
import javax.faces.context.FacesContext;
import javax.inject.Inject;

import org.apache.commons.lang.StringUtils;

@Model
public class CameraController extends ComponentController {

	@Inject
	private LanguagesManager languageManager;

	@Inject
	private InpExuUtil inpExuUtil;
	
	@Inject
	private Event<MessageEvent> messageEvent;

	public void oncapture() {
		Map<String, String> parameters = FacesContext.getCurrentInstance().getExternalContext().getRequestParameterMap();
		String key = parameters.get("key");
		String dataUri = parameters.get("dataUri");
		// Requests missing either parameter are ignored, with no message and no error.
		if (key == null || dataUri == null) {
			return;
		}
		// When the helper returns null, nothing is saved and no message fires.
		InputStream is = Base64ImageHelper.getInputStream(dataUri);
		if (is != null) {
			Camera c = (Camera) getComponentManager().getIdentifiableComponentByKey(key);
			String path = getPath(c);
			// The name carries the current time in milliseconds, e.g. capture_1700000000000.png.
			String fileName = "capture_" + System.currentTimeMillis() + ".png";
			try {
				// A path starting with "telbetix;" that has a second ';' goes to handleJ9Upload. Any
				// other path is copied to getPath, and the INFO message fires only when that copy
				// returns true.
				if (c.hasFilePath() && c.getFilePath().indexOf("telbetix;") == 0
						&& (StringUtils.ordinalIndexOf(c.getFilePath(), ";", 2) >= 2)) {
					inpExuUtil.handleJ9Upload(c, null, fileName, c.getFilePath(), is);
				} else {
					if (inpExuUtil.copyFileOnProvider(fileName, path, is)) {
						MessageEvent messageEvent = new MessageEvent();
						messageEvent.setComponent(c);
						TelbeTixMessage msg = new TelbeTixMessage();
						// The text joins the localised WEB.0107 string, the folder from getPath,
						// the separator chosen for that folder and the file name.
						msg.setMessage(languageManager.getString("WEB.0107", "File caricato correttamente in: ") + path
								+ InpExuUtil.getSeparatorByPath(path)
								+ fileName);
						msg.setGravity(TelbeTixMessage.Gravity.INFO);
						msg.setMode(TelbeTixMessage.Mode.TS);
						messageEvent.setTelbetixMessage(msg);
						this.messageEvent.fire(messageEvent);
					}
				}
			} catch (NoSuchAlgorithmException | IOException e) {
				// Both checked exceptions are only printed, so the caller sees no failure and no
				// message is fired.
				e.printStackTrace();
			}
		}
	}
	
    /**
     * For "telbetix;A;dir/x" this returns "dir/x", the text after the second ';'. Other paths are
     * returned unchanged.
     */
    private static String getPath(Camera cam)
    {
        if (cam.hasFilePath()) {
            if (cam.getFilePath().indexOf("telbetix;") == 0 && (StringUtils.ordinalIndexOf(cam.getFilePath(), ";", 2) >= 2)) {
                return cam.getFilePath().substring(StringUtils.ordinalIndexOf(cam.getFilePath(), ";", 2) + 1);
            } else {
                return cam.getFilePath();
            }
        } else {
            // return the default upload folder
            return InpExuUtil.getUploadFolder(cam, null);
        }
    }

	public String getButtonLabel(Camera c) {
		// The camera's own label is used when present; the localised WEB.0108 text is looked up
		// only when it is absent, since orElseGet calls its supplier lazily.
		return c.getBtnLabel().orElseGet(() -> languageManager.getString("WEB.0108", "Scatta foto"));
	}
}
