/* Stand-in for ZK's Grid: only the members this project calls. */
package org.zkoss.zul;

import java.util.Map;
import java.util.Set;

import org.zkoss.zk.au.AuRequest;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.UiException;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zul.event.DataLoadingEvent;
import org.zkoss.zul.ext.Paginal;
import org.zkoss.zul.impl.Padding;
import org.zkoss.zul.impl.XulElement;

/** A grid over a model; the host's data loader fills its rows, which it renders through its row renderer. */
public class Grid extends XulElement {
	private ListModel<?> _model;
	private RowRenderer<?> _renderer;
	private String _mold = "default";
	private final Paging _paging = new Paging();
	private final Padding _padding = new Padding() {
		public void setHeight(int height) {
			smartUpdate("_topPad", height);
		}
	};

	public ListModel<?> getModel() {
		return _model;
	}

	public void setModel(ListModel<?> model) {
		// Only stores the model here; ZK's Grid also listens to it and renders the rows again.
		_model = model;
	}

	public RowRenderer<?> getRowRenderer() {
		return _renderer;
	}

	public void setRowRenderer(RowRenderer<?> renderer) {
		_renderer = renderer;
	}

	public String getMold() {
		return _mold;
	}

	public void setMold(String mold) {
		_mold = mold;
	}

	public Paginal getPaginal() {
		return _paging;
	}

	/** Returns the padding of the rows. */
	public Object getExtraCtrl() {
		return _padding;
	}

	public Rows getRows() {
		for (Component c : getChildren())
			if (c instanceof Rows)
				return (Rows) c;
		return null;
	}

	/** Returns a row not rendered yet for the model's element at index. */
	public Row newUnloadedItem(int index) {
		final Row row = new Row();
		row._index = index;
		return row;
	}

	/** Renders each unloaded row through the row renderer. */
	@SuppressWarnings({"unchecked", "rawtypes"})
	public void renderItems(Set<? extends Row> rows) {
		for (Row row : rows)
			if (!row._loaded && row._index >= 0) {
				row._loaded = true;
				if (_renderer != null && _model != null)
					try {
						((RowRenderer) _renderer).render(row, _model.getElementAt(row._index), row._index);
					} catch (Exception ex) {
						throw UiException.Aide.wrap(ex);
					}
			}
	}

	public void service(AuRequest request, boolean everError) {
		final String cmd = request.getCommand();
		final Map<String, Object> data = request.getData();
		if ("onDataLoading".equals(cmd))
			Events.postEvent(new DataLoadingEvent(cmd, this, ((Number) data.get("offset")).intValue(),
					((Number) data.get("limit")).intValue()));
		else if ("onTopPad".equals(cmd))
			Events.postEvent(new Event(cmd, this, ((Number) data.get("topPad")).intValue()));
		else
			super.service(request, everError);
	}

	private class Paging implements Paginal {
		private int _pageSize = 20, _activePage, _totalSize;

		public int getPageSize() {
			return _pageSize;
		}

		public int getActivePage() {
			return _activePage;
		}

		public void setActivePage(int page) {
			_activePage = page;
		}

		public int getTotalSize() {
			return _totalSize;
		}

		public void setTotalSize(int size) {
			_totalSize = size;
		}
	}
}
