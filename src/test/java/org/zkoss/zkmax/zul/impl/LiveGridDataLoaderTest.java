/*
 * Tests LiveGridDataLoader, which renders only a window of a grid's model rows. Scroll requests
 * should load a new window, and model changes should resync it and update the total size. The
 * paging mold should load the active page, and without a height limit all rows should be rendered.
 * The inner Model reads size and tag from the test's fields, so a test changes them and then sends
 * a ListDataEvent through change(). live() sets the model and renderer, attaches the grid, and
 * initialises and syncs the loader with the given offset and limit.
 */
package org.zkoss.zkmax.zul.impl;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.zkoss.zk.au.AuResponse;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.UiException;
import org.zkoss.zkmax.Host;
import org.zkoss.zul.Grid;
import org.zkoss.zul.ListModel;
import org.zkoss.zul.event.ListDataEvent;
import org.zkoss.zul.ext.Pageable;

public class LiveGridDataLoaderTest {
	private final Host host = new Host();
	private final Grid grid = new Grid();
	private final LiveGridDataLoader loader = new LiveGridDataLoader();
	/**
	 * Read on each call by Model, so changing them changes what the next render sees.
	 */
	private int size = 1000;
	private String tag = "r";

	/** The test's model: size elements tag + index, paged by the grid's paginal. */
	private class Model implements ListModel<String>, Pageable {
		public int getSize() {
			return size;
		}

		public String getElementAt(int index) {
			return tag + index;
		}

		public int getActivePage() {
			return grid.getPaginal().getActivePage();
		}

		public void setActivePage(int page) {
			grid.getPaginal().setActivePage(page);
		}

		public int getPageCount() {
			// Pages of 20, rounded up: 100 rows give 5 pages and 1001 rows give 51.
			return (size + 19) / 20;
		}
	}

	private void live(int offset, int limit) {
		grid.setModel(new Model());
		// Each row keeps its element as a label attribute, which rows() reads back.
		grid.setRowRenderer((row, data, index) -> row.setAttribute("label", data));
		host.attach(grid);
		loader.init(grid, offset, limit);
		loader.syncModel(-1, -1);
	}

	/** The first rendered row's label, "+" the count of rows. */
	private String rows() {
		final List<Component> rows = grid.getRows().getChildren();
		return rows.get(0).getAttribute("label") + "+" + rows.size();
	}

	private void change(int type, int index0, int index1) {
		loader.doListDataChange(new ListDataEvent(grid.getModel(), type, index0, index1));
	}

	@Test
	public void testScrollLoadsOnlyTheWindow() throws Exception {
		grid.setHeight("200px");
		// With a fixed height only the first 40 rows are rendered, and those are the rows the
		// loader reports as at the client.
		live(0, 40);
		assertEquals("r0+40", rows());
		assertEquals(grid.getRows().getChildren(), new ArrayList<Component>(loader.getAvailableAtClient()));
		// onDataLoading moves the window to rows 100 to 149 and is expected to send _scrolling
		// true and scrollPads_ 100.
		List<AuResponse> rs = host.update(grid, "onDataLoading", "offset", 100, "limit", 50);
		assertEquals("r100+50", rows());
		assertEquals(true, Host.smartUpdate(rs, "_scrolling"));
		assertEquals(100, Host.smartUpdate(rs, "scrollPads_"));
		rs = host.update(grid, "onTopPad", "topPad", 30);
		assertEquals(30, Host.smartUpdate(rs, "_topPad"));
	}

	@Test
	public void testModelChangesResyncTheWindow() {
		grid.setVflex("1");
		// vflex also limits rendering to a window of 30 rows starting at offset 100.
		live(100, 30);
		final List<AuResponse> rs = host.begin().getResponses();
		size = 1010;
		tag = "a";
		// Rows added ahead of the window keep the offset at 100 and re-render it with the new
		// prefix, sending totalSize 1010.
		change(ListDataEvent.INTERVAL_ADDED, 0, 9);
		assertEquals("a100+30", rows());
		assertEquals(100, Host.smartUpdate(rs, "_offset"));
		assertEquals(1010, Host.smartUpdate(rs, "totalSize"));
		size = 1005;
		tag = "b";
		change(ListDataEvent.INTERVAL_REMOVED, -1, -1);
		assertEquals("b100+30", rows());
		assertEquals(1005, Host.smartUpdate(rs, "totalSize"));
		tag = "c";
		change(ListDataEvent.CONTENTS_CHANGED, 100, 101);
		assertEquals("c100+30", rows());
		tag = "d";
		// A structure change is expected to reset _topPad to -1, with the last response addressing
		// the grid's uuid.
		change(ListDataEvent.STRUCTURE_CHANGED, -1, -1);
		assertEquals("d100+30", rows());
		assertEquals(-1, Host.smartUpdate(rs, "_topPad"));
		assertEquals(grid.getUuid(), rs.get(rs.size() - 1).getData());
		size = 1020;
		tag = "e";
		// Rows added after the window only update totalSize; the rendered rows keep the d prefix.
		change(ListDataEvent.INTERVAL_ADDED, 1010, 1019);
		assertEquals("d100+30", rows());
		assertEquals(1020, Host.smartUpdate(rs, "totalSize"));
		host.end();
		size = 1000;
		try {
			// Outside the execution, an add event while the size dropped to 1000 and a remove
			// event while it grew to 1001 are each refused with UiException.
			change(ListDataEvent.INTERVAL_ADDED, 0, 0);
			fail();
		} catch (UiException ex) {
		}
		size = 1001;
		try {
			change(ListDataEvent.INTERVAL_REMOVED, 0, 0);
			fail();
		} catch (UiException ex) {
		}
	}

	@Test
	public void testPagingMoldLoadsTheActivePage() {
		grid.setMold("paging");
		// Page 4 of 20-row pages starts at row 80, so rows 80 to 99 are rendered instead of the
		// 40-row limit.
		grid.getPaginal().setActivePage(4);
		size = 100;
		live(0, 40);
		assertEquals("r80+20", rows());
		assertEquals(20, loader.getAvailableAtClient().size());
		size = 80;
		// Removing the last page's rows leaves 4 pages, so the active page is expected to fall to
		// 3 and show rows 60 to 79.
		change(ListDataEvent.INTERVAL_REMOVED, 80, 99);
		assertEquals(3, grid.getPaginal().getActivePage());
		assertEquals("r60+20", rows());
		assertEquals(80, grid.getPaginal().getTotalSize());
	}

	@Test
	public void testAllRowsAndReset() throws Exception {
		live(0, 40);
		// With no height, vflex or paging all 1000 rows are rendered, and the loader tracks none
		// at the client.
		assertEquals("r0+1000", rows());
		assertNull(loader.getAvailableAtClient());
		grid.setHeight("200px");
		loader.syncModel(-1, -1);
		assertEquals("r0+40", rows());
		// Load-all renders and tracks every row even with a height set.
		loader.setLoadAll(true);
		assertEquals("r0+1000", rows());
		assertEquals(1000, loader.getAvailableAtClient().size());
		// After reset the loader should no longer turn onDataLoading or onTopPad into events, so
		// none are recorded.
		loader.reset();
		host.update(grid, "onDataLoading", "offset", 100, "limit", 50);
		assertTrue(host.events().isEmpty());
		host.update(grid, "onTopPad", "topPad", 30);
		assertTrue(host.events().isEmpty());
	}
}
