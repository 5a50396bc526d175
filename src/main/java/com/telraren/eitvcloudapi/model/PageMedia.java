package com.telraren.eitvcloudapi.model;

/**
 * A page item; it is shown like any other media.
 */
public class PageMedia extends GeneralMediaInfo {
}
