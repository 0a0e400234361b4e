package com.telbetix.service.dto.converter;

import com.telbetix.ketchup.dto.comp.tree.KetchupObjDTO;

import it.zenviro.transformer.smeupobj.TelbetixObject;

/**
 * An object as the web components' JSON carries it.
 */
public class TelbetixObject2DTOConverter {

	public KetchupObjDTO convert(TelbetixObject so) {
		// Each call gives a new DTO, built by the KetchupObjDTO constructor from the object.
		return new KetchupObjDTO(so);
	}
}
