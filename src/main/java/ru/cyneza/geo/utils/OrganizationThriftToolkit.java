/*
 * Formats organisation contacts held as Thrift Contact objects, and compares tag lists.
 * formatContact applies the contact's own mask regex when it has one. Otherwise defaultPhoneFormat
 * picks formatPhone or formatMobilePhone by contact type, and both try the shared digit patterns
 * in order. ContactComporator orders contacts by a fixed type priority, and tagsEquals compares
 * tag lists position by position.
 */
package ru.cyneza.geo.utils;

import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ru.cyneza.mapServiceClient.thrift.modules.Contact;
import ru.cyneza.mapServiceClient.thrift.modules.Tag;

public class OrganizationThriftToolkit {

	/**
	 * Sorts lower priority first and breaks ties between different types of equal priority by
	 * case-sensitive dtype name; PSTNPhoneContact and PhoneContact both rank 0, and
	 * PSTNPhoneContact sorts first because 'S' precedes 'h'.
	 */
	public static class ContactComporator implements Comparator<Contact> {

		@Override
		public int compare(Contact o1, Contact o2) {
			if (o1.getDtype().equals(o2.getDtype())) {
				return 0;
			}
			int p1 = getContactTypePriority(o1.getDtype());
			int p2 = getContactTypePriority(o2.getDtype());
			if (p1 != p2) {
				return p1 - p2;
			}
			return o1.getDtype().compareTo(o2.getDtype());
		}

		private int getContactTypePriority(String dType) {
			if ("PSTNPhoneContact".equals(dType)) {
				return 0;
			}
			if ("PhoneContact".equals(dType)) {
				return 0;
			}
			if ("MobilePhoneContact".equals(dType)) {
				return 1;
			}
			if ("FaxContact".equals(dType)) {
				return 2;
			}
			if ("WebPageContact".equals(dType)) {
				return 3;
			}
			if ("EmailContact".equals(dType)) {
				return 4;
			}
			if ("IMContact".equals(dType)) {
				return 5;
			}
			if ("ICQContact".equals(dType)) {
				return 5;
			}
			if ("JabberContact".equals(dType)) {
				return 5;
			}
			if ("IPPhoneContact".equals(dType)) {
				return 6;
			}
			if ("SkypeContact".equals(dType)) {
				return 6;
			}
			// Any unlisted type ranks after SkypeContact.
			return 7;
		}

	}

	// digit group layouts, tried in order; the first full match wins
	private static Pattern[] patterns = new Pattern[] {
			Pattern.compile("(\\d{2})(\\d{2})(\\d{2})"),
			Pattern.compile("(\\d{2})(\\d{2})(\\d{2})(\\d{2})"),
			Pattern.compile("(\\d{3})(\\d{2})(\\d{2})(\\d{2})"),
			Pattern.compile("(\\d)(\\d{2})(\\d{2})"),
			Pattern.compile("(\\d{3})(\\d{2})(\\d{2})"),
			Pattern.compile("(\\d)(\\d{3})(\\d{3})(\\d{2})(\\d{2})"),
			Pattern.compile("(\\d{3})(\\d{3})(\\d{2})(\\d{2})")
	};

	// Пытается преобразовать телефон к нашему стандарту
	private static String formatMobilePhone(String phone, String countryPhoneCode) {
		// Example: 9161234567 matches only the last layout and gives (916) 123-45-67; it is
		// shorter than 11 characters, so countryPhoneCode and a space are put in front.
		for (Pattern p : patterns) {
			Matcher match = p.matcher(phone);
			if (match.matches()) {
				String resultContact = mobileContactGroup(match);
				if (phone.length() < 11) {
					return countryPhoneCode + " " + resultContact;
				}
				return resultContact;
			}
		}
		// When no layout matches, the number is kept as it is.
		return phone;
	}

	/**
	 * The first group goes in parentheses and the remaining groups are joined by dashes.
	 */
	private static String mobileContactGroup(Matcher match) {
		StringBuilder result = new StringBuilder();
		result.append("(");
		result.append(match.group(1));
		result.append(") ");
		for (int i = 2; i <= match.groupCount(); i++) {
			result.append(match.group(i));
			if (i != match.groupCount()) {
				result.append("-");
			}
		}
		return result.toString();
	}

	// Пытается преобразовать телефон к нашему стандарту
	private static String formatPhone(String phone,String countryPhoneCode) {
		// The first full match wins, so pattern order matters: 1234567 fails the six-, eight-,
		// nine- and five-digit layouts, then matches three-two-two and becomes 123-45-67. No
		// country code is added here.
		for (Pattern p : patterns) {
			Matcher match = p.matcher(phone);
			if (match.matches()) {
				return concatGroup(match);
			}
		}
		return phone;
	}

	private static String concatGroup(Matcher match) {
		StringBuilder result = new StringBuilder();
		for (int i = 1; i <= match.groupCount(); i++) {
			result.append(match.group(i));
			if (i != match.groupCount()) {
				result.append("-");
			}
		}
		return result.toString();
	}

	/**
	 * Both lists must be non-null, so two null lists are reported unequal. Order matters: the same
	 * tags in a different order compare unequal, and each pair is compared with Tag.equals.
	 */
	public static boolean tagsEquals(List<Tag> tags1, List<Tag> tags2) {
		if ((tags1 == null) || (tags2 == null)) {
			return false;
		}
		if (tags1.size() != tags2.size()) {
			return false;
		}
		for (int i = 0; i < tags1.size(); i++) {
			Tag tag1 = tags1.get(i);
			Tag tag2 = tags2.get(i);
			if (!tag1.equals(tag2)) {
				return false;
			}
		}
		return true;
	}
	
	public static Contact formatContact(Contact contact, String countryPhoneCode) {
		String formattedContact = null;
		// The contact's own mask is used only when regex and replacement are both non-empty and
		// there is a value; replaceAll expands $n group references in the replacement.
		if ((contact.mask_regex != null) && (!contact.mask_regex.equals(""))
				&& (contact.mask_replacement != null)
				&& (!contact.mask_replacement.equals(""))
				&& (contact.getValue() != null)) {
			formattedContact = contact.getValue().replaceAll(contact.mask_regex,
					contact.mask_replacement);
		} else {
			formattedContact = defaultPhoneFormat(contact, countryPhoneCode);
		}
		// The given contact is changed in place, and the same instance is returned.
		contact.setValue(formattedContact);
		return contact;
	}

	private static String defaultPhoneFormat(Contact contact, String countryPhoneCode) {
		String result = contact.getValue();
		// An 11-character mobile number is formatted like a landline, with no parenthesised first
		// group and no country code; mobile numbers of any other length go through
		// formatMobilePhone, and other types keep their value.
		if ("PSTNPhoneContact".equals(contact.getDtype())
				|| "PhoneContact".equals(contact.getDtype())
				|| ("MobilePhoneContact".equals(contact.getDtype()) && (contact
						.getValue().length() == 11))
				|| "FaxContact".equals(contact.getDtype())) {
			result = formatPhone(contact.getValue(), countryPhoneCode);
		} else if ("MobilePhoneContact".equals(contact.getDtype())) {
			result = formatMobilePhone(contact.getValue(), countryPhoneCode);
		}
		return result;
	}

}
