package org.zkoss.zkmax.ui;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

import org.zkoss.util.Converter;
import org.zkoss.util.Pair;

/**
 * Converts a value to a Java object
 * by parsing its string form as JSON via GSON with the specified Java type.
 */
@SuppressWarnings({"rawtypes","unchecked"})
public class GsonConverter implements Converter<Pair<Class<?>, Object>, Object> {
	
	private Gson gson;
	
	public GsonConverter() {
		GsonBuilder builder = new GsonBuilder();
		gson = builder.create();
	}
	
	/**
	 * Convert a Type instance into a TypeToken instance.
	 * 
	 * @param type the Type to be converted
	 * @return a TypeToken instance
	 */
	private TypeToken<?> getTypeToken(Type type){ 
		return TypeToken.get(type);
	}

	/**
	 *  {@inheritDoc}
	 */
	@Override
	public Object convert(Pair<Class<?>, Object> pair) {
		// The target type is built from a raw Class, so generic element types are not available to
		// Gson.
		TypeToken<?> typeToken = getTypeToken(pair.getX());
		Object attr = pair.getY();
		if(attr!=null){
			// Parses the value's toString(), so non-String values must print as JSON. For example,
			// Integer 5 gives "5".
			return gson.fromJson(attr.toString(), typeToken.getType());
		}
		//a null input converts to null
		return null;
	}

}
