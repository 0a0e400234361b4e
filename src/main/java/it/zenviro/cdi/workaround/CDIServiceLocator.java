package it.zenviro.cdi.workaround;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import javax.enterprise.inject.spi.Bean;
import javax.enterprise.inject.spi.BeanManager;
import javax.enterprise.inject.spi.CDI;

/**
 * Gives a CDI bean of a type to code that can't have it injected (static methods, JSF resources).
 */
public final class CDIServiceLocator {

	private CDIServiceLocator() {
	}

	@SuppressWarnings("unchecked")
	public static <T> T createInstance(Type type, Annotation... qualifiers) {
		BeanManager beanManager = CDI.current().getBeanManager();
		// resolve picks one bean or throws AmbiguousResolutionException; when there are no
		// candidates it gives null, which is turned into IllegalStateException here.
		Bean<?> bean = beanManager.resolve(beanManager.getBeans(type, qualifiers));
		if (bean == null) {
			throw new IllegalStateException("No bean of type " + type);
		}
		// For a normal-scoped bean this is a client proxy; for a dependent bean it is a new
		// instance on each call.
		return (T) beanManager.getReference(bean, type, beanManager.createCreationalContext(bean));
	}
}
