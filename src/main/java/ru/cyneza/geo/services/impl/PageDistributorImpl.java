/*
 * The PageDistributor implementation; its body declares no members.
 */
package ru.cyneza.geo.services.impl;

import ru.cyneza.geo.services.PageDistributor;

public class PageDistributorImpl implements PageDistributor {
}
