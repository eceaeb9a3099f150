/*
 * An immutable record of one library track. It is filled once through the constructor and read
 * only through getters, so a Song can be shared across screens unchanged.
 */
package unnamed;

/**
 * One audio file of the media library. The duration is in ms.
 */
public class Song {

    private final long id;
    private final String title;
    private final String artist;
    private final long albumId;
    private final long duration;
    private final String path;

    public Song(long id, String title, String artist, long albumId, long duration, String path) {
        this.id = id;
        this.title = title;
        this.artist = artist;
        this.albumId = albumId;
        this.duration = duration;
        this.path = path;
    }

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getArtist() {
        return artist;
    }

    public long getAlbumId() {
        return albumId;
    }

    public long getDuration() {
        return duration;
    }

    public String getPath() {
        return path;
    }

    /** The label of the song in lists. */
    @Override
    public String toString() {
        // Title and artist joined by " - ", e.g. "B - Bob". A null field appears as "null", since
        // that is how Java string concatenation renders it.
        return title + " - " + artist;
    }
}
