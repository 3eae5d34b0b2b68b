/*
 * Tests the Fragment component with the extended binder. Commands fired from its template should
 * reach the view model with evaluated arguments, and content loaded later from src should rebind
 * them. Client property updates and recover packets should reach the component and the view model,
 * and dynamic properties should go to the client as vueData. bind() adds one bind annotation per
 * named property, sets the content, initialises the binder on the fragment and view model, and
 * attaches the fragment to the Host.
 */
package org.zkoss.zkmax.zul;

import static org.junit.Assert.*;

import java.io.StringWriter;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.zkoss.bind.annotation.Command;
import org.zkoss.json.JSONValue;
import org.zkoss.zk.au.AuResponse;
import org.zkoss.zk.ui.UiException;
import org.zkoss.zk.ui.event.MouseEvent;
import org.zkoss.zkmax.Host;
import org.zkoss.zkmax.bind.impl.AnnotateBinderEx;
import org.zkoss.zkmax.zul.event.OfflineRecoverEvent;

public class FragmentTest {
	public static class Person {
		public String name;
	}

	public static class VM {
		private String _name = "zk";
		private Person _person;
		public Map<String, Object> args;
		/**
		 * Counts calls to add, so a test can check that a command bound on two elements runs only
		 * once per click.
		 */
		public int calls;

		public String getName() {
			return _name;
		}

		public void setName(String name) {
			_name = name;
		}

		public Person getPerson() {
			return _person;
		}

		@Command
		public void add(Map<String, Object> a) {
			args = a;
			calls++;
		}

		@Command
		public void other(Map<String, Object> a) {
			args = a;
		}
	}

	private final Host host = new Host();
	private final Fragment f = new Fragment();
	private final VM vm = new VM();

	private void bind(String content, String... props) {
		for (String prop : props)
			f.addAnnotation(prop, "bind", Collections.singletonMap("value", new String[] {"vm." + prop}));
		f.setContent(content);
		AnnotateBinderEx binder = new AnnotateBinderEx(null, null);
		binder.init(f, vm);
		binder.initAnnotatedBindings();
		host.attach(f);
	}

	@Test
	public void clientCommandReachesTheViewModelWithItsArguments() throws Exception {
		bind("<b @click=\"@command('add', n=x, e=event)\">{{name}}</b>", "name");
		// The client sends the command name, a MouseEvent type and n=5. The binder should pass n
		// through, give e the event itself, and keep the arguments on the fragment as getCmdArgs.
		host.update(f, "onClick", "commandMethod", "add", "eventType", "MouseEvent", "args", Host.map("n", 5));
		assertEquals(5, vm.args.get("n"));
		assertTrue(vm.args.get("e") instanceof MouseEvent);
		assertEquals(5, f.getCmdArgs().get("n"));
	}

	@Test
	public void laterContentRebindsItsCommands() throws Exception {
		bind("<b @click=\"@command('add', n=x)\"></b><p @click=\"@command('gone')\"></p>");
		// The new content drops gone, adds a global command other, and uses add on two elements.
		host.resources.put("/f.html", "<i @click=\"@global-command('other', m=y)\"></i><b @click=\"@command('add', n=x)\"></b><a @click=\"@command('add', n=x)\"></a>");
		List<AuResponse> rs = host.begin().getResponses();
		f.setSrc("/f.html");
		assertEquals("other", f.getAnnotation("onCommand$other", "global-command").getAttribute(null).replace("'", ""));
		// The first response of the execution is expected to address the fragment's uuid, sending
		// the src change to the client.
		assertEquals(f.getUuid(), rs.get(0).getData());
		try {
			// A resource the Host does not hold is refused with UiException.
			f.setSrc("/none.html");
			fail();
		} catch (UiException expected) {
		}
		host.end();
		// gone should do nothing now that its binding is dropped, and add should have run once
		// although two elements use it.
		host.update(f, "onClick", "commandMethod", "gone");
		host.update(f, "onClick", "commandMethod", "add", "args", Host.map("n", 1));
		assertEquals(1, vm.args.get("n"));
		assertEquals(1, vm.calls);
		host.update(f, "onClick", "commandMethod", "other", "args", Host.map("m", 2));
		assertEquals(2, vm.args.get("m"));
	}

	@Test
	public void propertiesComeFromTheClientAndGoToVueData() throws Exception {
		bind("<b></b>", "name", "person");
		// These listeners let the Host record which events reach the fragment.
		f.addEventListener("onChange$person", e -> {});
		f.addEventListener("onRecover", e -> assertEquals("ann", ((OfflineRecoverEvent) e).getPacket().get("name")));
		// A JSON object for person is converted to a Person and stored as a dynamic property,
		// firing onChange$person.
		host.update(f, "updateProp", "person", JSONValue.parse("{\"name\":\"bo\"}"));
		assertEquals("bo", ((Person) f.getDynamicProperty("person")).name);
		assertEquals(Arrays.asList("onChange$person"), host.events());
		host.update(f, "onRecover", "data", "{\"name\":\"ann\"}", "packet", Host.map("name", "ann"));
		assertEquals("ann", vm.getName());
		assertEquals(Arrays.asList("onRecover"), host.events());
		List<AuResponse> rs = host.begin().getResponses();
		f.setDynamicProperty("title", "hi");
		host.end();
		// Setting a dynamic property during an execution is expected to send it as a JSON smart
		// update named vueData.
		assertEquals("{\"title\":\"hi\"}", Host.smartUpdate(rs, "vueData"));
		try {
			// Rendering is refused with a licence message.
			f.redraw(new StringWriter());
			fail();
		} catch (UiException expected) {
			assertTrue(expected.getMessage().startsWith("ZK EE licence required"));
		}
	}
}
