/*
 * Builds the body for uploading one team photo: team and activity ids, image and image type. The
 * only constructor sets all four fields, so the default type of 2 is always overwritten.
 */
package com.alrevo.run.model;

public class TeamPhotoUpLoad {
    public int team_id = 0;
    public int team_activity_id = 0;
    public String image = "";
    public int image_type = 2;

    public TeamPhotoUpLoad(int team_id, int team_activity_id, String image, int image_type) {

        this.team_id = team_id;
        this.team_activity_id = team_activity_id;
        this.image = image;
        this.image_type = image_type;
    }
}
