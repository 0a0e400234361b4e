package com.telbetix.comp;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.telbetix.annotation.LongFunCacheEnabled;
import com.telbetix.interpreter.assignments.FUNUtilities;
import com.telbetix.service.GatewayFunRequest;
import com.telbetix.setup.wizard.SetupWizardDAO;

import it.zenviro.comp.BasicTelbetixUIComponent;
import it.zenviro.comp.graph.Graph;
import it.zenviro.transformer.TelbetixDataStructure;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.time.temporal.ChronoUnit;
import java.time.temporal.TemporalAmount;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import javax.annotation.PostConstruct;
import javax.enterprise.context.SessionScoped;
import javax.enterprise.inject.Produces;
import javax.inject.Inject;
import javax.inject.Named;

/**
 * Session-scoped cache of long-running fun results, keyed by the fun string with webup attributes
 * removed so the same request from different components shares one entry.
 */
@Named
@SessionScoped
public class LongFunController implements Serializable {
	private static final long serialVersionUID = 1L;

	/** Limite oltre il quale la fun viene considerata lunga e quindi messa in cache. */
	private final TemporalAmount LONG_FUN_LIMIT = Duration.of(2000, ChronoUnit.MILLIS);

	/** La cache delle fun. */
	private Cache<String, TelbetixDataStructure> cache;

	/** La globalEnabled delle long fun degli input panel che aggiungono un messaggio per indicare che viene mostrato il dato vecchio. */
	@Inject
	@LongFunCacheEnabled
	private boolean longFunCacheEnabled;

	private static GatewayFunRequest getGatewayFunRequest(final BasicTelbetixUIComponent c) {
		if (c != null && c.getTelbetixDataStructure() != null && c.getTelbetixDataStructure().getGatewayFunRequest() != null) {
			return c.getTelbetixDataStructure().getGatewayFunRequest();
		}
		return null;
	}

	@PostConstruct
	public void init() {
		// Entries live at most 30 minutes after being written, and at most 10,000 are kept, so a
		// stale result is shown for no longer than that.
		cache = CacheBuilder.newBuilder().concurrencyLevel(4)
				.maximumSize(10_000).expireAfterWrite(30,TimeUnit.MINUTES).build();
	}

	/**
	 * An explicit "Yes" on the component always allows caching. Otherwise caching needs the global
	 * flag on, no explicit "No", no periodic refresh and no reloading graph, since such components
	 * must show fresh data.
	 */
	private boolean canSaveRequestInCache(BasicTelbetixUIComponent c) {
		if(c.getCacheEnabled() != null && c.getCacheEnabled().equalsIgnoreCase("Yes")) {
			// Se è abilitata dalla property che indica
			//  la superParam il request alla fun viene
			//  salvato nella cache
			return true;
		} else if(longFunCacheEnabled
				// e se la cache non è disabilitata esplicitamente...
				&& (c.getCacheEnabled() == null || !c.getCacheEnabled().equalsIgnoreCase("No"))
				// E se il componente non ha un refresh periodico...
				&& c.getRefreshSeconds() == null
				// Se non è un grafico da ricaricare
				&& (!(c instanceof Graph) || !((Graph) c).isReload())) {
			return true;
		}

		return false;
	}

	/**
	 * Restituisce vero se il dato del componente è proveniente dalla cache, falso se è
	 * aggiornato oppure se è stato appena messo in cache.
	 *
	 * @param c componente da controllare
	 * @return {@code true} se mostrare il messaggio indicante che il dato è vecchio.
	 */
	public boolean renderOldDataMessage(final BasicTelbetixUIComponent c) {
		final GatewayFunRequest gfr = getGatewayFunRequest(c);
		if (gfr == null) {
			return false;
		}

		if(!canSaveRequestInCache(c)) {
			return false;
		}

		// The key must be built the same way here and in reloadComponent, or an invalidation would
		// miss the entry.
		final String cleanFun = FUNUtilities.removeWebupattributesFromSS(gfr.getFun());
		final TelbetixDataStructure s = cache.getIfPresent(cleanFun);
		// A hit means the data shown came from the cache, so the old-data message is rendered.
		if (s != null) {
			return true;
		} else {
			/* La fun non è in cache oppure è scaduta, aggiorno il dato e controllo
			 * la durata della richiesta. */
			if (c.getCacheEnabled() != null && c.getCacheEnabled().equalsIgnoreCase("Yes")
					// è abilitata dalla property che indica la write sul superParam, posso mettere in cache il request volutamente
					|| c.getTelbetixDataStructure().getGatewayFunRequest().calculateDuration().compareTo(Duration.from(LONG_FUN_LIMIT)) > 0) {
				/* Durata oltre la soglia, la fun è identificata come
				 * "lunga" dunque la metto in cache. */
				cache.put(cleanFun, c.getTelbetixDataStructure());
			}
			// On a miss the component holds fresh data, so no message even when it was just
			// stored; e.g. a 2500 ms request is cached, while a 1500 ms one is not unless caching
			// is forced to "Yes".
			return false;
		}
	}

	/**
	 * Restituisce l'orario dell'istante formattato come stringa che gli italiani capiscono:
	 * {@code HH:mm}.
	 *
	 * @param c componente da cui ottenere l'istante a cui era stata eseguita la fun
	 * @return l'orario dell'istante formattato come {@code HH:mm}
	 */
	public String getDataInstantFormatted(final BasicTelbetixUIComponent c) {
		final GatewayFunRequest gfr = getGatewayFunRequest(c);
		if (gfr == null) {
			return "";
		}

		// The time is formatted in the webup locale and reflects when the fun started, not when it
		// was cached.
		SimpleDateFormat formatter = new SimpleDateFormat("HH:mm", c.getWebup().getLocale());
		return formatter.format(Date.from(gfr.getStart()));
	}

	public void reloadComponent(final BasicTelbetixUIComponent c) {
		final GatewayFunRequest gfr = getGatewayFunRequest(c);
		if (gfr != null) {
			// The cache entry is dropped before updating, so the reload fetches fresh data instead
			// of hitting the cache.
			getCache().invalidate(FUNUtilities.removeWebupattributesFromSS(gfr.getFun()));
		}
		SetupWizardDAO.getDAOFromComponent(c).update(c);
	}

	/**
	 * Exposes this session's cache for injection elsewhere; it is null until init has run.
	 */
	@Produces
	@SessionScoped
	public Cache<String, TelbetixDataStructure> getCache() {
		return cache;
	}
}
