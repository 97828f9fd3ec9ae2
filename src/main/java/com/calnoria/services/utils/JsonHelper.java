package com.calnoria.services.utils;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonMethod;
import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.SerializationConfig;
import org.codehaus.jackson.type.TypeReference;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Holds the one ObjectMapper shared by the services. The model classes keep their state in private
 * fields with few setters, so fields of any visibility are read and written, and properties the
 * models do not know (server extras, or values written from getters when caching) are skipped.
 */
public class JsonHelper {

	private static final ObjectMapper objectMapper = createObjectMapper();

	public static ObjectMapper getObjectMapper() {
		return objectMapper;
	}

	/**
	 * Parses a map of names to string lists, e.g. {"img": ["http://a/img", "http://b/img"]}.
	 */
	public static Map<String, List<String>> parseToStringListMap(byte[] json) throws IOException {
		return objectMapper.readValue(json, new TypeReference<Map<String, List<String>>>() {
		});
	}

	private static ObjectMapper createObjectMapper() {
		ObjectMapper mapper = new ObjectMapper();
		mapper.setVisibility(JsonMethod.FIELD, JsonAutoDetect.Visibility.ANY);
		mapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);

		// Dates are written as ISO-8601 in UTC, e.g. "2015-05-04T10:00:00.000Z". Reading keeps
		// Jackson's own date format, which takes that form, its variants and epoch milliseconds.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
		dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		mapper.setSerializationConfig(mapper.getSerializationConfig().withDateFormat(dateFormat));
		mapper.configure(SerializationConfig.Feature.WRITE_DATES_AS_TIMESTAMPS, false);
		mapper.configure(SerializationConfig.Feature.FAIL_ON_EMPTY_BEANS, false);
		return mapper;
	}
}
