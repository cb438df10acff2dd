package com.ibm.team.json;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.simple.parser.ContainerFactory;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

/**
 * Stand-in for IBM's JSON object class; only the members that this plug-in calls.
 * It hands the reading on to json-simple: numbers come as Long or Double, booleans
 * as Boolean, and nested objects as JSONObject.
 */
public class JSONObject extends HashMap<String, Object> {

	private static final long serialVersionUID = 1L;

	private static final ContainerFactory CONTAINERS = new ContainerFactory() {
		@Override
		public Map createObjectContainer() {
			return new JSONObject();
		}

		@Override
		public List creatArrayContainer() {
			return new ArrayList<Object>();
		}
	};

	public static JSONObject parse(Reader reader) throws IOException {
		try {
			return (JSONObject) new JSONParser().parse(reader, CONTAINERS);
		} catch (ParseException e) {
			throw new IOException(e);
		}
	}
}
