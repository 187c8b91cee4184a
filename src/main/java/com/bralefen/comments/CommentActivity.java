package com.bralefen.comments;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * The comments of a replay or video (extra "relateid"), of the kind "replay_type", whose real
 * author is "realauthoruid": the comment list and input of CommentView, full screen.
 */
public class CommentActivity extends FragmentActivity {

    private CommentView commentView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        commentView = new CommentView(this);
        setContentView(commentView.getRootLayout());
        commentView.bindVideo(getIntent().getStringExtra("relateid"), getIntent().getStringExtra("replay_type"),
                getIntent().getStringExtra("realauthoruid"));
    }
}
