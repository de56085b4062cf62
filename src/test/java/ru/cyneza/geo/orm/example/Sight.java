/*
 * A plain bean with an id and a name; SightProxy subclasses it and reports every call to these
 * getters and setters.
 */
package ru.cyneza.geo.orm.example;

/**
 * Root of a single-table hierarchy (table sight, discriminator column kind); Museum is its subclass.
 */
public class Sight {
    private Long id;
    private String name;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
