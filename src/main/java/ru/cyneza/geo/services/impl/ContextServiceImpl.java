/*
 * The ContextService implementation; its body declares no members.
 */
package ru.cyneza.geo.services.impl;

import ru.cyneza.geo.services.ContextService;

public class ContextServiceImpl implements ContextService {
}
