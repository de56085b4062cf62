// Stand-in for the jsconfiguration library (name.xibyte.jsconfiguration), which no registry serves:
// one named entry of a configuration object.
package name.xibyte.jsconfiguration;

public class Property {

    private final String name;

    public Property(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
