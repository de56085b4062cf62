/*
 * Orders transport routes by route-number string so that numeric prefixes compare as integers: "2"
 * sorts before "13", which plain string order reverses. Empty numbers sort first. If either number
 * does not start with a digit, the two are compared lexicographically. Equal numeric prefixes are
 * ordered by their remaining suffix.
 */
package ru.cyneza.geo.services;

import java.util.Comparator;

import ru.cyneza.geo.services.routing2.legacy.TransportRouteDto;

public class RouteComparator implements Comparator<TransportRouteDto> {

	@Override
    public int compare(TransportRouteDto r1, TransportRouteDto r2) { 
		String s1 = r1.getRouteNumber();
		String s2 = r2.getRouteNumber();
		
		if (s1.length() == 0 || s2.length() == 0)
			return s1.length() - s2.length();
		if (!Character.isDigit(s1.charAt(0)) || !Character.isDigit(s2.charAt(0)))
			return s1.compareTo(s2);
		
		// Length of the leading digit run: for "12A" the last digit is at index 1, so the prefix
		// is "12" and the suffix is "A".
		int numLen1 = getLastNumIndex(s1) + 1;
		int numLen2 = getLastNumIndex(s2) + 1;
		
		
		int routeNumber1 = new Integer(s1.substring(0, numLen1));
		int routeNumber2 = new Integer(s2.substring(0, numLen2));
		
		int result = routeNumber1 - routeNumber2;
		if (result != 0) return result;
		
		String routeLetter1 = s1.substring(numLen1);
		String routeLetter2 = s2.substring(numLen2);
		
		return routeLetter1.compareTo(routeLetter2);
    }
	
	private int getLastNumIndex(String string) {
		for (int i = 0; i < string.length(); i++) {
			if (!Character.isDigit(string.charAt(i)))
				return i-1;
		}
		return string.length()-1;
	}
	
	public static void main(String[] args) {
		System.out.println("13".compareTo("2"));
	}
	
}
