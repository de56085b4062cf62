/*
 * Sight subclass with an hours field, mapped into table sight under discriminator M.
 */
package ru.cyneza.geo.orm.example;

public class Museum extends Sight {
    private String hours;

    public String getHours() {
        return hours;
    }

    public void setHours(String hours) {
        this.hours = hours;
    }
}
