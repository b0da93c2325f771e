/*
 * An empty final class: instances carry no data, only their type.
 */
package com.yy.adam.yplayer.event;

public final class FavorEvent {
}
