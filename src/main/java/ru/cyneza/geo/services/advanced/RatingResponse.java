package ru.cyneza.geo.services.advanced;

/**
 * An organization's rating as the advanced-info service answers it (AdvancedInfoService.getRatingOfV1).
 */
public class RatingResponse {
}
