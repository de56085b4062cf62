/*
 * Gives, per organization, the weight that one view adds to its statistics.
 */
package ru.cyneza.geo.services.statistic;

import ru.cyneza.geo.models.Organization;

/**
 * How much one view of an organization counts in its statistics.
 */
public interface StatFactorsService {

    float getCurrentStatsFactor(Organization organization);
}
