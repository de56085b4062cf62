/*
 * Turns each two-column row into a key-value pair of event type id and its order rate, both read
 * as long. Going through Number accepts any numeric column type, such as Integer, BigInteger or
 * BigDecimal, while a null in either column throws NullPointerException.
 */
package ru.cyneza.geo.dao.internal;

import java.util.AbstractMap;
import java.util.List;
import java.util.Map;

import org.hibernate.transform.ResultTransformer;

public class OtherEventTypeOrderRateResultTransformer implements ResultTransformer {

	private static final int EVENT_TYPE_ID = 0;
	private static final int EVENT_TYPE_ORDERRATE = 1;

	@Override
	public Map.Entry<Long, Long> transformTuple(Object[] tuple, String[] aliases) {
		return new AbstractMap.SimpleEntry<Long, Long>(((Number) tuple[EVENT_TYPE_ID]).longValue(), ((Number) tuple[EVENT_TYPE_ORDERRATE]).longValue());
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<Map.Entry<Long, Long>> transformList(@SuppressWarnings("rawtypes") List collection) {
		return collection;
	}

}
