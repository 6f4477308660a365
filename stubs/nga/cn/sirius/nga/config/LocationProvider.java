/*
 * Stand-in for the NG ad SDK's location type; the project never reads a location.
 */
package cn.sirius.nga.config;

public class LocationProvider {
}
