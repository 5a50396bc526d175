package com.telraren.eitvcloudapi.model;

import java.io.Serializable;
import java.util.LinkedList;

/**
 * A channel reply: its info, its media, quizzes and sub-channels.
 */
public class Channel implements Serializable {
    public ChannelInfo channelInfo;
    public LinkedList<GeneralMediaInfo> medias;
    /**
     * Quizzes are a list of their own, paged by quiz_page in requestChannel.
     */
    public LinkedList<GeneralMediaInfo> quizzes;
    public LinkedList<SubChannelInfo> subchannels;
    public boolean restricted;
    public boolean user_parental_permission;
}
