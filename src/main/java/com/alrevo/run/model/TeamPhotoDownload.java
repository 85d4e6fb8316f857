/*
 * Holds one downloaded team photo: ids, image and thumbnail links, type, deletion flag, view
 * count, creator, timestamps and share image. Identity rests only on team_photo_id. equals and
 * hashCode both use it, so collections treat two records with the same id as one photo, even when
 * their other fields differ. toString still prints every field for logging.
 */
package com.alrevo.run.model;

import java.io.Serializable;

public class TeamPhotoDownload implements Serializable {

    public int team_photo_id = 0;
    public int team_id = 0;
    public int team_activity_id = 0;
    public String image = "";
    public int image_type = 0;
    public String thumbnail = "";
    public int is_delete = 0;
    public int view_count = 0;
    public int created_user_id = 0;
    public String created_at = "";
    public String updated_at = "";
    public String share_image = "";

    public TeamPhotoDownload(int team_photo_id, int team_id, int team_activity_id, String image, int image_type, String thumbnail, int is_delete, int view_count, int created_user_id, String created_at, String updated_at, String share_image) {
        this.team_photo_id = team_photo_id;
        this.team_id = team_id;
        this.team_activity_id = team_activity_id;
        this.image = image;
        this.image_type = image_type;
        this.thumbnail = thumbnail;
        this.is_delete = is_delete;
        this.view_count = view_count;
        this.created_user_id = created_user_id;
        this.created_at = created_at;
        this.updated_at = updated_at;
        this.share_image = share_image;
    }

    @Override
    public String toString() {
        return "TeamPhotoDownload{" +
                "team_photo_id=" + team_photo_id +
                ", team_id=" + team_id +
                ", team_activity_id=" + team_activity_id +
                ", image='" + image + '\'' +
                ", image_type=" + image_type +
                ", thumbnail='" + thumbnail + '\'' +
                ", is_delete=" + is_delete +
                ", view_count=" + view_count +
                ", created_user_id=" + created_user_id +
                ", created_at='" + created_at + '\'' +
                ", updated_at='" + updated_at + '\'' +
                ", share_image='" + share_image + '\'' +
                '}';
    }

    /**
     * Compares only team_photo_id. For example, two records with id 7 but different thumbnails are
     * equal, and a HashSet keeps just the first one added. Subclass instances also pass the
     * instanceof check.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null) return false;
        if (o instanceof TeamPhotoDownload) {
            return ((TeamPhotoDownload) o).team_photo_id == this.team_photo_id;
        }
        return false;
    }

    /**
     * Uses the id itself as the hash, which matches equals. Changing team_photo_id while the
     * object sits in a hash-based collection leaves it under its old bucket.
     */
    @Override
    public int hashCode() {
        return team_photo_id;
    }
}
