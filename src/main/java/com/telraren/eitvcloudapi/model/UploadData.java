package com.telraren.eitvcloudapi.model;

/**
 * A file the user uploaded as the answer of a quiz question.
 */
public class UploadData {
}
