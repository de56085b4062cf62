// Stand-in for scaposer.Po (the scaposer gettext library, not served by any registry in this form):
// a parsed .po catalogue that translates a msgid into its msgstr.
package scaposer;

import scala.Option;
import scala.collection.immutable.HashMap;

/**
 * Translates a msgid by looking it up in the map, returning the msgid itself when there is no
 * entry.
 */
public class Po {

    private final HashMap<String, String> body;

    /**
     * @param body msgid to msgstr; an empty map gives a catalogue that translates nothing
     */
    public Po(HashMap<String, String> body) {
        this.body = body;
    }

    /**
     * The msgstr of the msgid, or the msgid itself when the catalogue has no translation for it.
     */
    public String t(String singular) {
        Option<String> translation = body.get(singular);
        return translation.isDefined() ? translation.get() : singular;
    }
}
