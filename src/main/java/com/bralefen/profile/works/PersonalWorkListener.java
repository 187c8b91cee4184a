/*
 * Joins the five cell listener interfaces so one object can serve every work cell type.
 */
package com.bralefen.profile.works;

public interface PersonalWorkListener extends  PersonalIDVideoView.Listener, PersonalImageWorkView.Listener,
        PersonalLiveWorkView.Listener, PersonalReplayCollectionWorkView.Listener, PersonalVideoWorkView.Listener {
}
