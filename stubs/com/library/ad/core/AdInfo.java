package com.library.ad.core;

/**
 * Stand-in for the ad-mediation library's description of a shown ad, which cannot be had here.
 * Only the type is used; nothing loads, so no instance is ever made.
 */
public class AdInfo {
}
