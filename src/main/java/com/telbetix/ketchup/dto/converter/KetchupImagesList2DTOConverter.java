package com.telbetix.ketchup.dto.converter;

import com.telbetix.ketchup.dto.comp.iml.KetchupImagesListDTO;
import com.telbetix.ketchup.dto.comp.mat.KetchupOptions;
import com.telbetix.ketchup.dto.comp.tree.KetchupObjDTO;

import it.zenviro.comp.iml.ImageList;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import javax.enterprise.context.Dependent;

/**
 * The JSON of an image list for its web component: its images, each with the URL of its picture
 * (the resource library telbetixIcons, under the context root).
 */
@Dependent
public class KetchupImagesList2DTOConverter implements Serializable {

	private static final long serialVersionUID = 1L;

	public KetchupImagesListDTO convert(ImageList iml, String contextRoot, KetchupOptions options) {
		KetchupImagesListDTO dto = new KetchupImagesListDTO(iml.getKey());
		iml.getImages().forEach(i -> {
			try {
				// The canonical form is URL-encoded as UTF-8, so characters such as & or spaces
				// cannot break the query string.
				String src = contextRoot + "/javax.faces.resource/object.jsf?ln=telbetixIcons&o="
						+ URLEncoder.encode(i.getTelbetixObject().getCanonicalForm(), "UTF-8");
				dto.getData().add(new KetchupImagesListDTO.Image(new KetchupObjDTO(i.getTelbetixObject()), src, i.getTelbetixObject().getTesto(),
						i.isNoSelect()));
			} catch (UnsupportedEncodingException e) {
				// Every JVM supports UTF-8, so this is not expected. It is rethrown unchecked
				// because the lambda cannot throw checked exceptions.
				throw new IllegalStateException(e);
			}
		});
		return dto;
	}
}
