package org.zkoss.zkmax.zul.impl;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

import org.zkoss.lang.Strings;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.Page;
import org.zkoss.zk.ui.Sessions;
import org.zkoss.zk.ui.UiException;
import org.zkoss.zk.ui.event.CloneableEventListener;
import org.zkoss.zk.ui.event.Deferrable;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zk.ui.sys.UiEngine;
import org.zkoss.zk.ui.sys.WebAppCtrl;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Group;
import org.zkoss.zul.ListModel;
import org.zkoss.zul.Row;
import org.zkoss.zul.RowRenderer;
import org.zkoss.zul.Rows;
import org.zkoss.zul.event.DataLoadingEvent;
import org.zkoss.zul.event.ListDataEvent;
import org.zkoss.zul.ext.Pageable;
import org.zkoss.zul.ext.Paginal;
import org.zkoss.zul.impl.GridDataLoader;
import org.zkoss.zul.impl.Padding;

/**
 * A loader for loading data into a grid.
 *
 */
public class LiveGridDataLoader extends GridDataLoader {
	private EventListener<DataLoadingEvent> _dataLoadingListener;
	private EventListener<Event> _onTopPadListener;
	private int _offset;
	/**
	 * Used until init replaces it.
	 */
	private int _limit = 40;
	private int _oldTotalSize;
	private boolean _renderAll;
	/**
	 * it's used to force updating the page while the total size from model is
	 * changed, but still in offset range.
	 */
	private boolean _doUpdate;

	@Override
	public void init(Component owner, int offset, int limit) {
		super.init(owner, offset, limit);
		_offset = offset;
		_limit = limit;
		
		addDataLoadingListener(owner);
		addOnTopPadListener(owner);
	}
	
	/**
	 * Removes the event listeners added at {@link #init}.
	 */
	public void reset(){
		removeDataLoadingListener(getOwner());
		removeOnTopPadListener(getOwner());
	}

	public int getOffset() {
		return _offset;
	}

	public int getLimit() {
		Grid grid;
		// In paging mold the page size overrides the stored limit.
		return (grid = getGrid())!= null && inPagingMold() ? grid.getPaginal().getPageSize() : _limit;
	}

	private Grid getGrid() {
		return (Grid) getOwner();
	}

	@Override
	public void doListDataChange(ListDataEvent event) {
		//if it's in a cropping grid and not render all, always use the optimized way.
		if (isCropper() && !_renderAll) {
			doLiveListDataChange(event);
		} else { //for other cases, use what super does. (all items are rendered).
			super.doListDataChange(event);
		}
	}

	/**
	 * performs ListDataEvent.
	 * Update grid content for a specific range.
	 * 
	 * @param event
	 *            the ListDataEvent to perform.
	 * */
	private void doLiveListDataChange(ListDataEvent event) {
		// endindex is the last loaded row; offset 40 and limit 40 give 79.
		final int newsz = event.getModel().getSize(), // new size
				oldsz = _oldTotalSize, // previous size (in full control)
				endindex = _offset + _limit - 1; // end index that are loader handling
		// Recorded before the switch so the early returns below still keep the size current.
		_oldTotalSize = newsz;

		int min = event.getIndex0(), max = event.getIndex1();

		switch (event.getType()) {
		case ListDataEvent.INTERVAL_ADDED:
			int cnt = newsz - oldsz;
			// Two actions may be applied to the model at the same time
			// (e.g. add, delete), so newsz - oldsz = 0 is possible.
			if (cnt < 0)
				throw new UiException("Adding causes a smaller list?");
			if (cnt == 0)
				return; // nothing to do
			// 1. syncs dirty cells
			if (min <= endindex) {
				// Additions past the loaded window reload nothing; only size info is updated.
				syncModel(-1, -1);
			}
			updateModelInfo();
			break;

		case ListDataEvent.INTERVAL_REMOVED:
			cnt = oldsz - newsz;
			if (cnt < 0)
				throw new UiException("Removal causes a larger list?");
			if (cnt == 0)
				return; // nothing to do

			// If min < 0, the indexes weren't given properly
			// (e.g. removeAll), so derive the range from the count.
			if (min >= 0)
				max = min + cnt - 1;
			else if (max < 0) {
				// With both indexes negative, the first cnt rows are taken as removed; cnt 5 gives
				// 0..4.
				min = 0;
				max = cnt - 1; // remove the first n rows
			}
			if (max > oldsz - 1)
				max = oldsz - 1; // just in case
			// we don't need to call loadModel when min > endindex
			if (min <= endindex)
				syncModel(-1, -1);
			updateModelInfo();
			break;

		case ListDataEvent.STRUCTURE_CHANGED:
			Grid grid = getGrid();
			((Padding) grid.getExtraCtrl()).setHeight(-1);
			syncModel(-1, -1);
			grid.invalidate();
			break;

		default:
			// Converts the inclusive range to a count (3..7 gives 5); a negative max passes -1.
			syncData(min, max < 0 ? -1 : max - min + 1);
			break;
		}			

		
	}
	
	/**
	 * Synchronizes data starting from the offset, with the given limit.
	 */
	private void syncData(int offset, int limit) {
		if (isCropper() && !_renderAll) {
			loadModel(-1, -1);
		} else {
			super.syncModel(offset, limit);
		}
	}
	
	private void updateModelSize() {
		final Grid grid = getGrid();
		final ListModel<?> model = grid.getModel();
		if (model != null)
			_oldTotalSize = model.getSize();
		
		if (inPagingMold()) {
			final Paginal pgi = grid.getPaginal();
			final int totalSize = getTotalSize();
			if (model instanceof Pageable) {
				//a removal may reduce the page count, so check the active page index
				final Pageable p = (Pageable) model;
				// A removal may shrink the page count; page count 3 dropping to 2 with active page
				// 2 moves it to page 1.
				final int actpg = p.getActivePage();
				final int maxPageIndex = p.getPageCount() - 1;
				if (actpg > maxPageIndex)
					p.setActivePage(maxPageIndex);
			}
			pgi.setTotalSize(totalSize);
		}
	}

	/**
	 * Synchronizes the model starting from the memory page, offset.
	 */
	@Override
	public void syncModel(int offset, int limit) {
		//Must update model size first
		updateModelSize();
		
		if (isCropper() && !_renderAll) {
			
			loadModel(offset, limit);
			
		} else {
			super.syncModel(offset, limit);
		}
	}

	/**
	 * Loads the model starting from the given offset.
	 *  
	 *  @param offset The beginning offset to load
	 *  @param limit The loading size
	 */
	private void loadModel(int offset, int limit) {
		// A negative limit reloads the current window (offset clamped at 0); otherwise the given
		// offset is used, also clamped at 0.
		int min = limit < 0 ? _offset < 0 ? 0 : _offset : offset < 0 ? 0 : offset;
		int pgsz = limit < 0 ? _limit : limit;

		final Grid grid = getGrid();
		final ListModel<?> model = grid.getModel();
		final int tsz = model.getSize();
		int max = min + pgsz - 1;

		if (inPagingMold()) {
			Paginal pgi = grid.getPaginal();
			pgsz = pgi.getPageSize();
			if (offset < 0) {
				// In paging mold the window is one page. With page size 20, 45 rows and active
				// page 2: min 40, max clipped to 44, min stays 40. With 0 rows both become 0 and
				// no row is created.
				min = Math.min(pgi.getActivePage() * pgsz, tsz);
			}
			max = min + pgsz - 1;
			if (max >= tsz) {
				max = Math.max(tsz - 1, 0);
				min = max - (max % pgsz);
			} else { //to the proper start position
				// Aligns to a page boundary: min 25 with page size 20 becomes 20.
				min -= min % pgsz;
			}
		}
		// not update Rows again if offset & limit is same, see
		// loadModelAndRenderItems(int,int).
		if (min != _offset || pgsz != _limit || limit < 0 || offset < 0 || _doUpdate) {
			_doUpdate = false;
			Rows rows = grid.getRows();
			if (rows != null) {
				// All existing rows are dropped and recreated as unloaded items.
				rows.getChildren().clear();
			} else {
				rows = new Rows();
				rows.setParent(grid);
			}
			_offset = min;
			_limit = pgsz;
			
			Set<Row> items = new LinkedHashSet<Row>();
			RowRenderer<?> renderer = (RowRenderer<?>) getRealRenderer();
			// max may pass the model size, so the loop also stops at tsz.
			while (min <= max && min < tsz) {
				//pass this call to Grid for an extended newUnloadedItem that getRealRenderer()
				//might be wrapped as a DeferRowRenderer
				final Row row = (Row) newUnloadedItem(renderer, min);
				rows.insertBefore(row, null);
				
				// rendering items at last
				items.add(row);
				++min;
			}
			
			// Rendering runs only after every row is inserted.
			grid.renderItems(items);
			
			//We need to invalidate a Rows after creating a smart update.
			rows.invalidate();
		}
	}

	/**
	 * Loads the model starting from offset, and then re-render if needed.
	 * 
	 */
	private void loadModelAndRenderItems(int offset, int limit) {
		final Grid grid = getGrid();
		final ListModel<?> model = grid.getModel();
		final Rows rows;
		if (model != null && !_renderAll) {
			loadModel(offset, limit);
		} else {
			// In load-all mode every row already exists; only the window is recorded.
			_offset = offset;
			_limit = limit;
		}
		if ((rows = grid.getRows()) != null) {
			final Set<Row> items = new LinkedHashSet<Row>();
			if (model != null) {
				
				if (!_renderAll) {
					
					Iterator<?> it = rows.getChildren().iterator();
					while (it.hasNext()) {
						final Row row = (Row) it.next();
						items.add(row);
					}
					
				} else { 
					// Throws if offset exceeds the number of rows.
					Iterator<?> it = rows.getChildren().listIterator(offset);
					while (it.hasNext() && limit > 0) {
						final Row row = (Row) it.next();
						items.add(row);
						--limit;
					}
					//we have to invalidate a Rows after creating a smart update.
					rows.invalidate();
				}
				grid.renderItems(items);
			} else {
				
			// Without a model, skips the first offset visible rows and collects the next limit; a
			// negative limit never reaches 0, so all remaining visible rows are taken.
			Row row = (Row) rows.getFirstChild();
			while (row != null && limit != 0) {
				if (row.isVisible() && --offset < 0) {
					--limit;
					items.add(row);
				}
				if (row instanceof Group) {
					Group g = (Group) row;
					// Moves past a closed group's items so none are collected.
					if (!g.isOpen()) { // skip the items of a closed group
						int j = 0, len = g.getItemCount();
						while (j < len && row != null) {
							row = (Row) row.getNextSibling();
							++j;
						}
					}
				}
				if (row != null)
					row = (Row) row.getNextSibling();
			}
			//we have to invalidate a Rows after creating a smart update.
			rows.invalidate();
			}

		}

	}

	/**
	 * Shortcut of getDesktop().getWebApp().getUiEngine().addSmartUpdate
	 */
	private void smartUpdate(Component comp, String key, Object value) {
		((WebAppCtrl) Sessions.getCurrent().getWebApp()).getUiEngine().addSmartUpdate(comp, key, value, false);
	}

	private void removeDataLoadingListener(Component owner) {
		if (_dataLoadingListener != null) {
			owner.removeEventListener("onDataLoading", _dataLoadingListener);
			_dataLoadingListener = null;
		}
	}
	
	/**
	 * Add an event listener for grid.onDataLoading
	 */
	private void addDataLoadingListener(Component owner) {
		if (_dataLoadingListener == null) {
			_dataLoadingListener = new CloneableEventListener<DataLoadingEvent>() {
				public void onEvent(DataLoadingEvent event) {
					final Grid grid = (Grid) event.getTarget();
					// in a paging grid, don't handle it
					if (inPagingMold())
						return;

					final int offset = event.getOffset(), limit = event.getLimit();
					smartUpdate(grid, "_scrolling", Boolean.TRUE); //enable the re-calc logic
					loadModelAndRenderItems(offset, limit);
					// Sent after loading because loadModel may have moved the offset.
					smartUpdate(grid, "scrollPads_", new Integer(getOffset()));
				}

				public Object willClone(Component comp) {
					// Returning null means a cloned grid gets no copy of this listener.
					return null;
				}
			};
			owner.addEventListener("onDataLoading", _dataLoadingListener);
		}
	}
	
	private void removeOnTopPadListener(Component owner){
		if (_onTopPadListener != null) {
			owner.removeEventListener("onTopPad", _onTopPadListener);
			_onTopPadListener = null;
		}
	}
	
	/**
	 * Adds an event listener for grid.onTopPad
	 */
	private void addOnTopPadListener(Component owner) {
		if (_onTopPadListener == null) {
			_onTopPadListener = new TopPadListener();
			owner.addEventListener("onTopPad", _onTopPadListener);
		}
	}

	/**
	 * An event listener used to reset the height of top padding
	 */
	private static class TopPadListener implements EventListener<Event>, Deferrable {
		public void onEvent(Event event) throws Exception {
			((Padding) ((Grid) event.getTarget()).getExtraCtrl()).setHeight((Integer) event.getData());
		}

		/**
		 * Deferred, so onTopPad waits to be sent with a later non-deferrable request.
		 */
		public boolean isDeferrable() {
			return true;
		}
	}

	public void updateModelInfo() {
		updateModelSize();
		// Offset 40, limit 40 and a new size of 60 set the flag; a size equal to the offset does
		// not.
		if (_oldTotalSize > _offset && _oldTotalSize < _offset + _limit) {
			_doUpdate = true;
		}
		
		Grid grid = getGrid();
		Page page;
		
		//Prevent fail at class update, when component is detached or removed.
		UiEngine engine = (page = grid.getPage()) == null ? null : ((WebAppCtrl) page.getDesktop().getWebApp()).getUiEngine();
		if (engine != null) {
			engine.addSmartUpdate(grid, "_offset", new Integer(getOffset()), false);
			engine.addSmartUpdate(grid, "totalSize", new Integer(getTotalSize()), false);
		}
		//purposely skip smartUpdate when it is not attached to a page or detached 
	}
	


	/**
	 * Sets whether to load all pages when this object is instantiated.
	 * <p>
	 * Default: false.
	 * <p>
	 * Note: Grid only
	 */
	public void setLoadAll(boolean b) {
		// The old value is compared, then the new one stored. Turning on loads the whole model as
		// one window; turning off reloads nothing.
		if (_renderAll != (_renderAll = b)) {
			if (b) {
				final Grid grid = getGrid();
				if (grid != null) {
					final ListModel<?> model = grid.getModel();
					if (model != null) {
						_offset = 0;
						_limit = model.getSize();
						syncModel(-1, -1);
						
					}
				}
			}
		}
	}
	
	@Override
	public boolean isCropper() {
		final Grid grid = getGrid();
		if (grid != null) {
			final String height = grid.getHeight();
			final boolean isVflex = grid.isVflex();
			final String vflex = grid.getVflex();
			// Any vflex, a height or a paged model makes the grid crop its rows.
			return isVflex ||
			//Only min need to handle live grid.
            "min".equals(vflex) ||
			//grid having height is cropping
			!Strings.isBlank(height) ||
			//grid using paging with a model is cropping
			(inPagingMold() && grid.getModel() != null) ||
			super.isCropper();
		}
		return false;
	}
	
	/*
	 * In case we use vflex or height at Grid and set renderAll = true,
	 * the height will not work after init.
	 * To ensure the vflex or height works well, we need to add smartUpdate with 
	 * available at client by setting scrolling = true to work out it.
	 */
	@Override
	public Set<? extends Component> getAvailableAtClient() {
		final Grid grid;
		if ((grid = getGrid()) == null || !isCropper())
			return null;
	
		final ListModel<?> model = grid.getModel();
		// A paged grid without a model defers to the superclass.
		if (model == null && inPagingMold())
			return super.getAvailableAtClient();
		// With a model and no load-all, the range starts at 0; otherwise it starts at the loaded
		// offset.
		return getAvailableAtClient(model != null && !_renderAll ? 0 : getOffset(), getLimit());
	}
	
}
