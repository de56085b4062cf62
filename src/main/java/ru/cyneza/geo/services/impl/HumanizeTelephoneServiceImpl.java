/*
 * The HumanizeTelephoneService implementation; its body declares no members.
 */
package ru.cyneza.geo.services.impl;

import ru.cyneza.geo.services.HumanizeTelephoneService;

public class HumanizeTelephoneServiceImpl implements HumanizeTelephoneService {
}
