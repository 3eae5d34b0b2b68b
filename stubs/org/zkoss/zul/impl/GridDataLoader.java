/* Stand-in for ZK's GridDataLoader: only the members this project calls. */
package org.zkoss.zul.impl;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.zkoss.zk.ui.Component;
import org.zkoss.zul.Grid;
import org.zkoss.zul.ListModel;
import org.zkoss.zul.Row;
import org.zkoss.zul.Rows;
import org.zkoss.zul.event.ListDataEvent;
import org.zkoss.zul.ext.Paginal;

/** The plain loader: it renders every row of the model. */
public class GridDataLoader {
	private Component _owner;

	public void init(Component owner, int offset, int limit) {
		_owner = owner;
	}

	public Component getOwner() {
		return _owner;
	}

	public int getOffset() {
		// Fixed here, ignoring the values given to init and syncModel; ZK's loader keeps the
		// loaded range.
		return 0;
	}

	public int getLimit() {
		return -1;
	}

	public int getTotalSize() {
		final Grid grid = (Grid) _owner;
		final Rows rows = grid.getRows();
		return grid.getModel() != null ? grid.getModel().getSize() : rows != null ? rows.getChildren().size() : 0;
	}

	public boolean inPagingMold() {
		return "paging".equals(((Grid) _owner).getMold());
	}

	public Object getRealRenderer() {
		return ((Grid) _owner).getRowRenderer();
	}

	public Component newUnloadedItem(Object renderer, int index) {
		return ((Grid) _owner).newUnloadedItem(index);
	}

	public void doListDataChange(ListDataEvent event) {
		// Rebuilds every row for any event, whereas ZK's applies only the event's interval.
		syncModel(-1, -1);
	}

	/** Renders every row of the model. */
	public void syncModel(int offset, int limit) {
		final Grid grid = (Grid) _owner;
		final ListModel<?> model = grid.getModel();
		Rows rows = grid.getRows();
		if (rows == null)
			(rows = new Rows()).setParent(grid);
		rows.getChildren().clear();
		final Set<Row> items = new LinkedHashSet<Row>();
		for (int j = 0; model != null && j < model.getSize(); ++j) {
			final Row row = (Row) newUnloadedItem(getRealRenderer(), j);
			rows.appendChild(row);
			items.add(row);
		}
		grid.renderItems(items);
	}

	public void updateModelInfo() {
	}

	public void setLoadAll(boolean b) {
	}

	public boolean isCropper() {
		return false;
	}

	/** Returns the rows of the active page when cropping in paging mold, else null. */
	public Set<? extends Component> getAvailableAtClient() {
		final Paginal pgi = ((Grid) _owner).getPaginal();
		return isCropper() && inPagingMold()
				? getAvailableAtClient(pgi.getActivePage() * pgi.getPageSize(), pgi.getPageSize()) : null;
	}

	/** Returns the visible rows from offset, at most limit of them. */
	protected Set<? extends Component> getAvailableAtClient(int offset, int limit) {
		final Set<Component> avail = new LinkedHashSet<Component>();
		final Rows rows = ((Grid) _owner).getRows();
		final List<Component> children = rows != null ? rows.getChildren() : new java.util.ArrayList<Component>();
		for (int j = Math.max(offset, 0); j < children.size() && (limit < 0 || avail.size() < limit); ++j)
			if (children.get(j).isVisible())
				avail.add(children.get(j));
		return avail;
	}

	public void reset() {
	}
}
