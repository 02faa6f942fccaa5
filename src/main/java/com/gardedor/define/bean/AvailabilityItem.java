package com.gardedor.define.bean;

/**
 * Element type of AvailabilityListCallback, which nothing implements.
 */
public class AvailabilityItem {
}
