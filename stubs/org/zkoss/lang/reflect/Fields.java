/* Stand-in for ZK's Fields: only the members this project calls. */
package org.zkoss.lang.reflect;

import java.beans.Introspector;
import java.beans.PropertyDescriptor;

public class Fields {
	/** Follows the getters along the dotted path, then calls the setter of the last name. */
	public static void setByCompound(Object bean, String path, Object value, boolean autoCoerce)
			throws Exception {
		final String[] names = path.split("\\.");
		for (int j = 0; j < names.length - 1; ++j)
			bean = property(bean, names[j]).getReadMethod().invoke(bean);
		// autoCoerce is ignored; ZK would coerce the value's type.
		property(bean, names[names.length - 1]).getWriteMethod().invoke(bean, value);
	}

	private static PropertyDescriptor property(Object bean, String name) throws Exception {
		for (PropertyDescriptor pd : Introspector.getBeanInfo(bean.getClass()).getPropertyDescriptors())
			if (pd.getName().equals(name))
				return pd;
		throw new NoSuchMethodException(bean.getClass().getName() + "." + name);
	}
}
