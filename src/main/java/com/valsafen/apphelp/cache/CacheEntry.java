package com.valsafen.apphelp.cache;

import com.valsafen.apphelp.util.Pair;

import java.util.Date;

/**
 *缓存条目
 *
 */
public class CacheEntry<D> extends Pair<Date,D>{
}
