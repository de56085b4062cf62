// Stand-in for com.googlecode.lightstack.rules.Checker (lightstack, not served by any registry).
// The project only holds a reference to a checker and calls none of its methods.
package com.googlecode.lightstack.rules;

public interface Checker {
}
