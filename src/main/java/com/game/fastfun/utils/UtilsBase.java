package com.game.fastfun.utils;

/** @noinspection all*/
public abstract class UtilsBase {
}
