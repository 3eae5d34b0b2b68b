/*
 * Tests the Splitlayout component. Client onDivisionSize and onOpen requests should update its
 * widths, heights and open state and each fire an event. Setters should check and normalise their
 * values and send them as smart updates. The component should hold at most two children and refuse
 * to render without an EE licence.
 */
package org.zkoss.zkmax.zul;

import static org.junit.Assert.*;

import java.io.StringWriter;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.zkoss.json.JSONValue;
import org.zkoss.zk.au.AuResponse;
import org.zkoss.zk.ui.UiException;
import org.zkoss.zk.ui.WrongValueException;
import org.zkoss.zkmax.Host;
import org.zkoss.zul.impl.XulElement;

public class SplitlayoutTest {
	@Test
	public void clientResizesAndClosesThePanels() throws Exception {
		Host host = new Host();
		Splitlayout sl = new Splitlayout();
		sl.appendChild(new XulElement());
		sl.appendChild(new XulElement());
		host.attach(sl);
		sl.addEventListener("onDivisionSize", e -> {});
		sl.addEventListener("onOpen", e -> {});
		// isVertical picks the target: false stores the sizes as widths and true as heights.
		// host.events() is then expected to list onDivisionSize once.
		host.update(sl, "onDivisionSize", "sizes", JSONValue.parse("[120,280]"), "isVertical", false);
		host.update(sl, "onDivisionSize", "sizes", JSONValue.parse("[30,70]"), "isVertical", true);
		assertEquals(Arrays.asList("onDivisionSize"), host.events());
		host.update(sl, "onOpen", "open", false);
		assertEquals(Arrays.asList("onOpen"), host.events());
		assertEquals("120,280|30,70|false", sl.getWidths() + "|" + sl.getHeights() + "|" + sl.isOpen());
	}

	@Test
	public void settersCheckAndNormalizeTheirValues() throws Exception {
		Host host = new Host();
		Splitlayout sl = new Splitlayout();
		host.attach(sl);
		List<AuResponse> rs = host.begin().getResponses();
		sl.setOrient("horizontal");
		sl.setCollapse("before");
		// An empty collapse value is expected to read back as "none".
		sl.setCollapse("");
		sl.setResizable(false);
		// Spaces and the px unit are dropped, so "100px, 200px" is sent as the array [100, 200]
		// and read back as "100,200".
		sl.setWidths("100px, 200px");
		sl.setHeights("10px,20px");
		sl.setMinWidths("5, 6");
		sl.setMinHeights("7,8");
		assertArrayEquals(new String[] {"100", "200"}, (String[]) Host.smartUpdate(rs, "widths"));
		host.end();
		assertEquals("false none false 100,200 10,20 5,6 7,8", sl.isVertical() + " " + sl.getCollapse() + " "
				+ sl.isResizable() + " " + sl.getWidths() + " " + sl.getHeights() + " " + sl.getMinWidths() + " "
				+ sl.getMinHeights());
		// An unknown orient or collapse value is refused with WrongValueException.
		for (Runnable bad : new Runnable[] {() -> sl.setOrient("diagonal"), () -> sl.setCollapse("middle")})
			try {
				bad.run();
				fail();
			} catch (WrongValueException expected) {
			}
		sl.appendChild(new XulElement());
		sl.appendChild(new XulElement());
		try {
			// A third child is refused, and the two already appended stay.
			sl.appendChild(new XulElement());
			fail();
		} catch (UiException expected) {
			assertEquals(2, sl.getChildren().size());
		}
		try {
			sl.redraw(new StringWriter());
			fail();
		} catch (UiException expected) {
			assertTrue(expected.getMessage().startsWith("ZK EE licence required"));
		}
	}
}
