/*
 * Resolves an image location for an object given by type, parameter and code (T, P, K).
 * getResource wraps the location as a URL or gateway resource. getImageFileURLinCache puts an
 * optional cache around getImageFileURL, which tries object-specific rules, then a remote image
 * FUN service, then a scan of the folders named by the IMG variables. File checks go through
 * fileExist, a FIND_FILE FUN call. The probes made by searchImage, getPathFromJ1 and the service
 * lookup append ImageSearchPathInfo entries to a list, which is handed to the image store when
 * that store is enabled.
 */
package com.telbetix.service;

import com.telbetix.annotation.LooVar;
import com.telbetix.comp.api.TelbetixServiceGateway;
import com.telbetix.fun.FunHelper;
import com.telbetix.img.ImageSearchPathInfo;
import com.telbetix.img.ImageStoreService;
import com.telbetix.interpreter.VariableContext;
import com.telbetix.telbetix.connector.fun.FUNParser;

import it.zenviro.resources.ExtendedResource;
import it.zenviro.resources.ExtendedResourceType;
import it.zenviro.transformer.tree.TelbetixTreeNode;

import java.io.FileNotFoundException;
import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.MessageFormat;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Pattern;

import javax.enterprise.inject.Instance;
import javax.inject.Inject;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ImageService  implements Serializable {

	private static final long serialVersionUID = 1L;

	private static final Logger LOGGER = LoggerFactory.getLogger(ImageService.class);

	private final static String IMG_STD = "[IMG.STD]";
	private final static String IMG_001 = "[IMG.001]";
	private final static String IMG_002 = "[IMG.002]";
	private final static String IMG_003 = "[IMG.003]";
	
	/**
	 * Marker text: a root path or service code containing it is treated as undefined and skipped.
	 */
	private static final String NON_DEFINITA = "\\\\_NON DEFINITA";
	/**
	 * Sentinel returned by getImageFileURLByService when a candidate path lies in an OG folder;
	 * getImageFileURL turns it into a null result.
	 */
	private static final String STANDARD_IMAGE = "\\\\ STANDARD IMAGE ////";
	
	private static final String HTTP = "http";
	
	/**
	 * Extensions tried in this order for every candidate path; the first existing file wins.
	 */
	public static final String[] IMAGE_EXT = {".png",".gif",".jpg"};
	

	/**
	 * Returns the third semicolon-separated field; the limit of 4 keeps any later semicolons in
	 * the last field. Example: telbetix;a;b;c;d splits into telbetix, a, b, c;d and yields b.
	 * Callers check isValidTelbetixUrl first, which guarantees index 2 exists.
	 */
	private static String getPathFromTelbetixUrl(String telbetixURL) {
		String[] split = telbetixURL.split(";",4);
		return split[2];
	}
	
	/**
	 * Builds the relative path T\P\K with K passed through StringUtility.rightTrim, e.g. TA, B£A,
	 * ABC gives TA\B£A\ABC.
	 */
	private static String getPathFromTPK(String t, String p, String k)
	{
		return t + "\\" + p + "\\" + StringUtility.rightTrim(k);
	}
	
	/**
	 * Because && binds tighter than ||, this is true for type OG, for type V2, for TA when P
	 * starts with B£A and K does not start with X, and for VO when P does not start with COD_SEL.
	 */
	private static boolean isStandardImage(String t, String p, String k)
	{
		return "OG".equalsIgnoreCase(t) || "TA".equalsIgnoreCase(t) && p.startsWith("B£A") && !k.startsWith("X")
				|| "TA".equalsIgnoreCase(t) && p.startsWith("B£AMO") && !k.startsWith("X")
				|| "V2".equalsIgnoreCase(t) || "VO".equalsIgnoreCase(t) && !p.startsWith("COD_SEL");
	}
	
	/**
	 * Requires the telbetix prefix and at least two semicolons, so getPathFromTelbetixUrl can read
	 * index 2.
	 */
	private static boolean isValidTelbetixUrl(String telbetixUrl)
	{
		return telbetixUrl != null && StringUtils.countMatches(telbetixUrl,";") >= 2 && telbetixUrl.startsWith("telbetix");
	}

	private final static String SEPARATOR = "\\";

	@Inject
	@LooVar
	protected Instance<VariableContext> looVarContext;

	@Inject
	private TelbetixServiceGateway telbetixServiceGateway;

	@Inject
	private ImageStoreService imageStoreService;

	/**
	 * Needs at least three parameters (T, P, K). An empty lookup result gives null. After
	 * trimming, an http or https address becomes a URL resource, or null if malformed. Anything
	 * else is returned as a GATEWAY resource holding the raw path.
	 */
	public ExtendedResource getResource(String... params) throws FileNotFoundException {
		// params[0] = T, params[1] = P, params[2] = K
		long t0 = System.currentTimeMillis();
		String imageFileURL = getImageFileURLinCache(params[0], params[1], params[2], true);
		LOGGER.debug("Time elapsed in getImageFileURLinCache: {}", System.currentTimeMillis() - t0);
		LOGGER.debug("Resulting imageFileURL is {}", imageFileURL);
		
		if(StringUtility.isEmptyString(imageFileURL)) 
			return null;
		
		// tolgo eventuali spazi iniziali o finali
		imageFileURL = imageFileURL.trim();
		
		String regex="^(https?)://.*$";
		
		Pattern p = Pattern.compile(regex);
		
		if (p.matcher(imageFileURL).matches()) 
		{
			URL newurl;
			try {
				newurl = new URL(imageFileURL);
				return	new ExtendedResource(ExtendedResourceType.URL,newurl);
			} catch (MalformedURLException ex) {
				LOGGER.error(ex.getMessage());
				return null;
			}
			
		} 
		
		return new ExtendedResource(ExtendedResourceType.GATEWAY, imageFileURL);
	
	}

	/**
	 * The lookup runs only when risalita is set or K is non-empty; otherwise an empty string is
	 * returned and the cache is not touched. A cache hit returns at once and stores no search-path
	 * infos. On a miss, the computed result, which may be null, is written to the cache and the
	 * collected probes go to the store.
	 */
	public String getImageFileURLinCache(String t, String p, String k, boolean risalita) {
		LOGGER.debug("Search image for object: " + t + "-" + p + "-" + k);
		String url = "";
		List<ImageSearchPathInfo> imageSearchPathInfos = new LinkedList<>();
		if (risalita || StringUtility.isNotEmptyString(k)) {
			if (imageStoreService.isImageCacheEnabled()) {
				String urlFromCache = imageStoreService.getImageUrlFromCache(t, p, k);
				if (urlFromCache != null) {
					LOGGER.debug("Got image from cache: " + urlFromCache);
					return urlFromCache;
				}
			}
			url = getImageFileURL(t, p, k, risalita, imageSearchPathInfos);
			LOGGER.debug("Url found: " + url);
			if (imageStoreService.isImageCacheEnabled()) {
				imageStoreService.putImageUrlInCache(t, p, k, url);
				LOGGER.debug("Put image url into cache");
			}
			if (imageStoreService.isImageSearchPathInfoStoreEnabled()) {
				imageStoreService.putImageSearchPathInfosInStore(t, p, k, imageSearchPathInfos);
				LOGGER.debug("Put image search path infos into store");
			}
		}
		return url;
	}

	/**
	 * For V2 with SI/NO, any K other than 1 is replaced by -, so empty and 0 look up the same
	 * image. The attempts then run in this order: object-specific paths for J1 and V3, fixed
	 * answers for a set of type and parameter pairs, the image service unless [K09_IMG] is NO, and
	 * finally the folder scan. Returns null when nothing is found or T is empty.
	 */
	private String getImageFileURL(String t, String p, String k, boolean risalita,
			List<ImageSearchPathInfo> imageSearchPathInfos) {

		String t1 = t;
		String p1 = p;
		String k1 = k;
		
		String vUrlImage = null;
		//--------------------------------------------------------------------------
		//Eccezioni
		//--------------------------------------------------------------------------
		if ("V2".equalsIgnoreCase(t) && "SI/NO".equalsIgnoreCase(p) && (StringUtility.isEmptyString(k1) || !k1.equals("1")))
			k1 = "-";
		//--------------------------------------------------------------------------
		
		// Vedo se l'oggetto può avere un'immagine salvata direttamente sull'oggetto stesso	
		if(t1.equalsIgnoreCase("J1")) 
		{
			// A J1 path that cannot be resolved does not end the search; control falls through to
			// the generic rules below.
			String path = getPathFromJ1(p1, k1, imageSearchPathInfos);
			if (StringUtility.isNotEmptyString(path))
				return path;
		// per la V3 è come se ci fosse un J1.PATHFILE
		} else if (t1.equalsIgnoreCase("V3") && p1.startsWith("F."))
		{
			String path = getPathFromV3(p1, k1, imageSearchPathInfos);
			if (StringUtility.isNotEmptyString(path))
				return path;	
		}
		
		if (StringUtility.isNotEmptyString(t1)) 
		{
			if ("J4".equalsIgnoreCase(t1) && "BRC".equalsIgnoreCase(p1) || 
				"J4".equalsIgnoreCase(t1) && "PIE".equalsIgnoreCase(p1) || 
				"J4".equalsIgnoreCase(t1) && "BAR".equalsIgnoreCase(p1) || 
				"J1".equalsIgnoreCase(t1) && "COL".equalsIgnoreCase(p1) || 
				"J1".equalsIgnoreCase(t1) && "FUN".equalsIgnoreCase(p1) && StringUtility.isNotEmptyString(k1) || 
				"NR".equalsIgnoreCase(t1)) 
				{
				
				// These pairs are not looked up as files; the result is a bracketed IMG expression
				// built from the inputs, such as [IMG:J4;BAR;k].
				vUrlImage = "[IMG:"+t1+";"+ p1 + ";" + k1 + "]";
				return vUrlImage;
				
			} 
			else if ("MB".equalsIgnoreCase(t1) && StringUtility.isNotEmptyString(p1) && p1.startsWith("DOC")) 
			{
				// Builds a documentation page address from T and P upper-cased, then K with each £
				// replaced by X.
				vUrlImage = "http://wikidoc.example/Wiki.jsp?page="+t1.toUpperCase()+p1.toUpperCase()+"-"+k1.replaceAll("£", "X");
				return vUrlImage;
			} 
			else if ("IN".equalsIgnoreCase(t1) && StringUtility.isNotEmptyString(p1) && p1.startsWith("WEB")) 
			{
				vUrlImage = k1;
				if (vUrlImage != null && !vUrlImage.toLowerCase().startsWith(HTTP))
					vUrlImage = HTTP + "://" + vUrlImage;    			
				return vUrlImage;
			}
			
			// [K09_IMG] steers what follows. NO skips the service. YES returns the service result,
			// or tries only the standard folder when the service finds nothing. Any other value
			// falls back to the full folder scan when the service finds nothing.
			String vK09Img = getLooVarContext().evaluateExpression("[K09_IMG]");
			LOGGER.debug("vK09Img is: {}", vK09Img);

			//Eseguo la ricerca dell'immagine tramite servizio
			if(!"NO".equalsIgnoreCase(vK09Img)) 
			{
				vUrlImage = getImageFileURLByService(t1, p1, k1, risalita, imageSearchPathInfos);
				// A service hit inside an OG folder marks the object as using a standard image,
				// and that is reported here as no image.
				if(STANDARD_IMAGE.equals(vUrlImage))
					return null;
			}
			if (vUrlImage != null || "YES".equalsIgnoreCase(vK09Img)) 
			{
				if (vUrlImage == null) 
				{
					//Se immagine standard la cerco nella cartella standard
					t1 = FileUtility.validateStringAsPath(t1);
					p1 = FileUtility.validateStringAsPath(p1);
					k1 = FileUtility.validateStringAsPath(k1);
					
					// Only standard objects get the [IMG.STD] lookup here; for other objects under
					// YES the service's null is returned.
					if (isStandardImage(t1, p1, k1)) 
					{
						String vRootPath = getLooVarContext().evaluateExpression(IMG_STD);
						vUrlImage = searchImage(vRootPath,IMG_STD, getPathFromTPK(t1, p1, k1), imageSearchPathInfos);
						if (!StringUtility.isEmptyString(vUrlImage))
							return vUrlImage;
					}
				}
				//Ritorno l'immagine trovata
				return vUrlImage;
			}
			
			//Ricerco l'immagine in tutti i path disponibili
			t1 = FileUtility.validateStringAsPath(t1);
			p1 = FileUtility.validateStringAsPath(p1);
			k1 = FileUtility.validateStringAsPath(k1);
			// Inputs are first passed through validateStringAsPath so they can serve as path
			// segments in the scan.
			vUrlImage = searchImageInFolder(t1,p1,k1, imageSearchPathInfos);
			if (StringUtility.isNotEmptyString(vUrlImage))
				return vUrlImage;
		}
		return null;
	}
	
	/**
	 * For PATHFILE, K is evaluated as an expression and the result is returned if that file
	 * exists. For PATHDIR, when folder K exists, K\j1pathdir is tried with each image extension.
	 * Both record their probes; any other parameter returns null.
	 */
	private String getPathFromJ1(String p, String k, List<ImageSearchPathInfo> imageSearchPathInfos) 
	{
		if (p.equalsIgnoreCase("PATHFILE") && StringUtility.isNotEmptyString(k)) 
		{
			// k contiene l'espressione da valutare che restituirà il pathfile
			long t0 = System.currentTimeMillis();
			String evaluatedCode = getLooVarContext().evaluateExpression(k);
			if (StringUtility.isNotEmptyString(evaluatedCode)) 
			{
				LOGGER.debug("searching file: {}", evaluatedCode);
				if (fileExist("J1", p, evaluatedCode))
				{
					imageSearchPathInfos.add(new ImageSearchPathInfo("J1PATHFILE","RIS",k,k,"",true,t0));
					return evaluatedCode;
				}
				else
					imageSearchPathInfos.add(new ImageSearchPathInfo("J1PATHFILE","RIS",k,k,"",false,t0));
			}
		// se è specificata una cartella esistente, si ricerca l'immagine al suo interno
		} else if(p.equalsIgnoreCase("PATHDIR") && fileExist("J1", p, k))
		{
			String image = searchImage(k,"","j1pathdir", imageSearchPathInfos);
			if (StringUtility.isNotEmptyString(image))
				return image;
		}
		return null;
	}
	
	private String getPathFromV3 (String p, String k, List<ImageSearchPathInfo> imageSearchPathInfos)
	{
		// P must have at least four characters. Example: P = F.ABCD gives vApp AB and vMod ABCD,
		// so K = 001 is searched as TAB£AAB\ABCD\001 plus an extension.
		String vApp = p.substring(2, 4);
		String vMod = p.substring(2);
	//pagina personalizzata
		String vRootPath, vRootPathVar;
		// Codes starting with X use the [PER.IMG] root; all others use [SME.IMG].
		if (k.startsWith("X"))
		{
			vRootPath = getLooVarContext().evaluateExpression("[PER.IMG]"); 
			vRootPathVar= "PER.IMG";
		}
	// pagina standard
		else
		{
			vRootPath = getLooVarContext().evaluateExpression("[SME.IMG]");
			vRootPathVar= "SME.IMG";
		}
		String path = searchImage(vRootPath,vRootPathVar,"TAB£A" + getPathFromTPK(vApp, vMod, k), imageSearchPathInfos);
		if (StringUtility.isNotEmptyString(path))
			return path;
		return null;
	}
	
	/**
	 * Standard objects try [IMG.STD] first. Then [IMG.003], [IMG.002] and [IMG.001] are tried in
	 * that order, and non-standard objects try [IMG.STD] last. The first non-empty hit is
	 * returned.
	 */
	private String searchImageInFolder(String t, String p, String k, List<ImageSearchPathInfo> imageSearchPathInfos)
	{
		//Cerco prima l'immagine standard
		if (isStandardImage(t,p,k)) 
		{
			String evaluatedVar = getLooVarContext().evaluateExpression(IMG_STD);
			String vUrlImage = searchImage(evaluatedVar,IMG_STD, getPathFromTPK(t, p, k), imageSearchPathInfos);
			if (StringUtility.isNotEmptyString(vUrlImage))
				return vUrlImage;
		}
		//Faccio la ricerca immagine sui path di telbetix
		String vUrlImage = searchImageFromVar(IMG_003,t,p,k, imageSearchPathInfos);
		if (StringUtility.isNotEmptyString(vUrlImage))
			return vUrlImage;
		vUrlImage = searchImageFromVar(IMG_002,t,p,k, imageSearchPathInfos);
		if (StringUtility.isNotEmptyString(vUrlImage))
			return vUrlImage;
		vUrlImage = searchImageFromVar(IMG_001,t,p,k, imageSearchPathInfos);
		if (StringUtility.isNotEmptyString(vUrlImage))
			return vUrlImage;
		//Se l'immagine non è standard la cerco infine nella cartella standard
		if (!isStandardImage(t,p,k)) 
		{
			vUrlImage = searchImageFromVar(IMG_STD, t,p,k,imageSearchPathInfos);
			if (StringUtility.isNotEmptyString(vUrlImage))
				return vUrlImage;
		}
		return null;
	}
	
	private String searchImageFromVar(String varToBeResolved, String t, String p, String k, List<ImageSearchPathInfo> imageSearchPathInfos)
	{
		//Risolvo la cartella radice dalla variabile
		String evaluatedRootPath = getLooVarContext().evaluateExpression(varToBeResolved);
		// Roots that evaluate to null or start with the NON_DEFINITA marker are skipped without
		// recording a probe.
		if (evaluatedRootPath != null && !evaluatedRootPath.startsWith(NON_DEFINITA))
		{
			String imageURL = searchImage(evaluatedRootPath, varToBeResolved, getPathFromTPK(t, p, k), imageSearchPathInfos);
			if (StringUtility.isNotEmptyString(imageURL))
				return imageURL;
		}
		return null;
	}
	
	/**
	 * Adds a separator only when rootPath lacks one, then for each extension evaluates root +
	 * subpath + extension as an expression. Example: root C:\img and TA\B£A\ABC first probe
	 * C:\img\TA\B£A\ABC.png. A telbetix-style result is reduced to its path field and recorded as
	 * J9FIL; a plain one is recorded as J1PATHFILE. Every probe is recorded, found or not, and the
	 * first existing file is returned, or null.
	 */
	private String searchImage(String rootPath,String rootPathVar, String relativeImagePath, List<ImageSearchPathInfo> imageSearchPathInfos)
	{
		long t0 = System.currentTimeMillis();
		String vPath = null;
		// Verifico che ci sia il separatore al termine della path
		String vSubPath;
		if (rootPath.endsWith(SEPARATOR)) 
			vSubPath = relativeImagePath;
		else 
			vSubPath = SEPARATOR + relativeImagePath;
		
		// Aggiungo l'estensione della path
		for (String imageExt: IMAGE_EXT)
		{
			vPath = null;
			String vUrl = rootPath + vSubPath + imageExt;
			vUrl = getLooVarContext().evaluateExpression(vUrl);
			if (isValidTelbetixUrl(vUrl)) 
			{
				vUrl = getPathFromTelbetixUrl(vUrl);
				if (fileExist("J1", "PATHFILE", vUrl)) 
				{
					vPath = vUrl;
					imageSearchPathInfos.add(new ImageSearchPathInfo("J9FIL","RIS",StringUtility.isEmptyString(rootPathVar) ? "" : "[" + rootPathVar + "]" + "\\" + vSubPath,vPath,imageExt,true,t0));
					return vPath;
				}
				imageSearchPathInfos.add(new ImageSearchPathInfo("J9FIL","RIS",StringUtility.isEmptyString(rootPathVar) ? "" : "[" + rootPathVar + "]" + "\\" + vSubPath,vUrl,imageExt,false,t0));
			} 
			else 
			{
				vPath = vUrl;
				if (fileExist("J1", "PATHFILE", vPath)) 
				{
					imageSearchPathInfos.add(new ImageSearchPathInfo("J1PATHFILE","RIS",StringUtility.isEmptyString(rootPathVar) ? "" : "[" + rootPathVar + "]" + "\\" + vSubPath,vPath,imageExt,true,t0));
					return vPath;
				}
				imageSearchPathInfos.add(new ImageSearchPathInfo("J1PATHFILE","RIS",StringUtility.isEmptyString(rootPathVar) ? "" : "[" + rootPathVar + "]" + "\\" + vSubPath,vPath,imageExt,false,t0));
				vPath = null;
			}
		}
		return vPath;
	}

	/**
	 * Passes T, P, K and the four evaluated IMG roots to the IMAGE_FILE_URL FUN and walks the
	 * returned children in order. Each child's code is evaluated, and codes containing the
	 * NON_DEFINITA marker before or after evaluation are skipped.
	 */
	private String getImageFileURLByService(String t, String p, String k, boolean risalita, List<ImageSearchPathInfo> imageSearchPathInfos) 
	{
		String img001 = getLooVarContext().evaluateExpression(IMG_001);
		String img002 = getLooVarContext().evaluateExpression(IMG_002);
		String img003 = getLooVarContext().evaluateExpression(IMG_003);
		String imgstd = getLooVarContext().evaluateExpression(IMG_STD);
		
		String fun = MessageFormat.format(FunHelper.IMAGE_FILE_URL.getFun(), t, p, k, img001, img002, img003, imgstd);
		
		LOGGER.debug("Resulting fun is: {}", fun);
		TelbetixTreeNode root = getTelbetixServiceGateway().get(TelbetixTreeNode.class, new FUNParser().parse(fun));
		
		LOGGER.debug("Resulting tree is: {}", root.getDebugInfo());
		
		// Ciclo i figli per recuperare il path dei files
		for(TelbetixTreeNode child: root.getChildren()) 
		{
			long t0 = System.currentTimeMillis();
			String codiceVar = child.getCodice();
			String ct = "";
			String cp = "";
			if (null != child.getUserObject()) 
			{
				ct = child.getUserObject().getTipo();
				cp = child.getUserObject().getParametro();
			}
			
			if (codiceVar != null && codiceVar.contains(NON_DEFINITA))
				continue;
			String codice = getLooVarContext().evaluateExpression(codiceVar);
			
			if (codice == null || codice.contains(NON_DEFINITA))
				continue;
			
			// A child typed J1 with parameter URL is returned as it is, without a file check.
			if (codice != null && ct.equalsIgnoreCase("J1") && cp.equalsIgnoreCase("URL"))
			{
				imageSearchPathInfos.add(new ImageSearchPathInfo("J1URL","URL",codiceVar,codice,"",true,t0));
				return codice;
			}
			
			if (isValidTelbetixUrl(codice)) 
				codice = getPathFromTelbetixUrl(codice);
			
			// Splits on the backslash, escaped for the regex. Example: X\OG\A\B yields X, OG, A,
			// B; the third segment from the end is OG, so the sentinel is returned instead of the
			// path.
			String[] split = codice.split("\\" + SEPARATOR);

			if(split.length >= 3 && "OG".equals(split[split.length-3])) 
				return STANDARD_IMAGE;

			// Verifico che il file esista
			if (fileExist("J1", "PATHFILE", codice)) 
			{
				imageSearchPathInfos.add(new ImageSearchPathInfo("J9FIL","SER",codiceVar,codice,"",true,t0));
				return codice;
			}
			
			imageSearchPathInfos.add(new ImageSearchPathInfo("J9FIL","SER",codiceVar,codice,"",false,t0));
		}
		
		return null;
	}

	/**
	 * True only when the FIND_FILE call returns a node whose stato is OK in any letter case; a
	 * null node counts as not found.
	 */
	private boolean fileExist(String t, String p, String k) {

		String fun = MessageFormat.format(FunHelper.FIND_FILE.getFun(), t, p, k);

		TelbetixTreeNode n = getTelbetixServiceGateway().get(TelbetixTreeNode.class, new FUNParser().parse(fun));
		LOGGER.debug("fun called: {}", fun);	
		if(null !=n) {
			LOGGER.debug("result is : {}", n.getDebugInfo());
		}
		return n != null && "OK".equalsIgnoreCase(n.getStato());
	}

	/**
	 * get() is called on every use, so the container resolves the context each time rather than it
	 * being held in a field.
	 */
	private VariableContext getLooVarContext() {
		return looVarContext.get();
	}

	private TelbetixServiceGateway getTelbetixServiceGateway() {
		return telbetixServiceGateway;
	}

}
