/*
 * Describes one photo in a team activity edit, optionally tied to an existing team photo id.
 */
package com.alrevo.run.model;

public class EditActivityPhoto {
    public String image;
    public int team_photo_id;

    /**
     * Leaves team_photo_id at 0; use the two-argument form when the image already has a team photo
     * id.
     */
    public EditActivityPhoto(String image) {
        this.image = image;
    }

    public EditActivityPhoto(String image, int team_photo_id) {
        this.image = image;
        this.team_photo_id = team_photo_id;
    }
}
