package com.cysavan.mediaengine.entity;

/**
 * A media quality report from the engine, passed on as it comes.
 */
public class MediaQualityData {
}
