package com.telraren.eitvplay.player.content;

import com.telraren.eitvcloudapi.model.Channel;

/**
 * The quizzes of the channel being played.
 */
public class QuizListFragment extends MediaListFragment {

    /**
     * Shows channel.quizzes and replaces any list set before.
     */
    public void setChannel(Channel channel) {
        setMediaList(channel.quizzes);
    }
}
