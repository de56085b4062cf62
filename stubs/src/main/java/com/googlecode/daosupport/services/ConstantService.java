// Stand-in for the daosupport library (com.googlecode.daosupport), which no registry serves:
// a store of named string constants.
package com.googlecode.daosupport.services;

public interface ConstantService {

    boolean contains(String key);

    String get(String key);

    String put(String key, String value);
}
