/*
 * Persisted payment card with a free-text name; its kind is derived from its id rather than from a
 * column. A static map links fixed ids to CardType constants, and getType looks up the entity's id
 * there, falling back to OTHER. Each type also has a lowercase key string from getValue.
 */
package ru.cyneza.geo.models;

import com.googlecode.daosupport.models.jpa.EntityBeanSeq;

import java.util.HashMap;
import java.util.Map;

import javax.persistence.Entity;
import javax.persistence.Transient;

@Entity
public class Card extends EntityBeanSeq {

	private static final long serialVersionUID = 1L;
	/**
	 * Keyed by each type's index. OTHER is never put here, so it is reached only through the
	 * fallback in getType.
	 */
	private static final Map<Long, CardType> CARTS = new HashMap<Long, CardType>();

	static {
		CARTS.put(CardType.VISA.index(), CardType.VISA);
		CARTS.put(CardType.MASTER_CARD.index(), CardType.MASTER_CARD);
		CARTS.put(CardType.VISA_ELECTRON.index(), CardType.VISA_ELECTRON);
		CARTS.put(CardType.GOLD_CENTER.index(), CardType.GOLD_CENTER);
		CARTS.put(CardType.SBERBANK.index(), CardType.SBERBANK);
		CARTS.put(CardType.GOLDCROWN.index(), CardType.GOLDCROWN);
		CARTS.put(CardType.MAESTRO.index(), CardType.MAESTRO);
		CARTS.put(CardType.ALFABANK.index(), CardType.ALFABANK);
		CARTS.put(CardType.CLEARING.index(), CardType.CLEARING);
		CARTS.put(CardType.CASH.index(), CardType.CASH);
	}

	private String name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		// Returns null when no name has been set.
		return name;
	}

	/**
	 * Computed on each call and not stored as a column. An entity with id 3 yields VISA_ELECTRON;
	 * id 4, a null id or any unlisted id yields OTHER.
	 */
	@Transient
	public CardType getType() {
		CardType type = CARTS.get(this.getId());

		if (type != null) {
			return type;
		}

		return CardType.OTHER;
	}

	public enum CardType {
		VISA(1L), MASTER_CARD(2L), VISA_ELECTRON(3L), GOLD_CENTER(32768L), SBERBANK(
				32769L), GOLDCROWN(65536L), MAESTRO(98304L), ALFABANK(
				999999L), CLEARING(1286093851L), CASH(1286093846L), OTHER(-1L);

		private final long index;

		CardType(long index) {
			this.index = index;
		}

		public long index() {
			return index;
		}

		/**
		 * OTHER has no case of its own and falls to default, giving "unknown".
		 */
		public String getValue() {
			switch (this) {
			case VISA:
				return "visa";
			case MASTER_CARD:
				return "masterCard";
			case VISA_ELECTRON:
				return "visaElectron";
			case GOLD_CENTER:
				return "goldCenter";
			case SBERBANK:
				return "sberbank";
			case GOLDCROWN:
				return "goldcrown";
			case MAESTRO:
				return "maestro";
			case CLEARING:
				return "clearing";
			case CASH:
				return "cash";
			case ALFABANK:
				return "alfabank";
			default:
				return "unknown";
			}
		}
	}
}
