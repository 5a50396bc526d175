package com.telraren.eitvcloudapi.model;

/**
 * The achievement leaderboards.
 */
public class Leaderboards {
}
