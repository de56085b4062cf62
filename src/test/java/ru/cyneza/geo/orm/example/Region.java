/*
 * Plain bean for a region. Its cities list is the has-many side over city.region_id, has no column
 * of its own and is filled by the ORM when loaded.
 */
package ru.cyneza.geo.orm.example;

import java.util.List;

public class Region {
    private Long id;
    private String name;
    private List<City> cities;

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

    public List<City> getCities() {
        return cities;
    }

    public void setCities(List<City> cities) {
        this.cities = cities;
    }
}
