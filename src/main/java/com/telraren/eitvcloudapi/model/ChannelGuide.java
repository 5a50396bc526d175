package com.telraren.eitvcloudapi.model;

import java.util.LinkedList;

/**
 * The programme guide of one channel.
 */
public class ChannelGuide {
    /**
     * The programmes of the one day asked for in requestChannelGuide.
     */
    public LinkedList<ProgramInfo> programs;
}
