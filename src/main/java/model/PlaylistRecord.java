package model;

/**
 * One entry of a container's playlist.
 */
public class PlaylistRecord {
}
