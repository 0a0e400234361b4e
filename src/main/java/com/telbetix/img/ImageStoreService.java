package com.telbetix.img;

import com.telbetix.webup.config.WebUPConfig;

import it.zenviro.transformer.smeupobj.TelbetixObject;

import java.io.Serializable;
import java.util.List;

import javax.inject.Inject;

/**
 * Both maps are keyed by the canonical form of the object built from type, parameter and code, so
 * the same triple always hits the same entry.
 */
public class ImageStoreService implements Serializable {

	private static final long serialVersionUID = 1L;

	@Inject
	private WebUPConfig webUPConfig;

	@Inject
	private ImageStore imageStore;

	/**
	 * Inserisce un elemento nella {@code Map<> imageCache}
	 * 
	 * @param tipo
	 *            della chiave composta
	 * @param parametro
	 *            della chiave composta
	 * @param codice
	 *            della chiave composta
	 * @param url
	 *            dell' immagine
	 */
	public void putImageUrlInCache(String tipo, String parametro, String codice, String url) {
		// A new url for the same key overwrites the earlier one.
		TelbetixObject telbetixObject = new TelbetixObject(tipo, parametro, codice);
		String telbetixObjectCanonicalForm = telbetixObject.getCanonicalForm();
		imageStore.getImageCache().put(telbetixObjectCanonicalForm, url);
	}

	/**
	 * Restituisce l'url dell'immagine corrispondente all'istanza di
	 * {@code TelbetixObject} estrapolata dalla {@code Map<> imageCache}
	 * 
	 * @param aTipo
	 *            della chiave composta
	 * @param aParametro
	 *            della chiave composta
	 * @param vCodice
	 *            della chiave composta
	 * @return l'url dell'immagine, o null se non presente
	 */
	public String getImageUrlFromCache(String aTipo, String aParametro, String vCodice) {
		TelbetixObject telbetixObject = new TelbetixObject(aTipo, aParametro, vCodice);
		String telbetixObjectCanonicalForm = telbetixObject.getCanonicalForm();
		// Returns null both when no entry exists and when null was stored.
		return imageStore.getImageCache().get(telbetixObjectCanonicalForm);
	}

	/**
	 * Inserisce un elemento nella {@code Map<> imageSearchPathInfoStore}
	 * 
	 * @param tipo
	 *            della chiave composta
	 * @param parametro
	 *            della chiave composta
	 * @param codice
	 *            della chiave composta
	 * @param imagePathInfos
	 *            informazioni di ricerca dell' immagine
	 */
	public void putImageSearchPathInfosInStore(String tipo, String parametro, String codice,
			List<ImageSearchPathInfo> imagePathInfos) {
		// Stores the list reference as given; later changes to that list show in the store.
		TelbetixObject telbetixObject = new TelbetixObject(tipo, parametro, codice);
		String telbetixObjectCanonicalForm = telbetixObject.getCanonicalForm();
		imageStore.getImageSearchPathInfoStore().put(telbetixObjectCanonicalForm, imagePathInfos);
	}

	/**
	 * Restituisce le informazioni di ricerca dell'immagine corrispondenti
	 * all'istanza di {@code TelbetixObject} estrapolate dalla
	 * {@code Map<> imageSearchPathInfoStore}
	 * 
	 * @param aTipo
	 *            della chiave composta
	 * @param aParametro
	 *            della chiave composta
	 * @param vCodice
	 *            della chiave composta
	 * @return le informazioni di ricerca, o null se non presenti
	 */
	public List<ImageSearchPathInfo> getImageSearchPathInfosFromStore(String aTipo, String aParametro, String vCodice) {
		TelbetixObject telbetixObject = new TelbetixObject(aTipo, aParametro, vCodice);
		String telbetixObjectCanonicalForm = telbetixObject.getCanonicalForm();
		return imageStore.getImageSearchPathInfoStore().get(telbetixObjectCanonicalForm);
	}

	/**
	 * This only reports the configuration flag; the put and get methods do not check it.
	 */
	public boolean isImageCacheEnabled() {
		return webUPConfig.isEnableImageCache();
	}

	public boolean isImageSearchPathInfoStoreEnabled() {
		return webUPConfig.isEnableImageSearchPathInfoStore();
	}

	/**
	 * Affects only the current session's store.
	 */
	public void clearImageCache() {
		imageStore.getImageCache().clear();
	}

	public void clearImageSearchPathInfoStore() {
		imageStore.getImageSearchPathInfoStore().clear();
	}
}
