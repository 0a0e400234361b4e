package it.zenviro.comp.dyn;

import it.zenviro.comp.BasicTelbetixUIComponent;
import it.zenviro.comp.TelbetixUIComponent;

import java.util.stream.Stream;

/**
 * A component whose kind its FUN decides: it shows the component the FUN names, its delegate.
 */
public class Dyn extends BasicTelbetixUIComponent {

	private static final long serialVersionUID = 1L;

	private TelbetixUIComponent delegate;

	public Dyn(String key) {
		super(key);
	}

	public TelbetixUIComponent getDelegate() {
		return delegate;
	}

	public void setDelegate(TelbetixUIComponent delegate) {
		this.delegate = delegate;
	}

	@Override
	public Stream<TelbetixUIComponent> descendantsStream() {
		// The delegate counts as a descendant, followed by its own descendants. Before a delegate
		// is set, there are none.
		return delegate == null ? Stream.empty() : Stream.concat(Stream.of(delegate), delegate.descendantsStream());
	}
}
