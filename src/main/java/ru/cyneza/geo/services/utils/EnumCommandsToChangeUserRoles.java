/*
 * Fixed set of role-change commands, each carrying its lowercase text form.
 */
package ru.cyneza.geo.services.utils;

public enum EnumCommandsToChangeUserRoles {

    ADD("add"),
    DEL("del");

    private String name;

    EnumCommandsToChangeUserRoles(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
