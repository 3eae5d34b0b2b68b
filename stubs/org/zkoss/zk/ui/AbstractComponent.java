/* Stand-in for ZK's AbstractComponent: only the members this project calls. */
package org.zkoss.zk.ui;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.zkoss.json.JSONArray;
import org.zkoss.json.JSONObject;
import org.zkoss.json.JSONValue;
import org.zkoss.zk.au.AuRequest;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zk.ui.metainfo.Annotation;
import org.zkoss.zk.ui.sys.ContentRenderer;
import org.zkoss.zk.ui.sys.DesktopCtrl;
import org.zkoss.zk.ui.sys.EventListenerMap;
import org.zkoss.zk.ui.sys.UiEngine;
import org.zkoss.zk.ui.sys.WebAppCtrl;

public class AbstractComponent implements Component {
	protected static final int CE_IMPORTANT = 0x1, CE_DUPLICATE_IGNORE = 0x2;
	private static final AtomicInteger _nextUuid = new AtomicInteger();

	private final String _uuid = "z_" + _nextUuid.incrementAndGet();
	private Component _parent;
	private final List<Component> _children = new ArrayList<Component>();
	private Page _page;
	private final Map<String, Object> _attrs = new LinkedHashMap<String, Object>();
	private EventListenerMap _listeners;
	private final Map<String, List<Annotation>> _annots = new LinkedHashMap<String, List<Annotation>>();

	/** Declares a client event of the component class; nothing is kept. */
	protected static void addClientEvent(Class<?> cls, String evtnm, int flags) {
	}

	public String getUuid() {
		return _uuid;
	}

	public Component getParent() {
		return _parent;
	}

	public void setParent(Component parent) {
		if (parent != null) {
			parent.appendChild(this);
		} else if (_parent != null) {
			_parent.getChildren().remove(this);
			_parent = null;
		}
	}

	public List<Component> getChildren() {
		return _children;
	}

	public Component getFirstChild() {
		return _children.isEmpty() ? null : _children.get(0);
	}

	public Component getNextSibling() {
		if (_parent == null)
			return null;
		final List<Component> sibs = _parent.getChildren();
		final int j = sibs.indexOf(this);
		return j >= 0 && j + 1 < sibs.size() ? sibs.get(j + 1) : null;
	}

	/** Checks the child before it is added; nothing here. */
	public void beforeChildAdded(Component child, Component refChild) {
	}

	public boolean insertBefore(Component newChild, Component refChild) {
		beforeChildAdded(newChild, refChild);
		if (newChild.getParent() != null)
			newChild.getParent().getChildren().remove(newChild);
		final int j = refChild != null ? _children.indexOf(refChild) : -1;
		_children.add(j >= 0 ? j : _children.size(), newChild);
		((AbstractComponent) newChild)._parent = this;
		return true;
	}

	public boolean appendChild(Component child) {
		return insertBefore(child, null);
	}

	public Page getPage() {
		return _page != null ? _page : _parent != null ? _parent.getPage() : null;
	}

	/** Attaches this component, as a root, to the page and so to its desktop. */
	public void setPage(Page page) {
		_page = page;
		if (page != null)
			((DesktopCtrl) page.getDesktop()).addComponent(this);
	}

	public Desktop getDesktop() {
		final Page page = getPage();
		return page != null ? page.getDesktop() : null;
	}

	public Object getAttribute(String name) {
		return _attrs.get(name);
	}

	public Object getAttribute(String name, boolean recurse) {
		final Object o = _attrs.get(name);
		return o == null && recurse && _parent != null ? _parent.getAttribute(name, true) : o;
	}

	public Object setAttribute(String name, Object value) {
		return _attrs.put(name, value);
	}

	/**
	 * Always true in this stub, unlike ZK, where it returns the visible property that setVisible
	 * changes.
	 */
	public boolean isVisible() {
		return true;
	}

	public boolean addEventListener(String evtnm, EventListener<?> listener) {
		if (_listeners == null)
			_listeners = new EventListenerMap();
		return _listeners.add(evtnm, listener);
	}

	public boolean removeEventListener(String evtnm, EventListener<?> listener) {
		return _listeners != null && _listeners.remove(evtnm, listener);
	}

	/** Returns a copy of the listeners of the event. */
	public Iterable<EventListener<? extends Event>> getEventListeners(String evtnm) {
		return _listeners != null ? _listeners.get(evtnm) : new ArrayList<EventListener<? extends Event>>();
	}

	public EventListenerMap getEventListenerMap() {
		return _listeners;
	}

	public void addAnnotation(String propName, String annotName, Map<String, String[]> annotAttrs) {
		List<Annotation> l = _annots.get(propName);
		if (l == null)
			_annots.put(propName, l = new ArrayList<Annotation>());
		l.add(new Annotation(annotName, annotAttrs));
	}

	/** Returns a copy of the annotations of the property. */
	public Collection<Annotation> getAnnotations(String propName) {
		final List<Annotation> l = _annots.get(propName);
		return l != null ? new ArrayList<Annotation>(l) : new ArrayList<Annotation>();
	}

	public Collection<Annotation> getAnnotations(String propName, String annotName) {
		final List<Annotation> l = new ArrayList<Annotation>();
		for (Annotation a : getAnnotations(propName))
			if (a.getName().equals(annotName))
				l.add(a);
		return l;
	}

	public Annotation getAnnotation(String propName, String annotName) {
		final Collection<Annotation> l = getAnnotations(propName, annotName);
		return l.isEmpty() ? null : l.iterator().next();
	}

	public List<String> getAnnotatedProperties() {
		return new ArrayList<String>(_annots.keySet());
	}

	/** Hands the change to the desktop's UiEngine when attached. */
	protected void smartUpdate(String attr, Object value) {
		smartUpdate(attr, value, false);
	}

	protected void smartUpdate(String attr, Object value, boolean append) {
		final UiEngine engine = getUiEngine();
		if (engine != null)
			engine.addSmartUpdate(this, attr, value, append);
	}

	public void invalidate() {
		final UiEngine engine = getUiEngine();
		if (engine != null)
			engine.addInvalidate(this);
	}

	private UiEngine getUiEngine() {
		final Desktop desktop = getDesktop();
		return desktop != null ? ((WebAppCtrl) desktop.getWebApp()).getUiEngine() : null;
	}

	protected void render(ContentRenderer renderer, String name, Object value) throws IOException {
		if (value != null)
			renderer.render(name, value);
	}

	protected void renderProperties(ContentRenderer renderer) throws IOException {
		renderer.render("uuid", _uuid);
	}

	/** Posts an event of the request's command, with its data. */
	public void service(AuRequest request, boolean everError) {
		Events.postEvent(new Event(request.getCommand(), this, request.getData()));
	}

	/** Writes the rendered properties, and the children's in "children", as one JSON object. */
	public void redraw(Writer out) throws IOException {
		// The output here is one JSON object of the rendered properties, unlike ZK, whose redraw
		// writes the JavaScript code that creates the widget and its children.
		final JSONObject props = new JSONObject();
		renderProperties(new ContentRenderer() {
			public void render(String name, Object value) {
				props.put(name, value);
			}
		});
		final JSONArray kids = new JSONArray();
		for (Component child : _children) {
			final StringWriter sw = new StringWriter();
			child.redraw(sw);
			kids.add(JSONValue.parse(sw.toString()));
		}
		if (!kids.isEmpty())
			props.put("children", kids);
		out.write(props.toJSONString());
	}
}
