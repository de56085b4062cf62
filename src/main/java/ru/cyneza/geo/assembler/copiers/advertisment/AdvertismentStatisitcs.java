/*
 * Collects the statistics of each position compiled for one organization, in the order they are
 * added, and prints them as one log line keyed by the organization id.
 */
package ru.cyneza.geo.assembler.copiers.advertisment;

import java.util.ArrayList;
import java.util.List;

import ru.cyneza.geo.models.Organization;

/**
 * The positions compiled for one organization.
 */
public class AdvertismentStatisitcs {

    private final Long organizationId;
    private final List<PositionStatistics> positions = new ArrayList<PositionStatistics>();

    public AdvertismentStatisitcs(Organization organization) {
        // Only the id is kept, so the statistics hold no reference to the entity; a null
        // organization throws here.
        this.organizationId = organization.getId();
    }

    public void addPosition(PositionStatistics position) {
        positions.add(position);
    }

    public Long getOrganizationId() {
        return organizationId;
    }

    public List<PositionStatistics> getPositions() {
        // The live list is returned, so callers' changes show in toString.
        return positions;
    }

    @Override
    public String toString() {
        return "Organization #" + organizationId + ": " + positions;
    }
}
