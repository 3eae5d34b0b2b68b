/*
 * Tests that GsonConverter turns a JSON string into an instance of the paired class, including a
 * list subclass whose elements become beans, and turns null into null.
 */
package org.zkoss.zkmax.ui;

import static org.junit.Assert.*;

import java.util.ArrayList;

import org.junit.Test;
import org.zkoss.util.Pair;

public class GsonConverterTest {
	public static class Bean {
		String name;
		int age;
	}

	/**
	 * A concrete subclass so Gson can read the element type Bean from its generic superclass when
	 * converting a JSON array.
	 */
	public static class Beans extends ArrayList<Bean> {
	}

	private static Object convert(Class<?> type, Object json) {
		return new GsonConverter().convert(new Pair<Class<?>, Object>(type, json));
	}

	@Test
	public void jsonBecomesBeanAndListOfBeans() {
		final Bean bean = (Bean) convert(Bean.class, "{\"name\":\"zk\",\"age\":8}");
		assertEquals("zk", bean.name);
		assertEquals(8, bean.age);
		final Beans beans = (Beans) convert(Beans.class, "[{\"name\":\"a\"},{\"name\":\"b\"}]");
		assertEquals("b", beans.get(1).name);
		assertEquals(2, beans.size());
	}

	@Test
	public void nullStaysNull() {
		assertNull(convert(Bean.class, null));
	}
}
