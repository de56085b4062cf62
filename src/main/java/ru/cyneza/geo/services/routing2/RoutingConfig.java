/*
 * Immutable bundle of routing settings carried inside RoutingServiceState; each field is set once
 * in the constructor and read through its getter.
 */
package ru.cyneza.geo.services.routing2;

/**
 * Routing settings. Distances are in metres, speeds in metres per second, times in seconds;
 * scaleRate turns a map distance into metres.
 */
public class RoutingConfig {

    private final double maxWalkDistance;
    /**
     * Metres per second, so a walk of d metres takes d / walkSpeed seconds; for example, 600 m at
     * 1.5 takes 400 s.
     */
    private final double walkSpeed;
    private final double scaleRate;
    private final double transportSpeed;
    /**
     * Seconds, held as a short, the same type as GraphEdgeState weights.
     */
    private final short transferTime;

    public RoutingConfig(double maxWalkDistance, double walkSpeed, double scaleRate, double transportSpeed,
                         short transferTime) {
        this.maxWalkDistance = maxWalkDistance;
        this.walkSpeed = walkSpeed;
        this.scaleRate = scaleRate;
        this.transportSpeed = transportSpeed;
        this.transferTime = transferTime;
    }

    public double getMaxWalkDistance() {
        return maxWalkDistance;
    }

    public double getWalkSpeed() {
        return walkSpeed;
    }

    public double getScaleRate() {
        return scaleRate;
    }

    public double getTransportSpeed() {
        return transportSpeed;
    }

    public short getTransferTime() {
        return transferTime;
    }
}
