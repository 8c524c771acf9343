package com.game.updatechecker;

public final class R {}
