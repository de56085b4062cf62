/*
 * Plain state holder for a city in the ORM example. ExampleMapping maps it to table city, its
 * region through region_id and its tags through city_tag, and CityProxy overrides every accessor
 * to pass through the interceptor.
 */
package ru.cyneza.geo.orm.example;

import java.util.Date;
import java.util.List;

public class City {
    private Long id;
    private String name;
    private Date founded;
    private Region region;
    private List<Tag> tags;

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

    public Date getFounded() {
        return founded;
    }

    public void setFounded(Date founded) {
        this.founded = founded;
    }

    public Region getRegion() {
        return region;
    }

    public void setRegion(Region region) {
        this.region = region;
    }

    public List<Tag> getTags() {
        return tags;
    }

    public void setTags(List<Tag> tags) {
        this.tags = tags;
    }
}
