package gms.api;

/**
 * Marker type that adds no members of its own.
 */
public interface ApiClientHandle extends n3.e_2 {}
